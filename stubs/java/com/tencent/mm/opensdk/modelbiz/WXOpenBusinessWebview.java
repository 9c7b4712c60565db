/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * the request that opens one of WeChat's business pages (businessType 12: the pay contract,
 * named by queryInfo "pre_entrustweb_id") and WeChat's answer, which goes to the app's
 * wxapi.WXEntryActivity. The stand-in page is modelpay.WXPayCashier.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;

public final class WXOpenBusinessWebview {

    private WXOpenBusinessWebview() {
    }

    public static class Req extends BaseReq {

        public int businessType;
        public HashMap<String, String> queryInfo;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW;
        }

        @Override
        public boolean checkArgs() {
            return businessType > 0;
        }
    }

    /**
     * Carries only the base fields; the SDK's answer also has resultInfo and businessType.
     */
    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW;
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }
}
