/*
 * Performs the final account deletion. deleteUser posts a signed form request with the visitor id,
 * session id and a ticket, then reports plain success or failure to a DeleteCallback. Replies go
 * through dispatchResponse to parseResponse, and transport errors go through dispatchFailure. Both
 * end in postSuccess or postFailure, which hand the call to ThreadUtil.post.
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

public class AccountDeleter {

    public static final String TAG = "CancelVerifyLoader";

    public interface DeleteCallback {

        void onSuccess();

        void onFailure(int errorCode, String msg);
    }

    public static void dispatchResponse(NetResponse response, DeleteCallback callback) {
        parseResponse(response, callback);
    }

    public static void dispatchFailure(int errorCode, String msg, DeleteCallback callback) {
        postFailure(errorCode, msg, callback);
    }

    /**
     * Only the code field decides the result, and code 0 succeeds whatever the body holds. For
     * example, {"code":0} gives onSuccess, {"code":3,"msg":"m"} fails with 3 and "m", and a reply
     * with no code defaults to -1 and fails. Text that is not valid JSON is logged and reported as
     * -1 with a fixed message.
     */
    public static void parseResponse(NetResponse<String> response, DeleteCallback callback) {
        try {
            JSONObject object = new JSONObject(response.body);
            int code = object.optInt("code", -1);
            String msg = object.optString("msg", "请求失败");
            if (code == 0) {
                postSuccess(callback);
            } else {
                postFailure(code, msg, callback);
            }
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
            postFailure(-1, "请求异常", callback);
        }
    }

    /**
     * Null callbacks are ignored; otherwise the call runs through ThreadUtil.post rather than
     * directly.
     */
    public static void postFailure(int errorCode, String msg, DeleteCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(() -> callback.onFailure(errorCode, msg));
    }

    public static void postSuccess(DeleteCallback callback) {
        if (callback == null) return;
        ThreadUtil.post(callback::onSuccess);
    }

    /**
     * 执行注销账号
     */
    public static void deleteUser(String ticket, DeleteCallback callback) {
        final String PATH = "/taiji_user/open/user/delUser";
        Map<String, String> params = ZYAuxiliaryUtils.buildParamsMap(ZYUrlParamUtil.getP1());
        params.put("user_id", ZYLoginUtil.getVisitorId());
        params.put("zysid", ZYLoginUtil.getZYsid());
        // The ticket argument is sent under the key token.
        params.put("token", ticket);

        // The headers are signed over params as built above, so any new parameter has to be added
        // before this line.
        Map<String, String> headers = ZYUrlParamUtil.getSignHeader(PATH, null, params, true);

        NetworkClient.post(PATH)
                .baseUrl(ZYLoginURL.getHost())
                .params(params)
                .headers(headers)
                .executeForm(new RequestListener<String>() {
                    @Override
                    public void onFailure(ExceptionResponse response, BaseException e) {
                        // The transport failure's code and message are passed on as they are; the
                        // exception itself is not.
                        dispatchFailure(response.code, response.msg, callback);
                    }

                    @Override
                    public void onSuccess(NetResponse<String> response) {
                        dispatchResponse(response, callback);
                    }
                });
    }

}
