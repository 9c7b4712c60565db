/*
 * Requests an SMS code for a phone number. sendSms posts a signed form request and reports only
 * success or failure; nothing is passed on from the reply body. Results go through dispatchSuccess
 * or dispatchFailure to postSuccess or postFailure. These ignore a null callback and otherwise
 * hand the call to ThreadUtil.post.
 */
package app.account2;

import com.torbedor.login.open.ZYLoginUtil;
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

public class SmsSender {

    public static final String TAG = "ZYLogin";

    public interface SmsCallback {
        void onSuccess();

        void onFailure(int errorCode, String msg);
    }

    public static void dispatchFailure(int errorCode, String msg, SmsCallback callback) {
        postFailure(errorCode, msg, callback);
    }

    public static void dispatchSuccess(SmsCallback callback) {
        postSuccess(callback);
    }

    /**
     * The int type is sent as the flag parameter in decimal, so for example type 2 becomes "2".
     */
    public static void sendSms(String phone, int type, SmsCallback callback) {

        final String PATH = "/taiji_user/open/sms/sendSms";

        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        params.put("zyeid", ZYLoginUtil.getZYeid());
        params.put("usr", ZYLoginUtil.getVisitorId());
        params.put("rgt", "7");
        params.put("phone", phone);
        params.put("flag", String.valueOf(type));

        // The headers are signed over params as built above, so every put has to come first.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(PATH, null, params, true);

        NetworkClient.post(PATH)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {
                    @Override
                    public void onFailure(ExceptionResponse response, BaseException e) {
                        // Only the transport failure's code and message reach the callback.
                        dispatchFailure(response.code, response.msg, callback);
                    }

                    @Override
                    public void onSuccess(NetResponse<String> response) {
                        // Code 0 alone means success, whatever the body holds. A missing code
                        // defaults to -1 and fails with the default send message, so
                        // {"code":9,"msg":"m"} fails with 9 and "m". Text that cannot be parsed is
                        // logged and reported as -1.
                        try {
                            JSONObject object = new JSONObject(response.body);
                            int code = object.optInt("code", -1);
                            String msg = object.optString("msg", "发送失败");
                            String data = object.optString("body", "");
                            if (code == 0) {
                                dispatchSuccess(callback);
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
     * A null callback makes both post methods return without doing anything.
     */
    public static void postFailure(int errorCode, String msg, SmsCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onFailure(errorCode, msg));
    }

    public static void postSuccess(SmsCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(callback::onSuccess);
    }

}
