/*
 * Holds the mutable server base addresses and the endpoint strings, and adds the device's query
 * parameters to a url. appendURLParam chooses the separator from whether the url already has a
 * query, so one helper serves plain urls and urls that already carry parameters.
 */
package com.torbedor.network;

import com.torbedor.utils.DeviceInfor;

/**
 * Server addresses. The bases are switched by the debug config (DalbeRix); the addresses built on
 * URL_BASE_PHP take the base of class load.
 */
public class URL {

    public static String URL_BASE_PHP = "https://base.example";
    public static String URL_BASE_PHP_WEB_ROOT = URL_BASE_PHP;
    public static String URL_UC_BASE = "https://uc.example";

    /** + bookId */
    public static String URL_FILE_DOWNLOAD_LIST = URL_BASE_PHP + "/download/list?bookId=";
    public static String URL_CLIENT_PLUGIN = URL_BASE_PHP + "/plugin/update/query";
    public static String URL_APKREPORT_DOWNLOAD_INFO = URL_BASE_PHP + "/apk/report/downloadInfo";

    /**
     * Appends the common device parameters (p1, p2 ...) with '?' or '&'.
     */
    public static String appendURLParam(String url) {
        if (url == null) {
            return null;
        }
        String param = DeviceInfor.getURLParam();
        // When there are no device parameters, the url is returned unchanged, so no bare '?' is
        // added.
        if (param.isEmpty()) {
            return url;
        }
        // An empty url has no last character; 0 matches neither '?' nor '&', so the separator
        // choice below still works.
        char last = url.isEmpty() ? 0 : url.charAt(url.length() - 1);
        // Examples: "a/b" gets "?", "a/b?x=1" gets "&", and "a/b?" or "a/b?x=1&" get nothing, so
        // no separator is doubled.
        String sep = url.indexOf('?') < 0 ? "?" : (last == '?' || last == '&' ? "" : "&");
        return url + sep + param;
    }
}
