/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, an AAR that is not
 * served here). It plays the Alipay app: pay(orderInfo, ...) reads the order string the merchant
 * server signed (key=value pairs joined by '&', with biz_content holding out_trade_no and
 * total_amount, and a sign) and answers in the SDK's "resultStatus={..};memo={..};result={..}"
 * form:
 *   - an order string without biz_content, out_trade_no or sign: 4000 (order pay failure);
 *   - otherwise the user leaves the cashier without paying: 6001 (cancelled) - the default;
 *   - only after a test's own call to userPaysNext() the user pays that one order: 9000, with a
 *     result naming the order and a new trade number.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.UUID;

public class PayTask {

    private static volatile boolean payNext;

    public PayTask(Activity activity) {
    }

    /** The simulated user pays the next order that reaches pay(); the ones after it are unpaid again. */
    public static void userPaysNext() {
        payNext = true;
    }

    /**
     * isShowPayLoading is ignored and no cashier screen opens; the answer comes straight from
     * parsing orderInfo and the payNext flag.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        String outTradeNo = null;
        String totalAmount = null;
        String sign = null;
        if (!TextUtils.isEmpty(orderInfo)) {
            Uri order = Uri.parse("alipay://pay?" + orderInfo);
            sign = order.getQueryParameter("sign");
            try {
                JSONObject biz = new JSONObject(order.getQueryParameter("biz_content"));
                outTradeNo = biz.optString("out_trade_no", null);
                totalAmount = biz.optString("total_amount", null);
            } catch (Exception e) {
                outTradeNo = null;
            }
        }
        if (TextUtils.isEmpty(outTradeNo) || TextUtils.isEmpty(sign)) {
            return answer("4000", "订单支付失败", "");
        }
        if (!payNext) {
            return answer("6001", "用户中途取消", "");
        }
        payNext = false;
        JSONObject result = new JSONObject();
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("out_trade_no", outTradeNo);
            // A random UUID with its dashes removed stands in for the trade number, not one issued
            // by Alipay.
            response.put("trade_no", UUID.randomUUID().toString().replace("-", ""));
            response.put("total_amount", totalAmount);
            result.put("alipay_trade_app_pay_response", response);
        } catch (Exception ignored) {
        }
        return answer("9000", "", result.toString());
    }

    private static String answer(String status, String memo, String result) {
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
