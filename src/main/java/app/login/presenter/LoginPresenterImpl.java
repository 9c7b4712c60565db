/*
 * Signs in by phone through a chain of asynchronous calls. A password or SMS-code check yields a
 * token, and the token is passed to an account deletion call. Only after that succeeds is the
 * local user store cleared and a fresh registration run and saved. Any failing step ends the chain
 * with a failure. Each outcome reaches the view on the UI thread, and clearing the view in
 * onDestroy stops later results from being delivered.
 */
package app.login.presenter;

import com.torbedor.login.open.bean.RegisterInfo;
import com.torbedor.login.open.loader.ZYLoginRegister;
import com.torbedor.utils.HandlerUtil;

import app.account2.AccountDeleteCheck;
import app.account2.AccountDeleter;
import app.login.callback.LoginResultCallback;
import app.user.UserInfoStore;

/**
 * 密码/验证码登录 Presenter 实现
 *
 * 处理手机号密码登录和验证码登录，登录成功后执行注册。
 */
public class LoginPresenterImpl implements LoginPresenter {

    /** View 回调，onDestroy 时置空 */
    public LoginResultCallback view;

    public LoginPresenterImpl(LoginResultCallback view) {
        this.view = view;
    }

    /** 密码登录：成功拿到 token 后走注册流程 */
    @Override
    public void login(String phone, String password) {
        // The callbacks read the view field when they fire, not when login is called, so a
        // presenter destroyed in between reports nothing.
        AccountDeleteCheck.checkDelUser(phone, password, new AccountDeleteCheck.CheckCallback() {
            @Override
            public void onSuccess(String token) {
                autoRegister(token);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                notifyFailure(view, errorCode, msg);
            }
        });
    }

    /** 验证码登录：成功拿到 token 后走注册流程 */
    @Override
    public void loginByCode(String phone, String code) {
        // Same flow as password login; only the first check differs, taking the SMS code in place
        // of the password.
        AccountDeleteCheck.checkThirdDelUser(phone, code, new AccountDeleteCheck.CheckCallback() {
            @Override
            public void onSuccess(String token) {
                autoRegister(token);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                notifyFailure(view, errorCode, msg);
            }
        });
    }

    /**
     * 登录成功后统一走此流程：清空本地用户信息，再执行注册并保存注册信息
     */
    private void autoRegister(String token) {
        // Local user info is cleared only after the deletion succeeds; a deletion failure leaves
        // the store untouched and skips registration.
        AccountDeleter.deleteUser(token, new AccountDeleter.DeleteCallback() {
            @Override
            public void onSuccess() {
                UserInfoStore.clearUserInfo();
                // Registration runs only once the store has been cleared, and its result is saved
                // before the view is told of success.
                ZYLoginRegister.register(new ZYLoginRegister.Callback() {
                    @Override
                    public void onSucceed(RegisterInfo info) {
                        UserInfoStore.saveRegisterInfo(info);
                        notifySuccess(view);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        notifyFailure(view, errorCode, message);
                    }
                });
            }

            @Override
            public void onFailure(int resultCode, String errorMsg) {
                notifyFailure(view, resultCode, errorMsg);
            }
        });
    }

    /** 安全调用成功回调，view 为 null 时跳过 */
    private void notifySuccess(LoginResultCallback callback) {
        if (callback == null) return;
        // The null check runs on the calling thread; only the callback itself is posted to the UI
        // thread.
        HandlerUtil.runOnUiThread(callback::onSuccess);
    }

    /** 安全调用失败回调，view 为 null 时跳过 */
    private void notifyFailure(LoginResultCallback callback, int resultCode, String errorMsg) {
        if (callback == null) return;
        HandlerUtil.runOnUiThread(() -> callback.onFailure(errorMsg));
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
