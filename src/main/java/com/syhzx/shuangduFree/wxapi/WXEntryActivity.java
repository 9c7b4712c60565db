/*
 * Both onCreate and onNewIntent pass the incoming intent to the WeChat API, which calls onReq or
 * onResp on this handler. An intent the API cannot handle closes the screen at once.
 */
package com.syhzx.shuangduFree.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.author.keeper.AuthorHub;
import app.author.keeper.WXHelper;

/**
 * WeChat sends its answers for this app to <applicationId>.wxapi.WXEntryActivity. The sign-in
 * answer is handed to AuthorHub; the screen has no UI and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is created here and reused by onNewIntent, which relies on onCreate
        // having run first.
        api = WXHelper.createApi(this);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is stored so that later getIntent calls see it rather than the first one.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that come from WeChat are not acted on; the screen only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response type is handed on here; subclasses override this to route responses
        // elsewhere.
        AuthorHub.onWeChatResp(resp);
        finish();
    }
}
