/*
 * Builds OkHttp calls that share one client, one base url and a fixed header set, and hands each
 * to a new k3 Call. Every public send method first goes through request, which resolves the url
 * and applies the headers, then through newCall, which builds the Request and asks the client for
 * a call. An instance keeps no mutable state, and with makes a sibling that reuses the same
 * client.
 */
package a2;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import k3.Call;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * The requests of the network client: each call is sent to url (resolved against the base url when
 * it is relative) with the headers this manager was made with.
 */
public class ApiManager {

    public final OkHttpClient client;
    public final String baseUrl;
    public final Map<String, String> headers;

    public ApiManager(OkHttpClient client, String baseUrl, Map<String, String> headers) {
        this.client = client;
        this.baseUrl = baseUrl;
        // The headers are copied, so later changes to the caller's map never reach requests. A
        // null map becomes an empty one, which request relies on because it loops over headers
        // with no null check.
        this.headers = headers == null ? Collections.<String, String>emptyMap() : new LinkedHashMap<>(headers);
    }

    /**
     * The same client for another base url and headers.
     */
    public ApiManager with(String baseUrl, Map<String, String> headers) {
        return new ApiManager(client, baseUrl, headers);
    }

    public Call<ResponseBody> get(String url) {
        return newCall(request(url).get());
    }

    /**
     * postJson and postBody do the same thing. Nothing here sets a JSON type, so the body's own
     * media type is the one sent.
     */
    public Call<ResponseBody> postJson(String url, RequestBody body) {
        return newCall(request(url).post(body));
    }

    public Call<ResponseBody> postBody(String url, RequestBody body) {
        return newCall(request(url).post(body));
    }

    /**
     * Form fields with a null value are left out.
     */
    public Call<ResponseBody> postForm(String url, Map<String, String> fields) {
        FormBody.Builder form = new FormBody.Builder();
        if (fields != null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                // Null keys are skipped as well as null values, and a null or empty map posts an
                // empty form.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return newCall(request(url).post(form.build()));
    }

    private Request.Builder request(String url) {
        // An absolute url parses directly and the base is ignored. Anything else is resolved
        // against baseUrl, so a base ending in /api/ plus "v1/x" gives .../api/v1/x.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
            httpUrl = base == null ? null : base.resolve(url);
        }
        if (httpUrl == null) {
            // Reached when the url is neither absolute nor resolvable, which includes a null or
            // unparsable baseUrl.
            throw new IllegalArgumentException("bad url: " + url + " (base " + baseUrl + ")");
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    private Call<ResponseBody> newCall(Request.Builder builder) {
        return new Call<>(client.newCall(builder.build()));
    }
}
