/*
 * Stand-in for the WeChat app's pay screens (behind the WeChat OpenSDK stand-in, see
 * openapi.StandInWeChat): the cashier that a PayReq opens and the contract page that a
 * WXOpenBusinessWebview request opens. By default the user leaves without paying or signing
 * (ERR_USER_CANCEL). Only after a test's own call to userPaysNext() does the user pay (or sign)
 * that one request.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;

public final class WXPayCashier {

    private static boolean payNext;

    private WXPayCashier() {
    }

    /** The user pays (or signs) the next request that reaches WeChat; later ones are unpaid again. */
    public static synchronized void userPaysNext() {
        payNext = true;
    }

    private static synchronized boolean takePayNext() {
        boolean pays = payNext;
        payNext = false;
        return pays;
    }

    public static PayResp answer(PayReq req) {
        PayResp resp = new PayResp();
        resp.transaction = req.transaction;
        resp.errCode = takePayNext() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        return resp;
    }

    public static WXOpenBusinessWebview.Resp answer(WXOpenBusinessWebview.Req req) {
        WXOpenBusinessWebview.Resp resp = new WXOpenBusinessWebview.Resp();
        resp.transaction = req.transaction;
        resp.errCode = takePayNext() ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        return resp;
    }
}
