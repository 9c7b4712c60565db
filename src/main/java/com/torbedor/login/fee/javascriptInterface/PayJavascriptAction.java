/*
 * Bridges a web checkout page to native payment: the page calls do_command with a JSON string
 * whose Action field picks the operation, while Type and Data carry the payment type and the
 * payload. A recharge request builds an Alipay or WeChat pay action from Data and runs it, and
 * remembers the payment type so a later rechargeSuccess message can report it. The other actions
 * close the hosting activity, open a book or another H5 page, store retention data, or forward
 * events to the callbacks the host sets through the setters. The activity is held weakly, and UI
 * work is posted to the main thread because WebView invokes bridge methods off it.
 */
package com.torbedor.login.fee.javascriptInterface;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.base.web.H5Activity;
import com.torbedor.base.web.H5SensorUtil;
import com.torbedor.base.web.IJavascriptAction;
import com.torbedor.router.api.Router;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.db.SPHelperTemp;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.pay.AlipayAction;
import app.pay.AlipayHelper;
import app.pay.PayAction;
import app.pay.WeChatPayAction;

/**
 * @describe:H5页面和原生交互支付
 */
public class PayJavascriptAction implements IJavascriptAction {

    public static final String TAG = "ZYPayUtil";
    public static final String VIP = "VIP";
    public static final String CHARGE = "Charge";
    /**
     * Preference key under which the detainment action stores its JSON; an empty string is written
     * when that action arrives without Data.
     */
    public static final String PAY_DETAINMENT_DATA = "pay_detainment_data";//挽留接口返回数据
    public H5PayCallback h5PayCallback;
    public GoBackListener goBackListener;
    public PayZhiFuBaoCallback payZhiFuBaoCallback;
    /**
     * Weak so the bridge does not keep a finished activity alive; it stays null when the
     * constructor gets null, and every use checks both the reference and its target.
     */
    public WeakReference<Activity> weakActivity;
    /**
     * Set only by recharge to the payment type in use and read when rechargeSuccess is reported,
     * so it is null until a recharge has run.
     */
    public String feeType;

    /**
     * @declare:支付H5和原生交互回调
     */
    public interface H5PayCallback {

        void onRechargeSuccess(String payType ,String chargeType);

        void onRechargeFailed(String type,String errorDesc);

        void onPaymentResult(String payType, String result, String errDesc);

        void onAutoBuyClick(boolean autoBuy);

        void onBuyBookSucceed(String bookId);
    }

    public interface PayZhiFuBaoCallback{
        void onAlipayResult(String resultStatus ,String memo);
        void onAlipayFinished();
    }

    public interface GoBackListener {
        void onGoBack(boolean goback);
    }

