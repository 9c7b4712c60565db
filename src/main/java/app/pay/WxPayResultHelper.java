/*
 * Routes a WeChat payment result to the listener registered under the current token: callers
 * register listeners by token and set the static token field, and onPayResult looks that token up
 * and calls the listener on the UI thread. The map and the token are static and shared by the
 * whole process, and nothing here synchronizes them. A result whose token has no listener is only
 * logged.
 */
package app.pay;

import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;

import java.util.HashMap;

public class WxPayResultHelper {
    public static final String TAG = "ZYPayUtil";

    /**
     * Selects which listener onPayResult notifies. It must match the token given to
     * addPayResultListener.
     */
    public static String token = "";

    // 回调监听器
    public static final HashMap<String, OnPayResultListener> listeners = new HashMap<>();

    /**
     * 添加支付完成回调
     */
    public static void addPayResultListener(String token, OnPayResultListener listener) {
        LOG.E(TAG, "WXPayResultHelper # addOnPayResultListener( )   null != onPayResultListener  :  " + (null != listener));
        // A second listener for the same token replaces the first; a null listener is stored as
        // is, so later results for that token reach no one.
        listeners.put(token, listener);
    }

    public static void removePayResultListener(String token) {
        LOG.E(TAG, "WXPayResultHelper # clear( )  token: " + token);
        listeners.remove(token);
    }

    public static void clearAll() {
        LOG.E(TAG, "WXPayResultHelper # clearAll( ) ==================");
        listeners.clear();
    }

    /**
     * 支付完成回调
     *
     * @param succeed 是否支付成功
     * @param code    支付失败原因
     * @param msg     支付失败提示
     */
    public static void onPayResult(boolean succeed, int code, String msg) {
        // The lookup happens on the calling thread before posting, so a listener removed after
        // this line still receives the result.
        OnPayResultListener onPayResultListener = listeners.get(token);
        LOG.E(TAG, "WXPayResultHelper # onPayResult( )   succeed  :  " + succeed + "   code: " + code + "  msg: " + msg);
        // 在主线程中回调
        HandlerUtil.runOnUiThread(() -> {
            LOG.E(TAG, "WXPayResultHelper # onPayResult( )   null != onPayResultListener  :  " + (null != onPayResultListener));
            if (onPayResultListener != null) {
                // code and msg are passed only on failure; a success ignores them.
                if (succeed) {
                    LOG.E(TAG, "WXPayResultHelper # onPayResult( )   onPayResultListener.onPaySucceed()");
                    onPayResultListener.onPaySucceed();
                } else {
                    LOG.E(TAG, "WXPayResultHelper # onPayResult( )   onPayResultListener.onPayFailure()");
                    onPayResultListener.onPayFailure(code, msg);
                }
            }
        });
    }

    public interface OnPayResultListener {
        void onPaySucceed();

        void onPayFailure(int code, String msg);
    }
}
