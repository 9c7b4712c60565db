/*
 * Builds POST calls in three body forms and hands each to ApiManager: a JSON body, a raw byte
 * body, or a form post of the parameter map. The JSON body is either the string given to json()
 * or, failing that, the parameter map turned into a JSON object. Each execute/sync pair first
 * calls build(), then asks the built request for the matching call, and passes it to realExecute
 * or realSync from BaseRequest. The setters json, mediaType and bytesData only store state that is
 * read when the call is generated, so they must be called before any execute or sync method.
 */
package com.torbedor.readBasics.net.network.request;

import a2.ApiManager;

import android.text.TextUtils;

import com.torbedor.readBasics.net.network.callback.RequestListener;
import com.torbedor.readBasics.net.network.response.RequestResp;

import java.util.Map;

import k3.Call;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： post请求
 * <p>
 */
public class PostRequest extends BaseRequest<PostRequest> {

    /**
     * postj请求里媒体类型
     * String
     * octet-stream, plain, *.*为字符流有编解码类型
     * <p>
     * JSON formats as text/json or application/json
     * XML formats as application/xml or text/xml
     * application/xhtml+xml
     * application/x-javascript
     * gzip, zip, image, audio, video, octet-stream
     * others
     */
    public String mediaType = "text/plain; charset=utf-8";
    /**
     * Body for the bytes path only; the JSON and form paths never read it.
     */
    public byte[] bytesData = null;
    /**
     * When non-empty, sent as the body exactly as given, and the parameter map is ignored on the
     * JSON path.
     */
    public String json;

    public PostRequest(String url, ApiManager apiManager) {
        super(url, apiManager);
    }

    /**
     * post请求默认json
     */
    public PostRequest json(String json) {
        this.json = json;
        return this;
    }

    /**
     * Copies every entry whose key is non-empty as a string value; for example {"a":"1","":"x"}
     * becomes {"a":"1"}, and a null or empty map gives an empty object "{}".
     */
    private JSONObject mapToJson(Map<String, String> params) {
        final JSONObject json = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                try {
                    if (TextUtils.isEmpty(key))
                        continue;
                    json.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * 设置postj请求里媒体类型
     */
    public PostRequest mediaType(String mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostRequest bytesData(byte[] bytesData) {
        this.bytesData = bytesData;
        return this;
    }

    @Override
    public Call<ResponseBody> generateRequest() {
        String content;
        // A null or empty json string falls back to the parameter map.
        if (!TextUtils.isEmpty(json)) {
            content = json;
        } else {
            JSONObject jsonObject = mapToJson(params.paramMap);
            content = jsonObject.toString();
        }

        // The content type is fixed here, so the mediaType field has no effect on JSON posts.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        return apiManager.postJson(getUrl(), requestBody);
    }


    /**
     * Only this path uses mediaType, which defaults to "text/plain; charset=utf-8" unless
     * mediaType() changed it.
     */
    public Call<ResponseBody> generateBytesRequest() {
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), bytesData);
        return apiManager.postBody(getUrl(), requestBody);
    }

    /**
     * The parameter map goes to ApiManager as it is, and json and bytesData are ignored.
     */
    public Call<ResponseBody> generateRequestForm() {
        return apiManager.postForm(getUrl(), params.paramMap);
    }

    public <T> RequestResp execute(RequestListener<T> requestListener) {
        // The call comes from the instance that build() returns, not necessarily from this one.
        final PostRequest request = build();
        return realExecute(request.generateRequest(), requestListener);
    }

    public <T> RequestResp sync(RequestListener<T> requestListener) {
        final PostRequest request = build();
        return realSync(request.generateRequest(), requestListener);
    }

    public <T> RequestResp executeBytes(RequestListener<T> requestListener) {
        final PostRequest request = build();
        return realExecute(request.generateBytesRequest(), requestListener);
    }

    public <T> RequestResp syncBytes(RequestListener<T> requestListener) {
        final PostRequest request = build();
        return realSync(request.generateBytesRequest(), requestListener);
    }

    public <T> RequestResp executeForm(RequestListener<T> requestListener) {
        final PostRequest request = build();
        return realExecute(request.generateRequestForm(), requestListener);
    }

    public <T> RequestResp syncForm(RequestListener<T> requestListener) {
        final PostRequest request = build();
        return realSync(request.generateRequestForm(), requestListener);
    }
}