    public PayJavascriptAction(Activity activity) {

        if (null == activity) {
            return;
        }
        weakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * @param payType
     * @param jsonObject
     * @describe:进行支付
     */
    private void do_sms(final String payType, JSONObject jsonObject, final int isHuafei) {
        // Without a live activity no payment starts and no toast is shown.
        if (null == weakActivity || null == weakActivity.get()) {
            return;
        }
        PayAction action = null;
        if ("alipay".equalsIgnoreCase(payType)){
            AlipayAction alipayAction = new AlipayAction(weakActivity.get());
            action = alipayAction;
            // The Alipay outcome is relayed to payZhiFuBaoCallback: success as onAlipayFinished,
            // failure as onAlipayResult with Alipay's resultStatus and memo; with no callback set,
            // the result is dropped.
            alipayAction.setCallback(new AlipayHelper.PayCallback() {
                @Override
                public void onSuccess() {
                    if (payZhiFuBaoCallback != null){
                        payZhiFuBaoCallback.onAlipayFinished();
                    }
                }

                @Override
                public void onFailure(String resultStatus, String memo) {
                    if (payZhiFuBaoCallback != null){
                        payZhiFuBaoCallback.onAlipayResult(resultStatus,memo);
                    }
                }
            });
        }else if ("weixin".equalsIgnoreCase(payType)){
            // WeChat results are not routed to any callback in this class.
            action  = new WeChatPayAction();
        }

        // An unrecognised payment type and a Data object that parse rejects both end in the same
        // error toast.
        if (action!=null && action.parse(jsonObject)){
            // The flag is stored on the action before execute runs; recharge always passes 2.
            action.payType = isHuafei;
            action.execute();
        }else{
            ToastUtil.centerShow("信息错误");
        }

    }

    @Override
    @JavascriptInterface
    public void do_command(String params) {

        LOG.E(TAG, "do_command: " + params);
        try {
            // A parse error, or any exception thrown before work is posted, is caught below and
            // only logged, so the page gets no error back.
            JSONObject obj = new JSONObject(params);
            String type = obj.optString("Action");
            // This local shadows the field of the same name; the field is assigned only in
            // recharge.
            String feeType = obj.optString("Type");
            JSONObject jsonData = obj.optJSONObject("Data");
            obj.optString("Extend");

            if ("closePay".equalsIgnoreCase(type)) {

                //关闭收银台
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (weakActivity == null || weakActivity.get() == null) return;

                        weakActivity.get().finish();
                    }
                });

            } else if ("recharge".equalsIgnoreCase(type)) {

                // 进行充值
                recharge(feeType, jsonData);

            }   else if ("rechargeSuccess".equalsIgnoreCase(type)) {
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (h5PayCallback == null) return;
                        String chargeType = jsonData != null ? jsonData.optString("chargeType") : "";
                        // Reports the type remembered by the last recharge, not the Type of this
                        // message; chargeType is empty when Data is absent.
                        h5PayCallback.onRechargeSuccess(PayJavascriptAction.this.feeType,chargeType);
                    }
                });
            }  else if ("buyBookSuccess".equalsIgnoreCase(type)) { //购买成功通知

                // Here and in the branches below, a message without Data is silently ignored.
                if (jsonData == null) return;

                String bookId = jsonData.optString("bookId");
                HandlerUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (h5PayCallback != null) {
                            h5PayCallback.onBuyBookSucceed(bookId);
                        }

                    }
                });
            } else if ("openBook".equalsIgnoreCase(type)) { //打开书籍详情页或目录

                if (jsonData == null) return;

                final String id = jsonData.optString("id");
                HandlerUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (weakActivity == null || weakActivity.get() == null) return;

                        // The book id from Data is passed to the routed page as compilation_id; an
                        // absent id becomes an empty string.
                        Router.getInstance().build("/plugin/pluginwebdiff_bookdetail_shortstory/details")
                                .withString("compilation_id", id)
                                .navigation(weakActivity.get());

                    }
                });

            } else if ("autoBuyClick".equalsIgnoreCase(type)) {

                if (jsonData == null) return;

                final boolean autoBuyStatus = jsonData.optBoolean("autoBuyStatus");
                HandlerUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (h5PayCallback != null) {
                            h5PayCallback.onAutoBuyClick(autoBuyStatus);
                        }

                    }
                });

            } else if ("startToH5".equalsIgnoreCase(type)) {

                if (jsonData == null) return;

                final String url = jsonData.optString("url");
                HandlerUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(url)){
                            // Opens on whichever activity is on top of the stack rather than the
                            // held one, and the url is treated as a path appended to the platform
                            // host.
                            H5Activity.startToH5(ActivityStack.getInstance().getTopActivity(), ZYPlatformUtil.getHost() + url, "", true);
                        }

                    }
                });

            } else if ("canGoback".equalsIgnoreCase(type)) {

                if (jsonData == null) return;

                final String goBackStr = jsonData.optString("goback");
                HandlerUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Only the string true is acted on; any other value, including a missing
                        // one, changes nothing.
                        if ("true".equalsIgnoreCase(goBackStr)) { //允许返回一级
                            if (goBackListener != null) {
                                goBackListener.onGoBack(true);
                            }
                        }

                    }
                });

            } else if ("detainment".equalsIgnoreCase(type)) {
                //充值挽留
                if (jsonData != null) {
                    // Stamps the stored copy with the time of receipt in epoch milliseconds.
                    jsonData.put("currentTime", System.currentTimeMillis());
                    SPHelperTemp.getInstance().setString(PAY_DETAINMENT_DATA,jsonData.toString());
                } else {
                    //数据为空就清空一下
                    SPHelperTemp.getInstance().setString(PAY_DETAINMENT_DATA,"");
                }
            }


        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    @Override
    @JavascriptInterface
    public String getSensorsData() {
        // Both bridge getters hand the page the strings H5SensorUtil builds.
        return H5SensorUtil.getSensorsData();
    }

    @Override
    @JavascriptInterface
    public String zyOriginPageInfo() {
        return H5SensorUtil.zyOriginPageInfo();
    }

    /**
     * 进行充值
     *
     * @param payType
     */
    public void recharge(String payType, JSONObject data) {

        try {
            // 目前支持支付宝，微信
            if ("alipay".equalsIgnoreCase(payType) || "weixin".equalsIgnoreCase(payType)) {

                // Remembered before paying so a later rechargeSuccess can report which type
                // succeeded.
                this.feeType = payType;
                do_sms(payType, data, 2);

            } else {
                // Any other value, including an empty or missing Type, gets this toast and no
                // payment.
                ToastUtil.centerShow("不支持的支付类型");
            }
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * 设置监听事件
     */
    public void setH5PayCallback(H5PayCallback h5PayCallback) {
        this.h5PayCallback = h5PayCallback;
    }

    public void setPayZhiFuBaoCallback(PayZhiFuBaoCallback payZhiFuBaoCallback) {
        this.payZhiFuBaoCallback = payZhiFuBaoCallback;
    }

    /**
     * 设置返回上一级监听
     */
    public void setGoBackListener(GoBackListener goBackListener) {
        this.goBackListener = goBackListener;
    }

}
