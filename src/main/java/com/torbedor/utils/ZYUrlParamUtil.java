/*
 * Builds signed request parameters and headers, and a per-install id. The install id is cached in
 * memory after its first read or creation. addSignParam mutates the given map in place, and
 * getSignHeader adds the signature to headers from ZYAuxiliaryUtils. Both hash a canonical,
 * name-sorted form of the parameters built by sortedParams.
 */
package com.torbedor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.login.open.utils.ZYAuxiliaryUtils;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Request parameters and signatures.
 * Query/form signing (addSignParam): timestamp = now in ms, sign = SHA-256 hex of the other
 * parameters sorted by name as "k=v&k=v" (null values left out) + "&key=" + app id.
 * Header signing (getSignHeader): X-SIG-Alg, X-AppId, X-SIG-Timestamp and X-SIG-Value = SHA-256 hex
 * of path + "\n" + sorted params + "\n" + json + "\n" + timestamp + "\n" + app id.
 */
public class ZYUrlParamUtil {

    public static final String SP_NAME = "zy_url_param";
    public static final String KEY_P1 = "p1";

    private static String sP1;

    /**
     * The id of this install: made once, then kept in the app's preferences.
     */
    public static synchronized String getP1() {
        // The method is synchronized, so concurrent first calls cannot each generate and store a
        // different id.
        if (sP1 == null) {
            Context context = ContextUtils.getContext();
            // Without a context the id is still made, but it lives only in memory for this process
            // and is not persisted.
            SharedPreferences sp = context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            String p1 = sp == null ? null : sp.getString(KEY_P1, null);
            if (STR.isEmpty(p1)) {
                // A random UUID with its dashes removed: 32 hex characters.
                p1 = UUID.randomUUID().toString().replace("-", "");
                if (sp != null) {
                    sp.edit().putString(KEY_P1, p1).apply();
                }
            }
            sP1 = p1;
        }
        return sP1;
    }

    public static void addSignParam(Map<String, String> params) {
        // A stale sign entry is dropped first. The timestamp is added before hashing, so it is
        // part of the signed string.
        params.remove("sign");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // For {b=2, a=1} this hashes "a=1&b=2&timestamp=<ms>&key=shuangdu_app". The map must be
        // mutable.
        params.put("sign", sha256(sortedParams(params) + "&key=" + ZYPlatformUtil.getAPPId()));
    }

    /**
     * @param signParams false signs the path alone
     */
    public static Map<String, String> getSignHeader(String path, String json, Map<String, String> params, boolean signParams) {
        Map<String, String> headers = ZYAuxiliaryUtils.buildHeaders();
        // With signParams false the parameter line is empty, but its newlines stay, so the string
        // always has five fields.
        String content = path + "\n" + (signParams ? sortedParams(params) : "") + "\n" + (json == null ? "" : json)
                + "\n" + headers.get("X-SIG-Timestamp") + "\n" + ZYPlatformUtil.getAPPId();
        headers.put("X-SIG-Value", sha256(content));
        return headers;
    }

    public static String appendUrlQuery(String url, Map<String, String> params) {
        return STR.appendUrlQuery(url, params);
    }

    private static String sortedParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A null map signs as an empty string.
        if (params == null) {
            return "";
        }
        // TreeMap sorts keys by natural String order, which is case-sensitive, so "B" comes before
        // "a". A null key makes the copy throw.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || "sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    private static String sha256(String content) {
        try {
            return SHA256.getSHA256(content);
        } catch (Exception e) {
            // A hashing failure becomes unchecked, so callers never get a request with a missing
            // signature.
            throw new IllegalStateException(e);
        }
    }
}
