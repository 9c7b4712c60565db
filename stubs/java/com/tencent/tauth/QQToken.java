/*
 * Stand-in for the QQ SDK (not served here): the access token of a QQ sign-in, held by Tencent.
 */
package com.tencent.tauth;

/**
 * Holds only the access token, unlike the real QQToken, which also carries the app id and open id.
 */
public class QQToken {

    private final String accessToken;

    QQToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
