/*
 * Process-wide singleton that wraps one configured OkHttpClient and an ApiManager built on it;
 * post and get create request objects bound to that ApiManager. init replaces the instance with
 * one built from the app context. getInstance lazily makes a context-less instance if init has not
 * run. Requests created before a later init keep the ApiManager they were given.
 */
package com.torbedor.readBasics.net.network;

import a2.ApiManager;

import android.content.Context;

import com.torbedor.readBasics.net.network.request.GetRequest;
import com.torbedor.readBasics.net.network.request.PostRequest;

import java.util.concurrent.TimeUnit;

import app.netlog.NetworkLogger;

import net.brimeza.AuthHelper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The app's OkHttp client (the JVM's proxy settings apply) and the entry to its requests.
 */
public class NetworkClient {

    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built client.
     */
    private static volatile NetworkClient sInstance;

    public final Context context;
    public final OkHttpClient okHttpClient;
    public ApiManager apiManager;

    private NetworkClient(Context context, boolean debug) {
        this.context = context;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new NetworkLogger());
        // BODY logs headers and full bodies when debug is on; NONE turns request logging off
        // entirely.
        logging.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .authenticator(AuthHelper::authenticate)
                .addInterceptor(logging)
                .build();
        // Starts without a base url or headers; setBaseUrl replaces it with what with(baseUrl,
        // null) returns.
        apiManager = new ApiManager(okHttpClient, null, null);
    }

    public static synchronized void init(Context context, boolean debug) {
        // Each call builds a new client and discards the previous instance; it does not check
        // whether one exists.
        sInstance = new NetworkClient(context, debug);
    }

    /**
     * A client without context when init was not called.
     */
    public static NetworkClient getInstance() {
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                if (sInstance == null) {
                    sInstance = new NetworkClient(null, false);
                }
            }
        }
        return sInstance;
    }

    /**
     * The base for request paths that set none.
     */
    public void setBaseUrl(String baseUrl) {
        // Affects only requests created afterwards, because BaseRequest copies apiManager.baseUrl
        // in its constructor.
        apiManager = apiManager.with(baseUrl, null);
    }

    public static PostRequest post(String url) {
        // Goes through getInstance, so requests work even before init, on the context-less client.
        return new PostRequest(url, getInstance().apiManager);
    }

    public static <T> GetRequest get(String url) {
        return new GetRequest(url, getInstance().apiManager);
    }
}
