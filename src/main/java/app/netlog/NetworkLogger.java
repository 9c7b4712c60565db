/*
 * Logger for an OkHttp logging interceptor; it discards every message, so that interceptor prints
 * nothing.
 */
package app.netlog;

import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkLogger implements HttpLoggingInterceptor.Logger {
    public static final String TAG = "NetworkLogger";

    @Override
    public void log(String message) {
        // 不打印任何日志
    }
}
