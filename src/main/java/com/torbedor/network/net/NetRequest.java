/*
 * Describes one request and runs it through HttpChannel. RequestBuilder collects URL, query, form
 * and cache settings and copies them into a NetRequest. enqueue builds the GET or POST URL,
 * creates a fresh channel, and turns cached text and network events into NetResponse objects. Each
 * response goes to notifyListener, which calls onSuccess only for codes 0 and -1, and runs on the
 * main thread unless async is false. An optional RequestHandle carries a running flag that blocks
 * a second enqueue until an event arrives, and it receives the RequestCall once the request is
 * issued.
 */
package com.torbedor.network.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import netcore.RequestCall;
import netcore.RequestHandle;

/**
 * 网络框架请求参数实体封装
 */
public class NetRequest {
    public static final String TAG = "NetRequest";

    public static final String STR_NET_ERROR = "网络不佳，稍后重试！";
    /**
     * Codes -1 and 0 count as success in notifyListener. The negative codes below are set locally
     * for cache, network and parse failures.
     */
    public static final int CODE_CACHE_SUCCESS = -1;
    public static final int CODE_NET_SUCCESS = 0;
    public static final int CODE_NET_ERROR = -2;
    public static final int CODE_CACHE_ERROR = -3;
    public static final int CODE_JSON_ERR = -4;
    /**
     * One main-thread handler, shared by every request and used when async is true.
     */
    @NonNull
    public static Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * 请求类型，POST，不设置默认GET
     */
    public boolean post = false;
    /**
     * 是否回调主线程 默认是
     */
    public boolean async = true;
    /**
     * 请求的URL。
     */
    public String url;
    /**
     * Pre-encoded "k=v&k2=v2" text from setUrlParams. It is appended after the query for GET and
     * after the form fields for POST.
     */
    public String urlParams;
    /**
     * URL查询参数。
     */
    public Map<String, String> queryParams;
    /**
     * 请求的BodyParams。
     */
    public Map<String, String> bodyParams;

    /**
     * response 的解析类型
     */
    public Type responseType;

    /**
     * 缓存标志
     */
    public boolean cacheable;

    /**
     * 请求 缓存模式 {@link HttpChannel.CacheMode}
     */
    public int cacheMode;
    /**
     * 请求缓存版本
     */
    public int cacheVersion = 1;

    public NetRequest() {

    }

