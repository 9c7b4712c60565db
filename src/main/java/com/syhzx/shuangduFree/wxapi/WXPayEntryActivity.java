/*
 * Takes its intent handling from WXEntryActivity but overrides onResp, so these answers never
 * reach AuthorHub.
 */
package com.syhzx.shuangduFree.wxapi;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.pay.WxPayResultHelper;

/**
 * WeChat sends its pay answers for this app to <applicationId>.wxapi.WXPayEntryActivity. The
 * answer is handed to WxPayResultHelper (errCode 0 is paid); the screen has no UI and closes at
 * once, as WXEntryActivity does.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other type are dropped, but the screen still closes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayResultHelper.onPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errCode, resp.errStr);
        }
        finish();
    }
}
