/*
 * Shows a payment web page and passes payment results between native payment code, the page and
 * the caller's ZYPayListener, all keyed by the listener token from the launch intent. start packs
 * the URL, token and headers into an intent, and onCreate reads them back, publishes the token to
 * WxPayResultHelper and registers result callbacks. WeChat results from WxPayResultHelper and
 * Alipay results from PayJavascriptAction both go through callOnPayResult. It first calls a
 * JavaScript status function in the page and then, after a short delay, the registered
 * ZYPayListener. Back presses on the cashier page are handed to the page, and onDestroy
 * unregisters the WeChat callback and empties the listener registry.
 */
package com.torbedor.login.fee;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.pay.WxPayResultHelper;
import app.pay.ZYPayListenerRegistry;

import com.torbedor.base.web.BaseWebActivity;
import com.torbedor.login.fee.javascriptInterface.PayJavascriptAction;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ViewUtil;

import app.util.ThreadUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 支付
 */
public class H5PayActivity extends BaseWebActivity {
    public static final String LOG_TAG = "ZYPayUtil";
    public static final String WEIXIN = "weixin";
    public static final String ZHIFUBAO = "zhifubao";
    /**
     * Set by sendPayResultToH5 to "weixin" or "zhifubao", but also overwritten with a trade id or
     * a result code by the page callbacks below.
     */
    public String payType;
    /**
     * Order number from the last onRechargeSuccess; notifyPayListener reports it as the order of a
     * successful result, so it stays null until the page has sent one.
     */
    public String payData;
    public String listenerToken;
    public String errorCode;
    public String errorMessage;
    public PayJavascriptAction payJavascriptAction;
    /**
     * Set only by onRechargeSuccess; nothing in this class reads it.
     */
    public boolean paySucceed;

    /**
     * 是否是收银台，收银台才添加返回处理逻辑
     * 通过监听页面  pageStarted 方法判断页面是否是收银台
     */
    public boolean isCashierPage = true;
    /**
     * Read once in onCreate from the "showStatusBar" string extra; shouldOverrideUrlLoading
     * restores this value when leaving the result page.
     */
    public boolean showStatusBar;

    /**
     * The page's answer to can_goback(): on true, clearing isCashierPage first makes the
     * re-entered onBackPressed fall through to the default back handling instead of asking the
     * page again. On false, nothing happens and the page stays open.
     */
    public PayJavascriptAction.GoBackListener goBackListener = canGoBack -> {
        if (canGoBack) {
            isCashierPage = false;
            onBackPressed();
        }
    };

