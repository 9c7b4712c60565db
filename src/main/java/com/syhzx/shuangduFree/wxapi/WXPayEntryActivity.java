package com.syhzx.shuangduFree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.author.keeper.WXHelper;
import app.pay.WxPayResultHelper;

/**
 * WeChat sends its pay answers for this app to <applicationId>.wxapi.WXPayEntryActivity. The
 * answer is handed to WxPayResultHelper (errCode 0 is paid); the screen has no UI and closes at
 * once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXHelper.createApi(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayResultHelper.onPayResult2(resp.errCode == BaseResp.ErrCode.ERR_OK, resp.errCode, resp.errStr);
        }
        finish();
    }
}
