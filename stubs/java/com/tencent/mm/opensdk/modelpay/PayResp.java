/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * WeChat's answer to a PayReq, delivered to the app's wxapi.WXPayEntryActivity. errCode is
 * ERR_OK when the user paid, ERR_USER_CANCEL when the user left without paying.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Has no prepayId, returnKey or extData, which the SDK's PayResp carries.
 */
public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }

    @Override
    public boolean checkArgs() {
        return true;
    }
}
