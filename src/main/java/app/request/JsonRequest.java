/*
 * Fetches a URL as text through HttpChannel and reports the outcome to the stored callback.
 * Network errors, unreadable JSON and exceptions thrown by parse all reach onFail as REASON_FAIL
 * with a message. The callback is read when the reply arrives, so it must be set by then or the
 * outcome is dropped. Each getUrlString makes a new channel, and cancel stops only the latest one.
 */
package app.request;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.network.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务端 JSON 接口: {"code":0,"msg":"","body":{...}}
 * code 为 0 时由 parse 解析 body 并回调 onSuccess, 否则以 code 回调 onFail
 */
public abstract class JsonRequest<T> {

    public static final int REASON_FAIL = 0;

    public RequestCallback<T> callback;
    public HttpChannel channel;

    public abstract T parse(String json) throws JSONException;

    public void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
    }

    public void getUrlString(String url) {
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                if (eventType == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    onResponse((String) data);
                } else if (eventType == AbsHttpChannel.EVENT_ON_ERROR) {
                    fail(REASON_FAIL, data == null ? "" : data.toString());
                }
            }
        });
        channel.getUrlString(url);
    }

    public void cancel() {
        if (channel != null) {
            channel.cancel();
        }
    }

    private void onResponse(String response) {
        T data;
        int code;
        String msg;
        try {
            JSONObject json = new JSONObject(response);
            // A missing or non-numeric code gives -1, which reaches onFail as -1.
            code = json.optInt("code", -1);
            msg = json.optString("msg", "");
            if (code != 0) {
                fail(code, msg);
                return;
            }
            // A missing body hands "" to parse; an object body arrives as its JSON text.
            data = parse(json.optString("body", ""));
        } catch (Exception e) {
            fail(REASON_FAIL, e.toString());
            return;
        }
        if (callback != null) {
            callback.onSuccess(new RequestResult<T>(code, msg, data));
        }
    }

    private void fail(int reason, String message) {
        if (callback != null) {
            callback.onFail(reason, message);
        }
    }
}
