/*
 * Every method forwards to the wrapped OkHttp call. The type parameter only marks what the body is
 * expected to be, and rawCall stays public for direct use.
 */
package k3;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A request issued through ApiManager, answered as T (the response body). Wraps an OkHttp call.
 */
public class Call<T> {

    public final okhttp3.Call rawCall;

    public Call(okhttp3.Call rawCall) {
        this.rawCall = rawCall;
    }

    public Request request() {
        return rawCall.request();
    }

    /**
     * OkHttp runs a call only once: after execute or enqueue, a second run throws
     * IllegalStateException.
     */
    public Response execute() throws IOException {
        return rawCall.execute();
    }

    public void enqueue(Callback callback) {
        rawCall.enqueue(callback);
    }

    public void cancel() {
        rawCall.cancel();
    }

    public boolean isCanceled() {
        return rawCall.isCanceled();
    }
}
