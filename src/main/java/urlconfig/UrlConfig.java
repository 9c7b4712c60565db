/*
 * An eager singleton whose getHost reparses the web root on each call, so it follows any change to
 * URL.URL_BASE_PHP_WEB_ROOT.
 */
package urlconfig;

import android.net.Uri;

import com.torbedor.network.URL;

/**
 * The configured web host: the base server's web root, which the debug config (DalbeRix) sets
 * together with the base url.
 */
public class UrlConfig {

    private static final UrlConfig sInstance = new UrlConfig();

    public static UrlConfig getInstance() {
        return sInstance;
    }

    /**
     * The web root's host name (the root itself if it has none), lower case, as callers look for
     * it in lower-cased urls.
     */
    public String getHost() {
        String host = Uri.parse(URL.URL_BASE_PHP_WEB_ROOT).getHost();
        // A root written without a scheme has no parsed host, so it is returned whole,
        // lower-cased.
        return (host == null ? URL.URL_BASE_PHP_WEB_ROOT : host).toLowerCase();
    }
}
