/*
 * Runs the server checks that come before deleting an account. checkDelUser sends a phone number
 * and an SMS code, and checkThirdDelUser sends a third-party platform and ticket. Each method
 * builds a parameter map, signs it into headers and posts a form request. Transport failures go to
 * dispatchFailure, and replies go through dispatchResponse to parseResponse, which pulls a token
 * out of the JSON reply. Every outcome reaches the CheckCallback only through postToken or
 * postFailure, which pass the call to ThreadUtil.post.
 */
package app.account2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.login.bean.Token;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.config.ZYLoginURL;
import com.torbedor.login.open.utils.ZYAuxiliaryUtils;
import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import app.util.ThreadUtil;

import java.util.Map;

import org.json.JSONObject;

public class AccountDeleteCheck {

    public static final String TAG = "CancelVerifyLoader";

    /**
     * Each reply path calls one of these two methods: onSuccess with the token string, or
     * onFailure with a code and message.
     */
    public interface CheckCallback {
        void onSuccess(String data);

        void onFailure(int errorCode, String msg);
    }

    public static void dispatchResponse(NetResponse response, CheckCallback callback) {
        parseResponse(response, callback);
    }

    public static void dispatchFailure(int errorCode, String msg, CheckCallback callback) {
        postFailure(errorCode, msg, callback);
    }

    /**
     * A missing code defaults to -1 and msg to a default message, so a reply without code counts
     * as a failure. Success needs code 0 and a non-empty body. For example,
     * {"code":0,"body":"{\"token\":\"t1\"}"} gives onSuccess("t1"), {"code":0,"body":""} fails
     * with code 0, and {"code":7,"msg":"x"} fails with 7 and "x". Malformed JSON, a body that
     * cannot be parsed, or any other exception is logged and reported as -1 with a fixed message.
     */
    public static void parseResponse(NetResponse<String> response, CheckCallback callback) {
        try {
            JSONObject object = new JSONObject(response.body);
            int code = object.optInt("code", -1);
            String msg = object.optString("msg", "请求失败");
            String data = object.optString("body", "");
            if (code == 0) {
                if (!TextUtils.isEmpty(data)) {
                    Token token = JSON.parseObject(data, Token.class);
                    postToken(token.token, callback);
                } else {
                    postFailure(code, msg, callback);
                }
            } else {
                postFailure(code, msg, callback);
            }
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
            postFailure(-1, "请求异常", callback);
        }
    }

    /**
     * A null callback makes this a no-op; otherwise onFailure is handed to ThreadUtil.post instead
     * of being called inline.
     */
    public static void postFailure(int errorCode, String msg, CheckCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onFailure(errorCode, msg));
    }

    /**
     * Whatever its parameter name, data here is the token string taken from the reply.
     */
    public static void postToken(String data, CheckCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onSuccess(data));
    }

    /**
     * 注销账号之前校验状态、短信验证码
     */
    public static void checkDelUser(String phone, String smsCode, CheckCallback callback) {
        final String PATH = "/taiji_user/open/user/checkDelUser";
        // buildParamsMap seeds the map from getP1(), and the request-specific keys are put on top
        // of it, replacing any entry with the same name.
        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        params.put("zysid", ZYLoginUtil.getZYsid());
        params.put("phone", phone);
        // The SMS code goes under the key p_code.
        params.put("p_code", smsCode);
        params.put("user_id", ZYLoginUtil.getVisitorId());

        // The signature headers are computed from params as built at this point, so every
        // parameter has to be put before this call.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(PATH, null, params, true);

        NetworkClient.post(PATH)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {
                    @Override
                    public void onFailure(ExceptionResponse response, BaseException e) {
                        // Only the failure's code and message are forwarded; the exception object
                        // is not passed on.
                        dispatchFailure(response.code, response.msg, callback);
                    }

                    @Override
                    public void onSuccess(NetResponse<String> response) {
                        dispatchResponse(response, callback);
                    }
                });

    }


    /**
     * 注销第三方账号之前校验状态
     */
    public static void checkThirdDelUser(String platform, String ticket, CheckCallback callback) {
        final String PATH = "/taiji_user/open/user/checkThirdDelUser";
        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        params.put("user_id", ZYLoginUtil.getVisitorId());
        params.put("zysid", ZYLoginUtil.getZYsid());
        // The third-party ticket is sent under the key code, together with the app package name
        // and the platform.
        params.put("code", ticket);
        params.put("pkg_name", APPUtil.getPackageName(ContextUtils.getContext()));
        params.put("platform", platform);

        // As in checkDelUser, signing comes after the last put, so the headers cover every
        // parameter.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(PATH, null, params, true);

        NetworkClient.post(PATH)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {
                    @Override
                    public void onFailure(ExceptionResponse response, BaseException e) {
                        dispatchFailure(response.code, response.msg, callback);
                    }

                    @Override
                    public void onSuccess(NetResponse<String> response) {
                        dispatchResponse(response, callback);
                    }
                });
    }

}
