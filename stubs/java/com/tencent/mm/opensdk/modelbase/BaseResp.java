/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * WeChat's answer to a request. toBundle/fromBundle carry it in the intent that WeChat sends to
 * the app's wxapi entry activity, where IWXAPI.handleIntent reads it back.
 */
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    public static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String KEY_OPEN_ID = "_wxapi_baseresp_openid";

    /**
     * Lists only four codes; the SDK also defines ERR_SENT_FAILED (-3), ERR_UNSUPPORT (-5) and
     * ERR_BAN (-6).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();

    public abstract boolean checkArgs();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_COMMAND_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
        bundle.putString(KEY_TRANSACTION, transaction);
        bundle.putString(KEY_OPEN_ID, openId);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errStr = bundle.getString(KEY_ERR_STR);
        transaction = bundle.getString(KEY_TRANSACTION);
        openId = bundle.getString(KEY_OPEN_ID);
    }
}