    /**
     * If the given activity is null or finishing, the top activity from ActivityStack is used
     * instead; if that is also unusable, nothing is launched.
     */
    public static void start(Activity activity, String token, String url, Map<String, String> headers) {
        if (activity == null || activity.isFinishing()) {
            activity = ActivityStack.getInstance().getTopActivity();
        }
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, H5PayActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("zy_pay_listener_token", token);
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Only "showHeader" is stored as a boolean extra; every other header,
                    // including "showStatusBar", stays a String, which is why onCreate compares
                    // that one with "true".
                    if ("showHeader".equals(key)) {
                        intent.putExtra(key, "true".equalsIgnoreCase(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }

            activity.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            listenerToken = intent.getStringExtra("zy_pay_listener_token");
            showStatusBar = "true".equalsIgnoreCase(intent.getStringExtra("showStatusBar"));
        }
        // Must follow reading the extra, otherwise the status bar would always be hidden because
        // showStatusBar is still false.
        setStatusBarVisible(showStatusBar);
        // Static field shared by every instance, so the most recently created pay page's token
        // replaces any earlier one.
        WxPayResultHelper.token = listenerToken;
        setPayResultListener();
    }

    /**
     * Registers the WeChat callback under listenerToken; the Alipay and page callbacks are
     * attached only if payJavascriptAction already exists at this point, otherwise they are
     * skipped without error.
     */
    private void setPayResultListener() {
        LOG.E(LOG_TAG, "H5PayActivity # setPayResultListener() listenerToken " + listenerToken);
        WxPayResultHelper.addPayResultListener(listenerToken, new WxPayResultHelper.OnPayResultListener() {
            @Override
            public void onPaySucceed() {
                LOG.E(LOG_TAG, "H5PayActivity # onPaySucceed() ");
                callOnPayResult(H5PayActivity.this, WEIXIN, true, "", "");
            }

            @Override
            public void onPayFailure(int code, String msg) {
                LOG.E(LOG_TAG, "H5PayActivity # onPayFailure()   code:" + code + "   msg:" + msg);
                // The int code is turned into a string, so a code of -2 reaches the page and
                // listener as "-2".
                callOnPayResult(H5PayActivity.this, WEIXIN, false, "" + code, msg);
            }
        });

        if (payJavascriptAction != null) {
            payJavascriptAction.setPayZhiFuBaoCallback(new PayJavascriptAction.PayZhiFuBaoCallback() {
                @Override
                public void onAlipayFinished() {
                    callOnPayResult(H5PayActivity.this, ZHIFUBAO, true, "", "");
                }

                @Override
                public void onAlipayResult(String code, String msg) {
                    callOnPayResult(H5PayActivity.this, ZHIFUBAO, false, code, msg);
                }
            });

            payJavascriptAction.setH5PayCallback(new PayJavascriptAction.H5PayCallback() {
                @Override
                public void onRechargeSuccess(String tradeId, String orderNo) {
                    // Unlike the other Alipay paths, this notifies the listener directly on the
                    // posted runnable, with no page call and no 100 ms delay.
                    paySucceed = true;
                    payType = tradeId;
                    payData = orderNo;
                    // The listener is fetched before posting, so a registry cleared afterwards
                    // does not stop this call.
                    ZYPayListener listener = ZYPayListenerRegistry.getListener(getListenerToken());
                    ThreadUtil.post(() -> {
                        if (listener != null) {
                            listener.onSucceed(ZYPlatformMedia.ZHIFUBAO, orderNo);
                        }
                    });
                }

                @Override
                public void onPaymentResult(String code, String msg, String subCode) {
                    payType = code;
                }

                @Override
                public void onAutoBuyClick(boolean isAutoBuy) {
                    ZYPayListener listener = ZYPayListenerRegistry.getListener(getListenerToken());
                    if (listener != null) {
                        listener.onAutoBuyClick(isAutoBuy);
                    }
                }

                @Override
                public void onBuyBookSucceed(String bookId) {
                    ZYPayListener listener = ZYPayListenerRegistry.getListener(getListenerToken());
                    if (listener != null) {
                        listener.onBuyBookSucceed(bookId);
                    }
                }

                @Override
                public void onRechargeFailed(String payType, String errorMsg) {

                }
            });
        }
    }

    /**
     * Order matters: the page is told first, and the listener is told from a delayed task.
     */
    private void callOnPayResult(H5PayActivity activity, String payType, boolean paySucceed, String errorCode, String errorMessage) {
        activity.sendPayResultToH5(payType, paySucceed, errorCode, errorMessage);
        activity.notifyPayListener(payType, paySucceed, errorCode, errorMessage);
    }

    /**
     * Produces {"code":...,"msg":...}; with org.json a null code or msg leaves that key out rather
     * than writing null.
     */
    private String buildResultJson(String code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            LOG.E("log", e.getMessage());
        }
        return jsonObject.toString();
    }

    private String getListenerToken() {
        return listenerToken;
    }

    private void sendPayResultToH5(String payType, boolean paySucceed, String errorCode, String errorMessage) {
        // Without a web view nothing is recorded either, so payType, errorCode and errorMessage
        // keep their earlier values.
        if (webView == null) {
            return;
        }
        this.payType = payType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        // Any payType other than the two constants updates the fields but calls no page function.
        if (WEIXIN.equalsIgnoreCase(payType)) {
            if (paySucceed) {
                LOG.E(LOG_TAG, "H5PayActivity # onPayResult2H5( " + WEIXIN + " )    javascript:wx_status(true)");
                webView.loadUrl("javascript:wx_status(true)");
            } else {
                LOG.E(LOG_TAG, "H5PayActivity # onPayResult2H5( " + WEIXIN + " )    javascript:wx_status(false," + buildResultJson(errorCode, errorMessage) + ")");
                // For code "-2" and msg "cancel" this loads
                // javascript:wx_status(false,{"code":"-2","msg":"cancel"}).
                webView.loadUrl("javascript:wx_status(false," + buildResultJson(errorCode, errorMessage) + ")");
            }

        } else if (ZHIFUBAO.equalsIgnoreCase(payType)) {
            if (paySucceed) {
                webView.loadUrl("javascript:alipay_status(true)");
            } else {
                webView.loadUrl("javascript:alipay_status(false," + buildResultJson(errorCode, errorMessage) + ")");
            }
        }
    }

