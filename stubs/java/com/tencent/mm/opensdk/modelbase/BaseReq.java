/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * a request the app sends to WeChat. toBundle/fromBundle carry it between the app and the
 * stand-in WeChat (see openapi.StandInWeChat).
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    public static final String KEY_TRANSACTION = "_wxapi_basereq_transaction";
    public static final String KEY_OPEN_ID = "_wxapi_basereq_openid";

    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putString(KEY_TRANSACTION, transaction);
        bundle.putString(KEY_OPEN_ID, openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString(KEY_TRANSACTION);
        openId = bundle.getString(KEY_OPEN_ID);
    }
}
