/*
 * Handles the OAuth result for the WeChat login screen it was built with, using that activity both
 * to find the caller's listener and to close the screen.
 */
package callback;

import com.torbedor.login.activity.ZYLoginActivity;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

import app.account2.OAuthLogin;
import app.user.UserInfoStore;
import common.AuthorListenerRegistry;
import common.LoginStatistics;

/**
 * Finishes a WeChat login on the login screen: the user is kept, the caller's listener and the
 * login callbacks hear of it, and the screen closes. A failure leaves the screen open.
 */
public class LoginCallback implements OAuthLogin.OAuthLoginCallback {

    public static final String TAG = "ZYLogin";

    public ZYLoginActivity activity;

    public LoginCallback(ZYLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ZYUserInfo user) {
        // A null user skips setting the type but still goes on: save ignores null, and the report,
        // the notice and finish all still run.
        if (user != null) {
            user.loginType = ZYUserInfo.TYPE_WECHAT;
        }
        // The user is saved before notifyLogin, so code woken by the notice reads the new user
        // from UserInfoStore.
        UserInfoStore.save(user);
        // Reports code 0 for success, together with the listener that was registered under this
        // activity's token.
        LoginStatistics.reportResult(ZYPlatformMedia.WECHAT, 0, user,
                AuthorListenerRegistry.getListener(ZYLoginActivity.getListenerToken(activity)));
        ZYLoginActivity.notifyLogin(activity, user);
        activity.finish();
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        LOG.E(TAG, "LoginCallback # onFailure() " + errorCode + " " + msg);
        ToastUtil.centerShow("微信登录失败");
    }
}