    /**
     * Tells the listener of this one result. The listener stays registered while the cashier is
     * open, so a later result and the page's own callbacks still reach it.
     */
    private void notifyPayListener(String payType, boolean paySucceed, String errorCode, String errorMessage) {
        // Copied now so the delayed task reports the order number as it was when the result
        // arrived.
        String payData = this.payData;
        // The listener is looked up after 100 ms, so if onDestroy has cleared the registry by
        // then, the result goes unreported.
        ThreadUtil.postDelayed(() -> {
            ZYPayListener listener = ZYPayListenerRegistry.getListener(listenerToken);
            if (listener == null) {
                return;
            }
            ZYPlatformMedia media = ZYPlatformMedia.UNKNOWN;
            if (WEIXIN.equalsIgnoreCase(payType)) {
                media = ZYPlatformMedia.WECHAT;
            } else if (ZHIFUBAO.equalsIgnoreCase(payType)) {
                media = ZYPlatformMedia.ZHIFUBAO;
            }

            if (paySucceed) {
                listener.onSucceed(media, payData);
            } else {
                listener.onError(media, errorCode, errorMessage);
            }
        }, 100L);
    }

    /**
     * 添加与 h5 交互的方法
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface() {
        // Each call builds a new PayJavascriptAction and exposes it to the page as "TorbeDorJS".
        // This must run before setPayResultListener for the pay callbacks to be attached.
        super.addJavascriptInterface();
        // Without a web view no action object is created, and setPayResultListener then attaches
        // no Alipay or page callbacks.
        if (webView != null) {
            payJavascriptAction = new PayJavascriptAction(this);
            payJavascriptAction.setGoBackListener(goBackListener);
            webView.addJavascriptInterface(payJavascriptAction, "TorbeDorJS");
        }
    }

    /**
     * 拦截页面加载
     */
    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {
        super.shouldOverrideUrlLoading(view, url);
        if (TextUtils.isEmpty(url)) {
            LOG.E(LOG_TAG, "H5PayActivity # shouldOverrideUrlLoading()  TextUtils.isEmpty(url)");
            return;
        }
        // The pay result page always shows the header and status bar; any other URL goes back to
        // the choices made at launch.
        if (url.contains("/order-pro/sd/pay-result.html")) {
            showHeader(true);
            setStatusBarVisible(true);
        } else {
            showHeader(showHeader);
            setStatusBarVisible(showStatusBar);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url) {
        super.onPageStarted(webView, url);
        // Recomputed on every page start, so leaving the cashier page turns off the page-driven
        // back handling until it is loaded again.
        isCashierPage = url.contains("/order-pro/sd/cashier.html");
    }

    @Override
    public void onBackPressed() {
        // The page decides whether to leave and answers through goBackListener.
        if (isCashierPage) {
            webView.loadUrl("javascript:can_goback()");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.E(LOG_TAG, "H5PayActivity #  onDestroy()  ------------");
        WxPayResultHelper.removePayResultListener(listenerToken);
        // Clears every registered listener, not only the one under this activity's token.
        ZYPayListenerRegistry.clearListeners();
    }

    /**
     * 设置状态栏显示隐藏
     */
    private void setStatusBarVisible(boolean isShow) {
        // Shows or removes the base class's statusBar view.
        if (isShow) {
            ViewUtil.showView(statusBar);
        } else {
            ViewUtil.goneView(statusBar);
        }
    }

}
