/*
 * Logs in with a phone number and an SMS code. loginByPhone builds and signs a form request, posts
 * it, and turns a reply with code 0 and a non-empty body into a ZYUserInfo. Outcomes pass through
 * dispatchUserInfo or dispatchFailure to postUserInfo or postFailure. These skip a null callback
 * and otherwise hand the call to ThreadUtil.post.
 */
package app.account2;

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
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYUrlParamUtil;

import app.util.ThreadUtil;

import java.util.Map;

import org.json.JSONObject;

public class PhoneLogin {

    public static final String TAG = "ZYLogin";

    public interface PhoneLoginCallback {
        void onSuccess(ZYUserInfo user);

        void onFailure(int errorCode, String msg);
    }

    public static void dispatchUserInfo(ZYUserInfo user, PhoneLoginCallback callback) {
        postUserInfo(user, callback);
    }

    public static void dispatchFailure(int errorCode, String msg, PhoneLoginCallback callback) {
        postFailure(errorCode, msg, callback);
    }

    public static void loginByPhone(String phone, String code, PhoneLoginCallback callback) {
        final String PATH = "/taiji_user/open/login/loginByPhone";
        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        params.put("zyeid", ZYLoginUtil.getZYeid());
        // The visitor id is sent twice, under usr and under visitor_id.
        params.put("usr", ZYLoginUtil.getVisitorId());
        params.put("rgt", "7");
        params.put("phone", phone);
        params.put("flag", "1");
        // The code argument goes under the key p_code.
        params.put("p_code", code);
        params.put("visitor_id", ZYLoginUtil.getVisitorId());
        params.put("type", "0");

        // Signing reads params as they stand here, so adding a parameter after this line would
        // leave it out of the headers.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(PATH, null, params, true);

        NetworkClient.post(PATH)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {
                    @Override
                    public void onFailure(ExceptionResponse response, BaseException e) {
                        // The failure's code and message are forwarded, and the exception is not.
                        dispatchFailure(response.code, response.msg, callback);
                    }

                    @Override
                    public void onSuccess(NetResponse<String> response) {
                        // A missing code becomes -1 and fails with the default message. Code 0
                        // needs a non-empty body, so {"code":0,"body":""} fails with 0, while
                        // {"code":4,"msg":"m"} fails with 4 and "m". A body that is not JSON, or
                        // that cannot be mapped to ZYUserInfo, is logged and reported as -1.
                        try {
                            JSONObject object = new JSONObject(response.body);
                            // This code is a new local holding the reply status; inside onSuccess
                            // it shadows the SMS code parameter of loginByPhone.
                            int code = object.optInt("code", -1);
                            String msg = object.optString("msg", "请求失败");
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
                            dispatchFailure(-1, "请求异常", callback);
                        }
                    }
                });
    }

    /**
     * A null callback posts nothing; otherwise onSuccess receives the parsed user through
     * ThreadUtil.post.
     */
    public static void postUserInfo(ZYUserInfo user, PhoneLoginCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onSuccess(user));
    }

    /**
     * The failure is delivered through ThreadUtil.post, the same path as success.
     */
    public static void postFailure(int errorCode, String msg, PhoneLoginCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onFailure(errorCode, msg));
    }

}
