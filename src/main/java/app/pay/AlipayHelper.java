/*
 * Runs an Alipay payment on a new thread through the SDK's PayTask, parses the returned string
 * into an AlipayResult, and reports back on the Activity's UI thread through the PayCallback set
 * by setCallback. Only status "9000" counts as success; every other outcome, including a result
 * that cannot be parsed, goes to onFailure with a message chosen from the status. The callback
 * field is read only when the result arrives, and a null callback means no notification at all.
 */
package app.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.torbedor.utils.LOG;

public class AlipayHelper {

    public static final String ALIPAY_PACKAGE = "com.alipay.mobilepay.android";
    public final static String resultSuccessCode = "9000";
    /**
     * 支付成功广播
     */
    public static final String actionPaySuccess = "com.alipay.android.app.pay.ACTION_PAY_SUCCESS";
    /**
     * 支付Action
     */
    public static final String alipayPayAction = "com.alipay.android.app.pay";
    public static final int codeRequest = 613;
    public static final int codeSucceeded = 614;
    public static final int codeFailed = 615;
    public static final int codeCancelled = 616;
    public static final int codeNetworkError = -8000;
    public static final int codeSystemBusy = -9000;
    public static final int codeInvalidRequest = -9001;
    public int requestCode;
    public int payMode;
    public PayCallback callback;

    /**
     * 支付失败
     *
     * @param activity
     */
    private void notifyFailure(Activity activity, String resultCode, String resultMsg) {
        // Both the activity and the callback must be non-null or the result is dropped silently;
        // the callback is posted to the UI thread because pay delivers results from a worker
        // thread.
        if (activity != null && this.callback != null) {
            activity.runOnUiThread(() -> callback.onFailure(resultCode, resultMsg));
        }
    }

    /**
     * 支付成功
     *
     * @param activity
     */
    private void notifySuccess(Activity activity) {
        if (activity != null && this.callback != null) {
            activity.runOnUiThread(() -> callback.onSuccess());
        }
    }

    /**
     * 支付
     */
    public void pay(Activity activity, final String data, int requestCode, int payMode) {
        // requestCode and payMode are only stored on the instance; the PayTask call does not take
        // them.
        this.requestCode = requestCode;
        this.payMode = payMode;
        final Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask aliPay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            String result = aliPay.pay(data, true);
            // messageType starts as failure and only a status equal to resultSuccessCode moves it
            // to success, so a null or unparsable result always ends in onFailure.
            int messageType = codeFailed;
            AlipayResult alipayResult = null;
            try {
                alipayResult = new AlipayResult(result);
            } catch (Exception e) {
                LOG.e(e);
            }
            if (null != alipayResult) {
                alipayResult.getResultStatus();
                alipayResult.getResult();
                if (TextUtils.equals(alipayResult.getResultStatus(), resultSuccessCode)) {
                    messageType = codeSucceeded;
                }
            }
            switch (messageType) {
                case codeSucceeded:
                    notifySuccess(activity);
                    break;
                case codeFailed:
                    String msg = "订单支付失败，请重试";
                    if (alipayResult != null) {
                        // Status "6001" gives the cancel message, "6002" the timeout message, and
                        // any other status keeps the default retry message; e.g. status "4000"
                        // reports code "4000" with 订单支付失败，请重试.
                        switch (alipayResult.getResultStatus()) {
                            case "6001":
                                msg = "支付已取消";
                                break;
                            case "6002":
                                msg = "网络超时请重试";
                                break;
                            default:
                                break;
                        }
                    }
                    // When the result could not be parsed, the error code passed on is the empty
                    // string.
                    notifyFailure(activity, alipayResult != null ? alipayResult.getResultStatus() : "", msg);
                    break;
                default:
                    break;
            }
        };
        // 在子线程中发起支付
        new Thread(payRunnable).start();
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public interface PayCallback {
        void onSuccess();

        void onFailure(String errCode, String errMsg);
    }
}
