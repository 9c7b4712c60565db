/*
 * The base address is read from com.torbedor.network.URL once, during static initialization, so
 * later changes there do not reach URL_POSTAL_PEM_URL_GET. appendURLParamNoSign only forwards to
 * that class.
 */
package com.torbedor.iReader.app;

/**
 * Addresses of the identity module. The certificate address is built from the base server when the
 * class is first used, so it follows the environment chosen at start.
 */
public class URL {

    /** POST pkg_name (signed); answers {code, body: {pemUrl}} with the OAID certificate's address. */
    public static String URL_POSTAL_PEM_URL_GET = com.torbedor.network.URL.URL_BASE_PHP + "/zyuc/api/oaid/pemUrl";

    /**
     * Adds the common device parameters, with no signature (the caller signs the body itself).
     */
    public static String appendURLParamNoSign(String url) {
        return com.torbedor.network.URL.appendURLParam(url);
    }
}
