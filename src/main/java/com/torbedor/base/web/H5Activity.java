/*
 * Opens a URL in the H5 screen. startToH5 first stops login links and links that DyncEnterManager
 * takes over, then finds a live activity and starts H5Activity with the URL, title, header flag
 * and POST body as extras. The activity adds an H5JavascriptAction bridge under
 * WebContact.ZHANG_YUE_JS on top of what its parent registers.
 */
package com.torbedor.base.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.base.APP;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

public class H5Activity extends BaseWebActivity {
    public static final String TAG = "H5Activity";

    /**
     * Same as the full overload with a null POST body.
     */
    public static void startToH5(Activity context, String url, String title, boolean showHeader) {
        startToH5(context, url, title, showHeader, null);
    }

    /**
     * 通用方法
     *
     * @param context    传入activity 方便如果传null后获取
     * @param url        url
     * @param title      标题
     * @param showHeader 是否显示标题栏
     * @param postData   传递以post方式请求h5链接时，传递的参数post字符串
     */
    public static void startToH5(Activity context, String url, String title, boolean showHeader,
                                 String postData) {
        LOG.E(TAG, "startToH5(url) :" + url);
        if (!TextUtils.isEmpty(url) && url.contains("author/login")) {
            // h5调出去登录的，特殊处理下
            ToastUtil.showShort("需要登录");
            return;
        }
        //网页唤起App动态化
        if (DyncEnterManager.startActivityOrFragment(false, APP.getCurrActivity(), url, null, false)) {
            return;
        }
        // A null or finishing caller is swapped for the top activity on the stack; if that is also
        // unusable, the call does nothing.
        if (context == null || context.isFinishing()) {
            context = ActivityStack.getInstance().getTopActivity();
        }
        if (context == null || context.isFinishing()) {
            return;
        }
        final Intent intent = new Intent(context, H5Activity.class);
        intent.putExtra(WebContact.URL, url);
        intent.putExtra(WebContact.TITLE, title);
        intent.putExtra(WebContact.SHOW_HEADER, showHeader);
        intent.putExtra(WebContact.POST_DATA, postData);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface() {
        // super runs first so that parent bridges are kept; the null check covers calls made
        // before the WebView exists.
        super.addJavascriptInterface();
        if (webView != null) {
            webView.addJavascriptInterface(new H5JavascriptAction(), WebContact.ZHANG_YUE_JS);
        }
    }

}
