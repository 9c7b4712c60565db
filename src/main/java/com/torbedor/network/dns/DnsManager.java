/*
 * Singleton that answers host questions about request urls. getHost extracts the host through Uri
 * parsing and never returns null.
 */
package com.torbedor.network.dns;

import android.net.Uri;

/**
 * Host fixes for requests. This app configures no host replacement and no backup CDN hosts, so
 * urls pass unchanged and a failed download gets no other CDN ("").
 */
public class DnsManager {

    private static final DnsManager INSTANCE = new DnsManager();

    public static DnsManager getInstance() {
        return INSTANCE;
    }

    public String getHost(String url) {
        if (url == null) {
            return "";
        }
        // Uri.parse does not throw on malformed text; a url without a scheme yields a null host,
        // which is reported as "".
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    public String getFixedUrl(String url) {
        return url;
    }

    public String getFixedCdnUrl(String url, String fileType, int requestCount) {
        return "";
    }
}
