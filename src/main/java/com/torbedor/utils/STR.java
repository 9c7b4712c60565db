/*
 * String helpers: the emptiness checks that the other utils run before touching a path, and
 * appendUrlQuery for building request URLs.
 */
package com.torbedor.utils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * String checks and URL query building.
 */
public class STR {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Also counts the text "null" (any case) and blank text as empty.
     */
    public static boolean isEmptyNull(String str) {
        // " NULL " counts as empty, but "nul" does not.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Appends each entry as key=value (value URL-encoded) after "?" or "&". A null or empty map
     * leaves the url as it is.
     */
    public static String appendUrlQuery(String url, Map<String, String> params) {
        if (params == null || params.isEmpty() || url == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // If the url already has a "?", every pair is joined with "&"; otherwise the first pair
        // opens the query.
        boolean first = !url.contains("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with a null or empty key are skipped without adding a separator.
            if (isEmpty(entry.getKey())) {
                continue;
            }
            if (first) {
                sb.append('?');
                first = false;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Values are form-encoded, so a space becomes "+", but keys are appended as given;
                // if encoding fails, the raw value is used.
                value = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                LOG.e(e);
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
