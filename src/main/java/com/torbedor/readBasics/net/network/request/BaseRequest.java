/*
 * Common base of the fluent request builders. Subclasses supply generateRequest; callers chain
 * baseUrl, params and headers, call build, and then hand the call to realExecute or realSync. Both
 * send paths lead into deliver and fail, which close the response, turn HTTP and parse failures
 * into BaseException codes, and parse bodies with ResponseParser into the listener's declared
 * type. The self-type R lets the chained setters return the concrete subclass.
 */
package com.torbedor.readBasics.net.network.request;

import a2.ApiManager;

import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.exception.BaseException;
import com.torbedor.readBasics.net.network.response.ExceptionResponse;
import com.torbedor.readBasics.net.network.response.NetResponse;
import com.torbedor.readBasics.net.network.response.RequestResp;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import k3.Call;

import net.bravavo.ResponseParser;

import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A request of the network client: url (a path on baseUrl, or a whole url), params, headers.
 * The answer is parsed into the type argument of the listener (RequestListener<Foo>).
 */
public abstract class BaseRequest<R extends BaseRequest> {

    public String url;
    /**
     * Copied from the ApiManager at construction; the baseUrl setter overrides it for this request
     * only.
     */
    public String baseUrl;
    public ApiManager apiManager;
    public final HttpParams params = new HttpParams();
    /**
     * Insertion-ordered, so headers are passed on in the order they were added; a repeated name
     * overwrites the earlier value.
     */
    public final Map<String, String> headers = new LinkedHashMap<>();

    public BaseRequest(String url, ApiManager apiManager) {
        this.url = url;
        this.apiManager = apiManager;
        this.baseUrl = apiManager == null ? null : apiManager.baseUrl;
    }

    @SuppressWarnings("unchecked")
    public R baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            // Merges into existing params: keys already present are overwritten and the rest kept;
            // a null map is ignored.
            this.params.paramMap.putAll(params);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
        return (R) this;
    }

    /**
     * url when it is whole, else baseUrl + url.
     */
    public String getUrl() {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        if (baseUrl == null) {
            return url;
        }
        if (baseUrl.endsWith("/") && url != null && url.startsWith("/")) {
            return baseUrl + url.substring(1);
        }
        return baseUrl + url;
    }

    /**
     * Makes the request ready to send: its ApiManager takes this request's base url and headers.
     */
    @SuppressWarnings("unchecked")
    public R build() {
        // Requires a non-null apiManager. Only this request's reference changes; NetworkClient's
        // own apiManager is left as it was.
        apiManager = apiManager.with(baseUrl, headers);
        return (R) this;
    }

    public abstract Call<ResponseBody> generateRequest();

    /**
     * Sends on OkHttp's threads; the listener is called there.
     */
    public <T> RequestResp realExecute(final Call<ResponseBody> call, final RequestListener<T> listener) {
        // Resolved before enqueueing, so the reflection runs once per send on the calling thread.
        final Type type = responseType(listener);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                fail(listener, BaseException.NETWORK_ERROR, String.valueOf(e.getMessage()), e);
            }

            @Override
            public void onResponse(okhttp3.Call c, Response response) {
                deliver(response, type, listener);
            }
        });
        // Returns at once, before any answer, with a handle that holds the call and uses this
        // request as its tag.
        return resp(call);
    }

    /**
     * Sends on the calling thread; the listener is called before this returns.
     */
    public <T> RequestResp realSync(Call<ResponseBody> call, RequestListener<T> listener) {
        Type type = responseType(listener);
        Response response;
        try {
            // Blocks the calling thread until a response arrives or an IOException is thrown.
            response = call.execute();
        } catch (IOException e) {
            fail(listener, BaseException.NETWORK_ERROR, String.valueOf(e.getMessage()), e);
            // The same kind of handle is returned on failure and on success, so the outcome is
            // known only through the listener.
            return resp(call);
        }
        deliver(response, type, listener);
        return resp(call);
    }

    private RequestResp resp(Call<ResponseBody> call) {
        RequestResp resp = new RequestResp();
        resp.retrofitCall = call;
        resp.requestTag = this;
        return resp;
    }

    private static <T> void deliver(Response response, Type type, RequestListener<T> listener) {
        // try-with-resources closes the response and its body on every path, including when the
        // listener throws.
        try (Response r = response) {
            if (!r.isSuccessful()) {
                // The HTTP status becomes the code; for example a 404 passes 404 and the status
                // line's reason text. The body is not read.
                fail(listener, r.code(), r.message(), null);
                return;
            }
            NetResponse<T> netResponse;
            try {
                // Any Exception from parsing maps to PARSE_ERROR (-2); exceptions thrown by
                // onSuccess are outside this try and propagate.
                netResponse = new ResponseParser<T>(type).parse(r.body());
            } catch (Exception e) {
                fail(listener, BaseException.PARSE_ERROR, String.valueOf(e.getMessage()), e);
                return;
            }
            // With a null listener the body is still parsed, as String, before being dropped.
            if (listener != null) {
                listener.onSuccess(netResponse);
            }
        }
    }

    /**
     * Both objects get the same code and message, so a listener may read either one.
     */
    private static void fail(RequestListener<?> listener, int code, String msg, Throwable cause) {
        if (listener != null) {
            listener.onFailure(new ExceptionResponse(code, msg), new BaseException(code, msg, cause));
        }
    }

    /**
     * The T of the listener's RequestListener<T> (or of its generic superclass); String without one.
     */
    private static Type responseType(RequestListener<?> listener) {
        if (listener == null) {
            return String.class;
        }
        // Only directly implemented interfaces are checked here; an anonymous new
        // RequestListener<Foo>() yields Foo.
        for (Type t : listener.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == RequestListener.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        // Covers subclasses of a generic base class, such as class A extends Base<Foo>; the first
        // type argument is taken whatever that superclass is.
        Type superType = listener.getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            return ((ParameterizedType) superType).getActualTypeArguments()[0];
        }
        // Lambdas and raw implementations end here, so their bodies are delivered as String.
        return String.class;
    }
}
