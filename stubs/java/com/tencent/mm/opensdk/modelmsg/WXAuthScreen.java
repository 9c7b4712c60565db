/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * WeChat's own sign-in screen, where the user approves or refuses the app's request.
 * By default the user backs out (ERR_USER_CANCEL). Only after a test's own call to
 * userApprovesNext(code) does the user approve that one request; the answer then carries the
 * code (one that WeChat's server issued, which the login server checks) and echoes the state.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAuthScreen {

    private static String nextCode;

    private WXAuthScreen() {
    }

    /** The user approves the next sign-in request; code: WeChat's one-time code for it. */
    public static synchronized void userApprovesNext(String code) {
        nextCode = code;
    }

    public static synchronized SendAuth.Resp answer(SendAuth.Req req, String appId) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = req.transaction;
        resp.state = req.state;
        if (nextCode == null) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            return resp;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = nextCode;
        resp.url = new Uri.Builder().scheme(appId).authority("oauth")
                .appendQueryParameter("code", nextCode)
                .appendQueryParameter("state", req.state == null ? "" : req.state)
                .build().toString();
        nextCode = null;
        return resp;
    }
}
