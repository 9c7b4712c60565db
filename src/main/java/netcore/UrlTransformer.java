/*
 * Rewrites only the scheme, matched in any case, and keeps every character after the first seven.
 */
package netcore;

import android.net.Uri;

/**
 * Moves plain http requests to https for named hosts on the default port. Addresses, loopback and
 * URLs with an explicit port (test servers) stay as they are.
 */
public class UrlTransformer {

    public static String transform(String url) {
        if (url == null || !url.regionMatches(true, 0, "http://", 0, 7)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Uri reports port -1 when none is written; a colon in the host marks an IPv6 literal, and
        // digits with dots mark an IPv4 address.
        if (host == null || uri.getPort() != -1 || "localhost".equalsIgnoreCase(host)
                || host.indexOf(':') >= 0 || host.matches("[0-9.]+")) {
            return url;
        }
        return "https://" + url.substring(7);
    }
}
