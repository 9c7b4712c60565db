/*
 * Logs in with a third-party authorization code. loginByOAuth posts a signed form request, and on
 * a reply with code 0 and a non-empty body it parses that body into a ZYUserInfo. Unlike the
 * account-deletion classes, the reply is parsed inside the anonymous listener itself. Results flow
 * through dispatchUserInfo or dispatchFailure into postUserInfo or postFailure. These skip a null
 * callback and otherwise hand the call to ThreadUtil.post.
 */
package app.account2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.config.ZYLoginURL;
import com.torbedor.login.open.utils.ZYAuxiliaryUtils;
import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import app.util.ThreadUtil;

import java.util.Map;

import org.json.JSONObject;

public class OAuthLogin {

    public static final String TAG = "ZYLogin";

    public interface OAuthLoginCallback {
        void onSuccess(ZYUserInfo user);

        void onFailure(int errorCode, String msg);
    }

    public static void dispatchUserInfo(ZYUserInfo user, OAuthLoginCallback callback) {
        postUserInfo(user, callback);
    }

    public static void dispatchFailure(int errorCode, String msg, OAuthLoginCallback callback) {
        postFailure(errorCode, msg, callback);
    }

    /**
     * @param platform 第三方登录平台
     * @param ticket   第三方授权码
     */
    public static void loginByOAuth(String platform, String ticket, OAuthLoginCallback callback) {
        // The application context supplies the package name that is sent as pkg_name.
        Context context = ContextUtils.getContext();

        final String PATH = "/taiji_user/open/login/loginByOAuthWithCode";
        final String pkgName = context.getPackageName();

        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        params.put("zyeid", ZYLoginUtil.getZYeid());
        params.put("rgt", "7");
        params.put("flag", "1");
        params.put("type", "0");
        params.put("pkg_name", pkgName);//包名
        // The authorization code is sent as code beside the platform, so the server gets both from
        // this one request.
        params.put("code", ticket);
        params.put("platform", platform);
        params.put("visitor_id", ZYLoginUtil.getVisitorId());
        // device_no repeats the same getP1() value that seeded the map.
        params.put("device_no", ZYUrlParamUtil.getP1());

        // The headers are computed from params as built so far, so every put has to come before
        // this line.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(PATH, null, params, true);

        NetworkClient.post(PATH)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {
                    @Override
                    public void onFailure(ExceptionResponse response, BaseException e) {
                        // Only the failure's code and message reach the callback.
                        dispatchFailure(response.code, response.msg, callback);
                    }

                    @Override
                    public void onSuccess(NetResponse<String> response) {
                        // A missing code becomes -1 and fails, and code 0 with an empty body also
                        // fails, carrying code 0. For example, {"code":0,"body":"{...}"} yields a
                        // user, while {"code":12,"msg":"m"} fails with 12 and "m". Malformed JSON,
                        // or a body that fastjson cannot map to ZYUserInfo, is logged and reported
                        // as -1 with a fixed login message.
                        try {
                            JSONObject object = new JSONObject(response.body);
                            int code = object.optInt("code", -1);
                            String msg = object.optString("msg", "登录失败");
                            String data = object.optString("body", "");
                            if (code == 0) {
                                if (!TextUtils.isEmpty(data)) {
                                    ZYUserInfo user = JSON.parseObject(data, ZYUserInfo.class);
                                    dispatchUserInfo(user, callback);
                                } else {
                                    dispatchFailure(code, msg, callback);
                                }
                            } else {
                                dispatchFailure(code, msg, callback);
                            }
                        } catch (Exception e) {
                            LOG.E(TAG, e.getMessage());
                            dispatchFailure(-1, "登录异常", callback);
                        }
                    }
                });
    }

    /**
     * With a null callback nothing is posted; otherwise the parsed user object is passed to
     * onSuccess through ThreadUtil.post.
     */
    public static void postUserInfo(ZYUserInfo user, OAuthLoginCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onSuccess(user));
    }

    public static void postFailure(int errorCode, String msg, OAuthLoginCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onFailure(errorCode, msg));
    }

}
