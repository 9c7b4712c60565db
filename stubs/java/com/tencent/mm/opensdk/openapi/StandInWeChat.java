/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here) and
 * for the WeChat app behind it.
 *  - Installed means: the package com.tencent.mm is installed (on a device, or under Robolectric
 *    only through a test's own call, e.g. ShadowPackageManager.installPackage). Otherwise WeChat
 *    reports "not installed": isWXAppInstalled() is false, getWXAppSupportAPI() is 0 and
 *    sendReq() sends nothing.
 *  - The support level is the installed package's version code.
 *  - sendReq: WeChat takes the request to the screen that answers it (ANSWERS below, by command
 *    type) and sends the answer to the app's entry activity <package>.wxapi.<Entry> in an intent
 *    whose extras are the answer's toBundle().
 *  - handleIntent: reads such an answer back (RESPONSES below, by command type) and hands it to
 *    the handler's onResp.
 * Another kind of request is added with one line in each of the two tables.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.WXAuthScreen;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.modelpay.WXPayCashier;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

final class StandInWeChat implements IWXAPI {

    static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** How WeChat answers one kind of request, and which entry activity of the app gets it. */
    static final class Answer {
        final String entryActivity;
        final Screen screen;

        Answer(String entryActivity, Screen screen) {
            this.entryActivity = entryActivity;
            this.screen = screen;
        }
    }

    interface Screen {
        BaseResp answer(BaseReq req, String appId);
    }

    static final Map<Integer, Answer> ANSWERS = new HashMap<>();
    static final Map<Integer, Supplier<BaseResp>> RESPONSES = new HashMap<>();

    static {
        ANSWERS.put(ConstantsAPI.COMMAND_SENDAUTH, new Answer("WXEntryActivity",
                (req, appId) -> WXAuthScreen.answer((SendAuth.Req) req, appId)));
        RESPONSES.put(ConstantsAPI.COMMAND_SENDAUTH, SendAuth.Resp::new);
        ANSWERS.put(ConstantsAPI.COMMAND_PAY_BY_WX, new Answer("WXPayEntryActivity",
                (req, appId) -> WXPayCashier.answer((PayReq) req)));
        RESPONSES.put(ConstantsAPI.COMMAND_PAY_BY_WX, PayResp::new);
        ANSWERS.put(ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW, new Answer("WXEntryActivity",
                (req, appId) -> WXPayCashier.answer((WXOpenBusinessWebview.Req) req)));
        RESPONSES.put(ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW, WXOpenBusinessWebview.Resp::new);
    }

    private final Context context;
    private final String appId;
    private String registeredAppId;

    StandInWeChat(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    private PackageInfo weChatPackage() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        if (weChatPackage() == null) {
            return false;
        }
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return weChatPackage() != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = weChatPackage();
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    /**
     * Unlike the real SDK, which only opens WeChat and gets the answer later from what the user
     * does there, the answer is made at once and the entry activity is started before sendReq
     * returns.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || weChatPackage() == null || !req.checkArgs()) {
            return false;
        }
        Answer answer = ANSWERS.get(req.getType());
        if (answer == null) {
            return false;
        }
        BaseResp resp = answer.screen.answer(req, registeredAppId != null ? registeredAppId : appId);
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi." + answer.entryActivity);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    /**
     * Only answers are read back and onReq is never called, while the real SDK also hands requests
     * coming from WeChat to onReq.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null || !extras.containsKey(BaseResp.KEY_COMMAND_TYPE)) {
            return false;
        }
        Supplier<BaseResp> factory = RESPONSES.get(extras.getInt(BaseResp.KEY_COMMAND_TYPE));
        if (factory == null) {
            return false;
        }
        BaseResp resp = factory.get();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
