/*
 * Hosts an H5 page inside a fragment: arguments read in onCreate choose the URL, title, header
 * visibility and an optional POST body, and onCreateView builds the view once, adds a BaseWebView,
 * wires its clients and starts the load. The load result lives in htmlLoadSuccess. reloadHtml or
 * reloadAfterError sets it to true before loading, the int-code onReceivedError clears it, and
 * onPageFinished reads it to show the content or the retry state. Back presses walk the WebView
 * history unless finishFast is set, and otherwise finish the host activity. Subclasses hook in
 * through addJavascriptInterface, onURLLoadChangeCallback and the setUI methods.
 */
package com.torbedor.base.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.base.FragmentBase;
import com.torbedor.base.R;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.ui.web.WebProgress;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

/**
 * H5页面fragment
 *
 */
public class BaseWebFragment extends FragmentBase implements View.OnClickListener {
    public static final String TAG = "BaseWebFragment";

    /**
     * UI
     */
    public ViewGroup mRootView; // 容器View
    public View header; // 标题栏
    public TextView headerTitle; // 标题栏的标题
    public View imgFinish; // 返回按钮
    public RelativeLayout webRoot; // 根容器
    public RelativeLayout webContainer; // webView容器,H5加载区
    public BaseWebView webView; // H5加载区
    public WebProgress webProgress; // 进度条
    /**
     * 外部传参
     */
    public String originUrl; // 加载的H5链接
    public String titleFromIntent; // 顶部标题
    public boolean showHeader; // 是否显示标题栏
    public String mPostData; // 请求H5链接时，post传递的参数
    /**
     * 内部变量
     */
    public boolean needFinishActivity = false; // 是否需要结束当前界面
    /**
     * When true, needGoBack returns false, so back closes the activity even when the WebView has
     * history.
     */
    public boolean finishFast = false; // 回退时是否直接结束界面
    /**
     * Set by onReceivedTitle and reset by each reload; below Android M an error-looking title
     * leaves it false.
     */
    public boolean isReceivedTitle = false;
    public boolean htmlLoadSuccess = false; // 是否请求H5成功
    public String receivedUrlTitle; // Title名称
    public String receivedUrl; // 当前加载的链接，onReceivedTitle回调中获取

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once; without them every field keeps its default, so originUrl stays
        // null and showHeader false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            originUrl = arguments.getString(WebContact.URL);
            titleFromIntent = arguments.getString(WebContact.TITLE);
            showHeader = arguments.getBoolean(WebContact.SHOW_HEADER, false);
            mPostData = arguments.getString(WebContact.POST_DATA);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.layout_web_fragment, container, false);
        } else {
            // A view made again (back from the back stack) reuses the cached one with its WebView.
            return mRootView;
        }
        webRoot = mRootView.findViewById(R.id.lwf_root);
        webContainer = mRootView.findViewById(R.id.lwf_web_container);
        header = mRootView.findViewById(R.id.lwf_header);
        headerTitle = mRootView.findViewById(R.id.header_title);
        imgFinish = header.findViewById(R.id.header_left_btn);
        imgFinish.setOnClickListener(this);
        webProgress = mRootView.findViewById(R.id.lwf_web_progress);
        webProgress.setColor("#FFEB90", "#FFEB90");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView is built in code and put at index 0 of the container, so any views the
        // layout already holds there draw above it.
        webView = new BaseWebView(mRootView.getContext());
        webContainer.addView(webView, 0, layoutParams);
        // Order matters: initViews needs webView and mRootView, and the clients and bridges are in
        // place before reloadHtml starts the load, so the first page's callbacks and scripts
        // already reach them.
        initViews();
        setWebViewAttr();
        addJavascriptInterface();
        reloadHtml();
        showHeader(showHeader);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The localStorage script runs while JavaScript is still on; the view is then detached
        // from its parent before stopLoading and destroy, since destroy expects a WebView no
        // longer in the view tree.
        if (webView != null) {
            webView.loadUrl("javascript:localStorage.clear()");
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Does nothing when the fragment is detached or the activity is already finishing, so repeated
     * calls are harmless.
     */
    private void finish() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's back button is handled, and it takes the same path as a back step in
        // history.
        if (v.getId() == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    /**
     * 初始化UI
     */
    public void initViews() {
        if (headerTitle != null) {
            headerTitle.setText(titleFromIntent);
        }
        webView.addJavascriptInterface(new BaseJsBridgeOperator() {
            @Override
            @JavascriptInterface
            public void messageFromWeb(String msg) {
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
            }
        }, "jsBridgeOperator");
        // Remote debugging of page content is on only for debuggable builds; the setting is
        // static, so it covers every WebView in the process.
        WebView.setWebContentsDebuggingEnabled((mRootView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        initStateView(webView, R.layout.sh_stateview_loading_progress);
    }

    private void onBackPressed() {
        if (needGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * 是否需要在WebView内回退
     */
    public boolean needGoBack() {
        if (finishFast) {
            return false;
        }
        return webView.canGoBack();
    }

    /**
     * 返回：H5加载成功时交由页面处理，否则结束界面
     */
    public void back() {
        // When the page loaded, the back decision is handed to the page's own WX_GO_BACK function;
        // otherwise the activity closes directly.
        if (htmlLoadSuccess) {
            webView.loadUrl("javascript:WX_GO_BACK()");
        } else {
            finish();
        }
    }

    /**
     * 设置WebView 及WebViewClient
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewAttr() {
        webView.setWebChromeClient(new ZYWebChromeClient());
        webView.setWebViewClient(new InterruptClient());
        // Downloads are not fetched in the app; the URL goes to whatever app handles ACTION_VIEW
        // for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens the link: the page stays as it is.
                }
            }
        });
        // Returning true consumes every long click, so the WebView's default long-press handling
        // does not start.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * *************************************************************
     * --------------------WebViewClient 回调------------------------
     * *************************************************************
     */
    public class InterruptClient extends WebViewClient {
        private InterruptClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checked before the activity lookup, so login links are blocked with a toast even
            // when the fragment is detached.
            if (!TextUtils.isEmpty(url) && url.contains("author/login")) {
                // h5调出去登录的，特殊处理下
                ToastUtil.showShort("需要登录");
                return true;
            }
            // A detached fragment lets the WebView load the URL itself, since returning false
            // means no override.
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return false;
            }
            //网页唤起App动态化
            if (DyncEnterManager.startActivityOrFragment(false, activity, url, null, false)) {
                return true;
            }
            // The default returns false, so any other URL loads in this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only the int-code onReceivedError clears the flag, so HTTP error responses still end
            // here as a success.
            if (htmlLoadSuccess) {
                setUILoadSuccess();
            } else {
                setUILoadFailed();
            }
            hideWebProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // showWebProgress also switches the state view to loading, on every page start
            // including later navigations.
            super.onPageStarted(view, url, favicon);
            showWebProgress();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // The platform's default forwards main-frame failures to the int-code overload below,
            // which records them.
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag stays false until reloadHtml or reloadAfterError sets it again;
            // onPageFinished then shows the retry view.
            htmlLoadSuccess = false;
        }


        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时取消加载
            handler.cancel();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // 渲染进程退出时关闭页面
            try {
                // Wrapped so that a failure while closing is logged instead of being thrown back
                // into the WebView callback.
                finish();
            } catch (Exception e) {
                LOG.E(TAG, e.getMessage());
            }
            // Handled: only this page closes, the app process lives on.
            return true;
        }
    }

    public class ZYWebChromeClient extends WebChromeClient {
        private ZYWebChromeClient() {
        }

        /**
         * The dialog shows the message, but result.confirm() is called at once, so the page script
         * goes on without waiting for the button; key presses are swallowed, so only the button
         * closes it.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton("确定", null);
            //屏蔽按键事件
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            //禁止响应按back键的事件
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            setWebProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            isReceivedTitle = true;
            // Only below Android M, a title containing 404, 500 or Error marks the title as not
            // received; for example, "Error 500" leaves isReceivedTitle false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    isReceivedTitle = false;
                }
            }
            receivedUrlTitle = title;
            // 如果title为空,使用WebView的title
            if (TextUtils.isEmpty(receivedUrlTitle) && view != null) {
                receivedUrlTitle = view.getTitle();
            }
            // receivedUrl is the WebView's current URL, which can differ from originUrl after
            // redirects or navigation, and each received title fires the callback again.
            if (view != null) {
                receivedUrl = view.getUrl();
                onURLLoadChangeCallback(receivedUrl);
            }
        }

    }

    /**
     * Hook for subclasses, called with the current URL each time a title arrives, so it can fire
     * more than once per page.
     */
    public void onURLLoadChangeCallback(String url) {
    }

    public void activityFinishCallBack() {
    }

    /**
     * The flag is set to true before loading so that an error during this load can clear it; an
     * empty mPostData means a GET, otherwise the string's bytes in the platform charset, UTF-8 on
     * Android, are POSTed.
     */
    public void reloadHtml() {
        htmlLoadSuccess = true;
        isReceivedTitle = false;
        setUILoading();
        if (TextUtils.isEmpty(mPostData)) {
            webView.loadUrl(originUrl);
        } else {
            webView.postUrl(originUrl, mPostData.getBytes());
        }
    }

    /**
     * Reloads the WebView's current page rather than originUrl, so a page reached by navigation is
     * the one retried.
     */
    public void reloadAfterError() {
        htmlLoadSuccess = true;
        isReceivedTitle = false;
        setUILoading();
        webView.reload();
    }

    /**
     * The state view's retry starts over from originUrl, unlike reloadAfterError.
     */
    @Override
    public void stateViewOnRetryClick() {// 错误重试
        reloadHtml();
    }

    public void setUILoading() {
    }

    public void setUILoadFailed() {
        showStateViewRetry();
    }

    public void setUILoadSuccess() {
        showStateViewContent();
    }


    public void showWebProgress() {
        if (webProgress != null) {
            webProgress.show();
        }
        showStateViewLoading();
    }

    public void setWebProgress(int newProgress) {
        if (webProgress != null) {
            webProgress.setProgress(newProgress);
        }
    }

    public void hideWebProgress() {
        if (webProgress != null) {
            webProgress.hide();
        }
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface() {
        // 用于子类扩展
    }

    /**
     * Before onCreateView the header is null and the call does nothing.
     */
    public void showHeader(boolean showHeader) {
        if (header == null) {
            return;
        }
        header.setVisibility(showHeader ? View.VISIBLE : View.GONE);
    }

    /**
     * Null until onCreateView has run.
     */
    public WebView getWebView() {
        return webView;
    }
}
