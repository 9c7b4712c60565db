package urlconfig;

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
     * Lower case, as callers compare it with lower-cased urls.
     */
    public String getHost() {
        return URL.URL_BASE_PHP_WEB_ROOT.toLowerCase();
    }
}
