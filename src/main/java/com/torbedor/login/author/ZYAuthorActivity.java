/*
 * Starts a third-party authorization for the type named in the "AuthorType" extra and reports the
 * outcome through AuthorHub. Every outcome finishes the activity before AuthorHub is notified. The
 * WeChat type is the only one startAuth acts on. It checks that WeChat is installed and supports
 * auth, sends a SendAuth request and finishes at once, so no WeChat result is handled here.
 * AuthListener handles Tencent UI results that onActivityResult forwards for request code 11101.
 * It builds and saves a QQ AuthInfo on success and routes cancels and errors to the same AuthorHub
 * calls.
 */
package com.torbedor.login.author;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.torbedor.login.R;
import com.torbedor.utils.ToastUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import app.author.keeper.AuthInfo;
import app.author.keeper.AuthorHub;
import app.author.keeper.ThirdAuthorStore;
import app.author.keeper.WXHelper;

/**
 * 第三方登录授权
 *
 */
public class ZYAuthorActivity extends Activity {

    public static final String TAG = "ZYAuthorActivity";

    /**
     * An empty value makes onCreate report "Params is Error!" through failParams.
     */
    public String authorType;
    public IUiListener uiListener;
    public String authInfo;

    /**
     * Static bridges that let the nested AuthListener reach this activity's private outcome
     * methods.
     */
    public static void succeedFromInner(ZYAuthorActivity activity, AuthInfo authInfo) {
        activity.succeedAuth(authInfo);
    }

    public static void failFromInner(ZYAuthorActivity activity, String errorMsg) {
        activity.failAuth(errorMsg);
    }

    public static void cancelFromInner(ZYAuthorActivity activity) {
        activity.cancelAuth();
    }

    /**
     * The activity finishes first, then the hub is told the outcome keyed by authorType; failAuth
     * and succeedAuth follow the same order.
     */
    private void cancelAuth() {
        finish();
        AuthorHub.cancel(authorType);
    }

    private void failAuth(String errorMsg) {
        finish();
        AuthorHub.fail(authorType, errorMsg);
    }

    private void succeedAuth(AuthInfo authInfo) {
        finish();
        AuthorHub.succeed(authorType, authInfo);
    }

    /**
     * Any type other than WeChat, or an empty one, is reported as a parameter failure.
     */
    private void startAuth() {
        if (TextUtils.isEmpty(authorType)) {
            failParams();
            return;
        }

        if (authorType.equals(AuthorHub.TYPE_WEIXIN)) {
            // 微信
            startWechatAuth();
        } else {
            failParams();
        }
    }

    /**
     * When WeChat is missing or cannot authorize, the failure is reported with an empty message
     * and a toast is shown. Otherwise the request carries AuthorHub's scope and a fixed state
     * value, and the activity finishes right after sending it.
     */
    private void startWechatAuth() {
        String appId = AuthorHub.getWxAppId(this, AuthorHub.TYPE_WEIXIN);
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), appId);
        if (!WXHelper.isInstalled(this, api) || !WXHelper.supportsAuth(this, api)) {
            failAuth("");
            ToastUtil.centerShow(R.string.weixin_not_install_or_support);
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = AuthorHub.WX_SCOPE;
        req.state = "ZY_iReaderCartoon";
        api.sendReq(req);
        finish();
    }

    private void failParams() {
        finish();
        AuthorHub.fail(authorType, "Params is Error!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with this request code reach the Tencent SDK, which delivers them to
        // uiListener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            authorType = intent.getStringExtra("AuthorType");
            authInfo = intent.getStringExtra("authInfo");
        }

        if (TextUtils.isEmpty(authorType)) {
            failParams();
            return;
        }
        // The listener is created only after the type check, so a parameter failure never builds
        // one.
        uiListener = new AuthListener(this, authorType);
        startAuth();
    }

    /**
     * Holds the activity weakly so a pending SDK callback does not keep a finished activity alive.
     */
    public static class AuthListener implements IUiListener {

        public WeakReference<ZYAuthorActivity> activityRef;
        public String authorType;

        public AuthListener(ZYAuthorActivity activity, String authorType) {
            activityRef = new WeakReference<>(activity);
            this.authorType = authorType;
        }

        @Nullable
        private ZYAuthorActivity getActivity() {
            // When the activity has been collected, each callback returns without reporting
            // anything.
            if (activityRef == null || activityRef.get() == null) {
                return null;
            }
            return activityRef.get();
        }

        @Override
        public void onCancel() {
            ZYAuthorActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            cancelFromInner(activity);
        }

        @Override
        public void onComplete(Object response) {
            ZYAuthorActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            try {
                JSONObject jsonResponse = (JSONObject) response;
                final String ret = "0";
                // A "ret" of "0" is success. A missing key throws JSONException, and a non-zero
                // ret is turned into one carrying "msg" or "". Both reach failFromInner with that
                // message.
                if (ret.equals(jsonResponse.getString("ret"))) {
                    String openId = jsonResponse.getString("openid");
                    String accessToken = jsonResponse.getString("access_token");
                    String expires = jsonResponse.getString("expires_in");

                    Context application = activity.getApplicationContext();
                    // The token and expiry are set on a Tencent instance and read back, so
                    // AuthInfo holds the values the SDK stores.
                    Tencent qqTencent = Tencent.createInstance(
                            AuthorHub.getWxAppId(application, AuthorHub.TYPE_QQ), application);
                    qqTencent.setAccessToken(accessToken, expires);
                    qqTencent.setOpenId(openId);

                    AuthInfo authInfo = new AuthInfo(AuthorHub.TYPE_QQ);
                    authInfo.uid = qqTencent.getOpenId();
                    authInfo.accessToken = qqTencent.getQQToken().getAccessToken();
                    authInfo.expiresIn = qqTencent.getExpiresIn();
                    // Saved under the intent's authorType, while the AuthInfo itself is created
                    // with TYPE_QQ.
                    ThirdAuthorStore.save(application, authorType, authInfo);
                    succeedFromInner(activity, authInfo);
                } else {
                    String msg = jsonResponse.optString("msg", "");
                    throw new JSONException(msg);
                }
            } catch (JSONException e) {
                failFromInner(activity, e.getMessage());
            }
        }

        @Override
        public void onError(UiError uiError) {
            ZYAuthorActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A null UiError gives a null message to the failure path.
            String errorMsg = uiError == null ? null : uiError.errorMessage;
            failFromInner(activity, errorMsg);
        }
    }
}
