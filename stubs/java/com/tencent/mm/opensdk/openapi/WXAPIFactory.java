/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * makes the IWXAPI for an app id.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * There is no createWXAPI(context, appId, checkSignature) overload here, unlike the real
     * factory.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWeChat(context, appId);
    }
}
