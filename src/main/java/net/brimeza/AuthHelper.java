/*
 * Provides a static hook with OkHttp's route-and-response authenticator signature that ignores
 * both arguments.
 */
package net.brimeza;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * 认证辅助类，authenticate 不做认证，始终返回 null。
 *
 */
public final class AuthHelper {

    public static Request authenticate(final Route route, final Response response) throws IOException {
        return null;
    }
}
