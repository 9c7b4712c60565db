/*
 * Opens the H5 cashier for one of three payment flows by building its URL and launching
 * H5PayActivity. payOnly, payBuy and payVIP each add their own query parameters and pass a mode of
 * 0, 1 or 2 to pay. pay registers the caller's listener under a fresh token, builds the URL from
 * the platform host, the mode's path and the parameters, and chooses header and status-bar
 * visibility by mode. That token ties the registered listener to the activity that later reports
 * results.
 */
package com.torbedor.login.fee;

import android.app.Activity;
import android.text.TextUtils;

import com.torbedor.login.open.utils.ZYAuxiliaryUtils;
import com.torbedor.network.URL;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ZYPlatformUtil;

import app.pay.ZYPayListenerRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 收费支付 H5
 */
public class ZYPayUtil {
    public static final String LOG_TAG = "ZYPayUtil";

    public static final String KEY_SHOW_CONTENT_IN_STATUS_BAR = "showContentInStatusBar"; // h5 收银台字段
    public static final String KEY_COLLECTION_ID = "collectionId";         // h5 收银台字段 合集 id
    public static final String KEY_BOOK_ID = "bookId";                     // h5 收银台字段 书籍 id
    public static final String KEY_BOOK_NAME = "bookName";                 // h5 收银台字段 书籍名称
    public static final String KEY_SOURCE = "source";                             // h5 收银台字段 来源
    public static final String KEY_IS_SHOW_TITLE = "isShowTitle";                 // h5 收银台字段 是否展示标题
    public static final String KEY_AUTO_BUY = "autoBuy";                          // h5 收银台字段 自动购买
    public static String host;

    /**
     * Like the other entry points, it writes into the caller's map when one is given, so the
     * caller sees the added keys afterwards.
     */
    public static void payOnly(Activity activity, Map<String, String> parameters, ZYPayListener listener) {
        if (parameters == null) {
            parameters = new LinkedHashMap<>();
        }
        parameters.put(KEY_SOURCE, "mine");
        pay(activity, 0, parameters, listener);
    }

    /**
     * Book name is added only together with a non-empty bookId; autoBuy is always "1" and source
     * always "reading".
     */
    public static void payBuy(Activity activity, String collectionId, String bookId, String bookName, Map<String, String> parameters, ZYPayListener listener) {
        if (parameters == null) {
            parameters = new LinkedHashMap<>();
        }
        if (!TextUtils.isEmpty(collectionId)) {
            parameters.put(KEY_COLLECTION_ID, collectionId);
        }
        if (!TextUtils.isEmpty(bookId)) {
            parameters.put(KEY_BOOK_ID, bookId);
            parameters.put(KEY_BOOK_NAME, bookName);
        }
        parameters.put(KEY_SOURCE, "reading");
        parameters.put(KEY_AUTO_BUY, "1");
        pay(activity, 1, parameters, listener);
    }

    /**
     * An empty source or collectionId is not added, so any value the caller already placed under
     * that key is kept.
     */
    public static void payVIP(Activity activity, String source, String collectionId, Map<String, String> parameters, ZYPayListener listener) {
        if (parameters == null) {
            parameters = new LinkedHashMap<>();
        }
        if (!TextUtils.isEmpty(source)) {
            parameters.put(KEY_SOURCE, source);
        }
        if (!TextUtils.isEmpty(collectionId)) {
            parameters.put(KEY_COLLECTION_ID, collectionId);
        }
        parameters.put(KEY_IS_SHOW_TITLE, "0");
        parameters.put(KEY_SHOW_CONTENT_IN_STATUS_BAR, "1");
        pay(activity, 2, parameters, listener);
    }

    public static void setHost(String host) {
        ZYPayUtil.host = host;
    }

    /**
     * The listener is registered before the activity starts, so results for this token can find
     * it; nothing is registered when no usable activity is found.
     */
    public static void pay(Activity activity, int mode, Map<String, String> parameters, ZYPayListener listener) {
        if (activity == null) {
            activity = ActivityStack.getInstance().getTopActivity();
        }
        if (activity == null || activity.isFinishing()) {
            LOG.E(LOG_TAG, "ZYPayUtil # pay()  (activity == null || activity.isFinishing())");
            return;
        }
        String token = ZYAuxiliaryUtils.createAuthorListenerUUID();

        ZYPayListenerRegistry.putListener(token, listener);

        // Parameters are appended after URL.appendURLParam has run, and app_version is always
        // added last with a leading "&".
        String url = ZYPlatformUtil.getHost() + ZYPlatformUtil.getPayPath(mode);
        url = URL.appendURLParam(url);

        url = appendParams(url, parameters);
        url += ("&app_version=" + APPUtil.VERSION_NAME);
        LOG.E(LOG_TAG, "ZYPayUtil # pay() url: " + url);

        boolean isShowTitle = true;
        boolean isStatusViewVisible = false;
        // Modes 0 and 1 show both the header and the status bar, mode 2 hides both, and any other
        // mode hides the header but shows the status bar.
        switch (mode) {
            case 0:
                isShowTitle = true;
                isStatusViewVisible = true;
                break;
            case 1:
                isShowTitle = true;
                isStatusViewVisible = true;
                break;
            case 2:
                isShowTitle = false;
                isStatusViewVisible = false;
                break;
            default:
                isShowTitle = false;
                isStatusViewVisible = true;
                break;
        }
        if (parameters == null) {
            parameters = new LinkedHashMap<>();
        }
        // Added after the URL is built, so these two reach H5PayActivity only as intent extras,
        // together with every other parameter, and never as query parameters.
        parameters.put("showHeader", String.valueOf(isShowTitle));
        parameters.put("showStatusBar", String.valueOf(isStatusViewVisible));

        LOG.E(LOG_TAG, "支付URL：" + url);
        H5PayActivity.start(activity, token, url, parameters);
    }

    /**
     * A null or empty url, or a null or empty map, returns url unchanged; for example "p?a=1" with
     * {source=mine} becomes "p?a=1&source=mine", and "p" becomes "p?source=mine".
     */
    public static String appendParams(String url, Map<String, String> parameter) {
        if (!TextUtils.isEmpty(url) && parameter != null && parameter.size() != 0) {
            if (url.indexOf('?') >= 0) {
                url += "&" + buildQueryString(parameter);
            } else {
                url += "?" + buildQueryString(parameter);
            }
        }
        return url;
    }

    /**
     * Keys and values are appended as given, with no encoding, and a null value is written as
     * "null". Entries with an empty key are skipped, so {a=1, ""=x, b=2} gives "a=1&b=2". The
     * leading "&" is then removed, and a map with only empty keys gives "".
     */
    public static String buildQueryString(Map<String, String> parameter) {
        if (parameter != null && parameter.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : parameter.entrySet()) {
                if (entry == null || TextUtils.isEmpty(entry.getKey())) {
                    continue;
                }
                sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
            String s = sb.toString();
            return s.startsWith("&") ? s.replaceFirst("&", "") : s;
        } else {
            return "";
        }
    }
}
