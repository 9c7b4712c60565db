/*
 * Stand-in for the QQ SDK (com.tencent.tauth, not served here). There is no QQ app behind it:
 * QQ is "not installed", so no sign-in is ever started and no answer comes back on its own.
 *  - onActivityResultData: reads the answer a QQ sign-in screen would return to the app (an
 *    activity result) and hands it to the listener: RESULT_CANCELED -> onCancel; an "error"
 *    extra (with "error_code") -> onError; otherwise the JSON text in the "response" extra ->
 *    onComplete(JSONObject); unreadable JSON -> onError.
 *  - createInstance/setAccessToken/setOpenId keep the signed-in user's token, its expiry (now +
 *    the given seconds) and open id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {

    private final String appId;
    private String openId;
    private QQToken token;
    private long expiresIn;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * requestCode is ignored, so any activity result is read as a QQ sign-in answer; the real SDK
     * handles only its own request codes.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
            return true;
        }
        String error = data.getStringExtra("error");
        if (error != null) {
            listener.onError(new UiError(data.getIntExtra("error_code", -1), error));
            return true;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra("response")));
        } catch (Exception e) {
            listener.onError(new UiError(-4, "bad response: " + e.getMessage()));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        token = new QQToken(accessToken);
        expiresIn = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
