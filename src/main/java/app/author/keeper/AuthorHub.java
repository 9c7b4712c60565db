/*
 * Routes third-party login results back to their callers. loginWithInfo stores one callback per
 * platform type in the shared callbacks map and starts ZYAuthorActivity with that type. Later,
 * succeed, fail or cancel wraps the outcome in an AuthResult and passes it to dispatch, which
 * removes that callback and calls it. onWeChatResp turns a WeChat auth response into one of those
 * three calls. The map holds one entry per type, so a second login for a type before its result
 * arrives replaces the first callback.
 */
package app.author.keeper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.torbedor.login.author.ZYAuthorActivity;

/**
 * 第三方认证入口
 */
public class AuthorHub {

    public static final String TYPE_ALIPAY = "alipay";
    public static final String TYPE_WEIBO = "weibo";
    public static final String TYPE_QQ = "qq";
    public static final String TYPE_WEIXIN = "weixin";
    public static final String TYPE_YOUDAO = "youdao";
    public static final String TYPE_DOUYIN = "douyin";
    public static final String WX_SCOPE = "snsapi_message,snsapi_userinfo,snsapi_friend";
    public static final String LOG_TAG = "ExampleComicApp";
    public static final Object LOCK = new Object();
    /**
     * Keyed by platform type such as TYPE_WEIXIN; results use the same string as their key, so
     * dispatch finds the callback by the type given to login.
     */
    public static final ArrayMap<String, AuthCallback> callbacks = new ArrayMap<>();

    /**
     * Carries one outcome to dispatch; token is null unless it came from succeed.
     */
    public static class AuthResult {
        public String data;
        public String key;
        public int status;
        public AuthInfo token;

        public AuthResult(String key, int status, AuthInfo token, String extraData) {
            this.status = status;
            this.token = token;
            this.data = extraData;
            this.key = key;
        }
    }

    /**
     * A cancel carries no AuthInfo and an empty extra string.
     */
    public static final void cancel(String key) {
        synchronized (LOCK) {
            dispatch(key, new AuthResult(key, AuthCallback.STATUS_CANCEL, null, ""));
        }
    }

    /**
     * data reaches onResult as extraData.
     */
    public static final void fail(String key, String data) {
        synchronized (LOCK) {
            dispatch(key, new AuthResult(key, AuthCallback.STATUS_FAIL, null, data));
        }
    }

    /**
     * Gives the WeChat app id only for TYPE_WEIXIN and only when the application has a non-empty
     * package name; every other case returns an empty string.
     */
    public static final String getWxAppId(Context context, String type) {
        String packageName = context.getApplicationContext().getPackageName();
        if (packageName == null || packageName.equals("")) {
            return "";
        }
        if (type.equals(TYPE_WEIXIN)) {
            return "YOUR_WECHAT_APP_ID";
        }
        return "";
    }

    /**
     * values().remove drops one matching entry per call, so the loop repeats until it returns
     * false; a callback registered under both qq and weixin takes two removing passes and one
     * final failing pass.
     */
    public static void unregister(AuthCallback callback) {
        if (callbacks.size() > 0 && callback != null && callbacks.containsValue(callback)) {
            do {
            } while (callbacks.values().remove(callback));
        }
    }

    public static final void succeed(String key, AuthInfo token) {
        synchronized (LOCK) {
            dispatch(key, new AuthResult(key, AuthCallback.STATUS_SUCCESS, token, ""));
        }
    }

    /**
     * Each result is delivered at most once. The entry is removed before the call, so a login that
     * onResult starts again keeps its own callback, and a result with no callback is dropped.
     * Through cancel, fail and succeed, onResult runs on the caller's thread while LOCK is held.
     */
    public static void dispatch(String tag, AuthResult result) {
        AuthCallback cb = callbacks.remove(tag);
        if (cb != null) {
            cb.onResult(result.key, result.status, result.token, result.data);
        }
    }

    public static final synchronized void clearAuth(Context context, String key) {
        ThirdAuthorStore.resetAuth(context, key);
    }

    public static final synchronized void login(Context context, String type, AuthCallback callback) {
        loginWithInfo(context, type, callback, "");
    }

    public static final synchronized void loginWithInfo(Context context, String type, AuthCallback callback, String authInfo) {
        // Acts only on the main thread with a non-null context; otherwise nothing is stored or
        // started, and no result will ever reach this callback.
        if (Looper.getMainLooper() == Looper.myLooper() && context != null) {
            callbacks.put(type, callback);
            Intent intent = new Intent();
            intent.putExtra("AuthorType", type);
            intent.putExtra("authInfo", authInfo);
            intent.setClass(context, ZYAuthorActivity.class);
            // NEW_TASK lets a non-activity context start the screen; SINGLE_TOP reuses an instance
            // already on top instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Returns false when the response is null, is not a SendAuth response, or no weixin login is
     * waiting; otherwise it reports exactly one result and returns true.
     */
    public static final synchronized boolean onWeChatResp(BaseResp resp) {
        if (resp == null) {
            return false;
        }
        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH || callbacks.get(TYPE_WEIXIN) == null) {
            return false;
        }
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK /* 0 */:
                // The URL and token are read from the bundled form of the response under the SDK's
                // key names.
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                String url = bundle.getString("_wxapi_sendauth_resp_url");
                String code = bundle.getString("_wxapi_sendauth_resp_token");

                // Success requires a non-empty URL. The URL goes into accessToken and the token
                // into uid, so ThirdAuthorStore.isValid later checks the token value.
                if (url != null && !url.equals("")) {
                    AuthInfo authInfo = new AuthInfo(TYPE_WEIXIN);
                    authInfo.uid = code;
                    authInfo.accessToken = url;
                    succeed(TYPE_WEIXIN, authInfo);
                } else {
                    fail(TYPE_WEIXIN, "");
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL /* -2 */:
                cancel(TYPE_WEIXIN);
                break;
            // Every error code other than OK and user cancel is reported as a failure with empty
            // data.
            default:
                fail(TYPE_WEIXIN, "");
                break;
        }
        return true;
    }
}