    /**
     * Fields are public and stay set between builds. reset restores only urlParams, cacheable,
     * cacheMode, bodyParams, post and cacheVersion, and leaves url, queryParams, responseType and
     * async as they are.
     */
    public static class RequestBuilder {
        public String url;
        public String urlParams;
        public Map<String, String> queryParams;
        public Map<String, String> bodyParams = new HashMap<>();
        public Type responseType;
        public boolean cacheable = true;
        /**
         * Defaults to NET_ONLY (10), so no cache is read and finished results are still saved.
         */
        public int cacheMode = HttpChannel.CacheMode.NET_ONLY.getValue();
        public int cacheVersion = 1;
        public boolean post = false;
        public boolean async = true;

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setUrlParams(Map<String, String> urlParams) {
            // A null map keeps the previous urlParams instead of clearing them.
            if (urlParams == null) {
                return this;
            }
            StringBuilder sb = new StringBuilder(10);
            sb.setLength(0);
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                if (entry == null)
                    continue;
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with an empty key or value are dropped. Values are URL-encoded with the
                // platform charset and keys are not, so {a: "x y", b: ""} gives "a=x+y".
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
                }
            }
            String temp = sb.toString();
            // Drops the final "&"; with nothing appended the result is "" rather than null.
            this.urlParams = temp.length() < 1 ? "" : temp.substring(0, temp.length() - 1);
            return this;
        }

        public RequestBuilder setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            return this;
        }

        public RequestBuilder setCacheMode(int mode) {
            this.cacheMode = mode;
            return this;
        }

        public RequestBuilder setCacheVersion(int version) {
            this.cacheVersion = version;
            return this;
        }

        /**
         * 切换为post请求
         *
         * @return
         */
        public RequestBuilder asPost() {
            this.post = true;
            return this;
        }

        /**
         * 设置 bodyParams
         */
        public RequestBuilder setBodyParams(Map<String, String> bodyParams) {
            this.bodyParams = bodyParams;
            return this;
        }

        public RequestBuilder setAsync(boolean v) {
            this.async = v;
            return this;
        }

        public RequestBuilder setResponseType(Type responseType) {
            this.responseType = responseType;
            return this;
        }

        /**
         * Maps are handed over by reference, so later builder changes show up in requests already
         * built, including reset's clear of bodyParams.
         */
        public NetRequest build() {
            NetRequest request = new NetRequest();
            request.url = url;
            request.urlParams = urlParams;
            request.bodyParams = bodyParams;
            request.responseType = responseType;
            request.cacheable = cacheable;
            request.cacheMode = cacheMode;
            request.cacheVersion = cacheVersion;
            request.queryParams = queryParams;
            request.post = post;
            request.async = async;
            return request;
        }

        public void reset() {
            this.urlParams = null;
            this.cacheable = true;
            this.cacheMode = HttpChannel.CacheMode.NET_ONLY.getValue();
            if (this.bodyParams != null) {
                this.bodyParams.clear();
            }
            this.post = false;

            this.cacheVersion = 1;
        }

        public RequestBuilder addQueryParam(String key, String value) {
            if (this.queryParams == null) {
                this.queryParams = new HashMap();
            }
            this.queryParams.put(key, value);
            return this;
        }

        public RequestBuilder setQueryParams(Map<String, String> queryParams) {
            if (this.queryParams == null) {
                // The first map is adopted as is, so later addQueryParam or setQueryParams calls
                // write into the caller's map.
                this.queryParams = queryParams;
            } else {
                this.queryParams.putAll(queryParams);
            }
            return this;
        }
    }

    public void enqueue(@Nullable final RequestHandle handle, @Nullable final NetListener listener) {
        // A running handle means a request from it is still in flight, so this call is dropped
        // without any callback.
        if (handle != null && handle.running) {
            return;
        }
        if (handle != null) {
            handle.running = true;
        }
        final IPluginHttpListener pluginListener = new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int errType, Object postResult, Object... extras) {
                // Any event clears the running flag, including types not handled below.
                if (handle != null) {
                    handle.running = false;
                }
                switch (errType) {
                    // 获取失败
                    case -1:
                    // -1 is handled like a channel error and reported as CODE_NET_ERROR, with the
                    // fixed message and no body.
                    case AbsHttpChannel.EVENT_ON_ERROR:
                        if (listener != null) {
                            NetResponse response = new NetResponse();
                            response.code = CODE_NET_ERROR;
                            response.msg = STR_NET_ERROR;
                            response.body = null;
                            NetRequest.deliverResponse(NetRequest.this, listener, response);
                        }
                        break;
                    // 请求成功
                    case AbsHttpChannel.EVENT_ON_FINISH_STRING:
                        if (listener != null) {

                            try {
                                String text = String.valueOf(postResult);
                                // The code comes from the parsed text, not from this method, so a
                                // network response reaches onSuccess only when its own code is 0
                                // or -1.
                                NetResponse response = JSON.parseObject(text, NetResponse.class);
                                // A null parse result and a parse exception both end as
                                // CODE_JSON_ERR, with the raw text as msg.
                                if (response == null) {
                                    response = new NetResponse();
                                    response.code = CODE_JSON_ERR;
                                    response.msg = text;
                                }
                                NetRequest.deliverResponse(NetRequest.this, listener, response);
                            } catch (Exception e) {
                                NetResponse response = new NetResponse();
                                response.code = CODE_JSON_ERR;
                                response.msg = String.valueOf(postResult);
                                NetRequest.deliverResponse(NetRequest.this, listener, response);
                            }
                        }
                        break;
                }
            }
        };
        // NET_ONLY gets no validator. Any other mode parses the saved text and delivers it as a
        // response when the channel loads the entry.
        IPluginHttpCacheListener cacheListener = (cacheMode() == HttpChannel.CacheMode.NET_ONLY.getValue()) ? null : new IPluginHttpCacheListener() {
            @Override
            public <T> boolean isCacheAvailable(String cacheContent, Object... extras) {
                if (listener != null) {
                    String text = String.valueOf(cacheContent);
                    try {
                        NetResponse response = JSON.parseObject(text, NetResponse.class);
                        if (response == null) {
                            response = new NetResponse();
                            response.code = CODE_CACHE_ERROR;
                            response.msg = text;
                        } else {
                            // The saved code is replaced with CODE_CACHE_SUCCESS, so any parsed
                            // entry reaches onSuccess whatever code it was saved with.
                            response.code = CODE_CACHE_SUCCESS;
                        }
                        NetRequest.deliverResponse(NetRequest.this, listener, response);
                    } catch (Exception e) {
                        NetResponse response = new NetResponse();
                        response.code = CODE_CACHE_ERROR;
                        response.msg = text;
                        NetRequest.deliverResponse(NetRequest.this, listener, response);
                    }
                }
                // Always true, so the channel keeps every entry and counts it as loaded. With
                // CACHE_ELSE_NET (13), even an unparseable entry suppresses the network request.
                return true;
            }
        };
        final String requestUrl;
        try {
            if (isPost()) {
                requestUrl = urlPost();
            } else {
                requestUrl = buildGetUrl();
            }
            HttpChannel channel = new HttpChannel();


            channel.enableGZip();
            channel.setOnHttpEventListener(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel httpChannel, int errType, Object postResult) {
                    pluginListener.onHttpEvent(errType, postResult, requestUrl);
                }
            });
            channel.setOnHttpCacheAvailableListener(new OnHttpCacheAvailableListener() {
                @Override
                public boolean isCacheAvailable(String cacheContent) {
                    // A null cacheListener makes the channel reject and delete any loaded entry.
                    // NET_ONLY carries no use-cache bit, so in that mode no entry is loaded and
                    // this is never reached.
                    return cacheListener != null && cacheListener.isCacheAvailable(cacheContent);
                }
            });
            // The call is stored on the handle only after the request is issued, so events raised
            // during getUrlString see a handle without it.
            final RequestCall call = new RequestCall(channel);
            if (isPost()) {
                // The UTF-8 form body is sent, and it also becomes part of the cache key alongside
                // cacheVersion.
                channel.getUrlString(requestUrl, urlPostParams().getBytes("UTF-8"), cacheMode(), getCacheVersion());
            } else {
                channel.getUrlString(requestUrl, cacheMode(), getCacheVersion());
            }
            if (handle != null) {
                handle.call = call;
            }
        } catch (Exception e) {
            // A failure here is reported as a network error, which also frees the handle.
            LOG.E(TAG, e.getMessage());
            pluginListener.onHttpEvent(AbsHttpChannel.EVENT_ON_ERROR, null);
        }
    }

    /**
     * 创建默认的签名参数，包含usr
     *
     * @return
     */
    public static Map<String, String> createDefaultSignParam(String usr) {
        Map<String, String> params = new HashMap<>();
        // A parameter named usr is among those HttpChannel strips when building cache keys.
        params.put("usr", usr);
        return params;
    }


    /**
     * Leaves url as it is, so a request enqueued again gets its query once. A "?" or "&" is always
     * added, so "h/p" with urlParams "a=1" gives "h/p?a=1".
     */
    private String buildGetUrl() {
        String queryUrl = STR.appendUrlQuery(url, queryParams);
        StringBuilder sb = new StringBuilder(queryUrl);
        if (queryUrl.contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        // With empty urlParams the URL still ends in the separator, for example "h/p?".
        if (!TextUtils.isEmpty(urlParams)) {
            sb.append(urlParams);
        }
        return sb.toString();
    }

    /**
     * @return 是否为POST请求
     * @see #post
     */
    public boolean isPost() {
        return post;
    }

    public Map<String, String> body() {
        return bodyParams;
    }

    public String urlPostParams() {
        StringBuilder sb = new StringBuilder();
        if (bodyParams != null && bodyParams.size() > 0) {
            for (String key : bodyParams.keySet()) {
                sb.append(key);
                sb.append("=");
                // Values are URL-encoded with the platform charset; keys are written as given.
                sb.append(URLEncoder.encode(bodyParams.get(key)));
                sb.append("&");
            }
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }

        if (!TextUtils.isEmpty(urlParams)) {
            // Example: body {a: "1"} and urlParams "b=2" give "a=1&b=2"; with no body the result
            // starts with "&", as in "&b=2".
            sb.append("&");
            sb.append(urlParams);
        }
        return sb.toString();
    }

    public String urlPost() {
        // POST keeps queryParams in the URL, while the body and urlParams travel in the form text.
        return STR.appendUrlQuery(url, queryParams);
    }

    public Type rspClz() {
        return responseType;
    }

    public int cacheMode() {
        return cacheMode;
    }

    private void notifyListener(@NonNull final NetListener listener, @NonNull final NetResponse response) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (response.code == NetRequest.CODE_CACHE_SUCCESS || response.code == NetRequest.CODE_NET_SUCCESS) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }
        };
        // With async false, the listener runs on whatever thread raised the event.
        if (async) {
            uiHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static void deliverResponse(NetRequest request, @NonNull final NetListener listener, @NonNull final NetResponse response) {
        request.notifyListener(listener, response);
    }

    /**
     * Part of HttpChannel's cache key: "h/p?a=1&" with version 2 becomes "h/p?a=1&2", so raising
     * the version makes older entries miss.
     */
    public int getCacheVersion() {
        return cacheVersion;
    }
}
