/*
 * Shows one web page in a BaseWebView under an optional header, a status-bar spacer and a progress
 * bar. onCreate reads the URL, title, header flag and optional POST body from the Intent, wires up
 * the view clients, then loads the page by GET or POST. InterruptClient and ZYWebChromeClient pass
 * page events back into the activity: progress, title changes, and load success or failure, which
 * htmlLoadSuccess tracks. That flag is set true before each load, cleared by a legacy load error,
 * and read on page finish to show content or a retry view. Empty public hooks let subclasses react
 * to page start, URL changes, URL overrides, load start and finishing.
 */
package com.torbedor.base.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbedor.base.ActivityBase;
import com.torbedor.base.R;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.ui.web.WebProgress;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ScreenUtils;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.statusbar.StatusBarUtil;

public class BaseWebActivity extends ActivityBase implements View.OnClickListener {

    public static final String TAG = "BaseWebActivity";

    public LinearLayout webRoot;
    public RelativeLayout webContainer;
    public BaseWebView webView;
    public View header;
    public TextView headerTitle;
    public WebProgress webProgress;
    public View imgFinish;
    public View statusBar;

    /**
     * Filled from the launching Intent in initData; they stay null, and showHeader false, when the
     * Intent or an extra is absent.
     */
    public String originUrl;
    public String titleFromIntent;
    public String mPostData;
    public boolean showHeader;

    /**
     * Latest title and URL seen by onReceivedTitle; the title falls back to the WebView's own
     * title when the callback gives an empty one.
     */
    public String receivedUrlTitle;
    public String receivedUrl;
    public boolean needFinishActivity = false;

    /**
     * reloadHtml and reloadAfterError set this true, and only the legacy onReceivedError clears
     * it; onPageFinished and back() read it to decide between success and failure paths.
     */
    public boolean htmlLoadSuccess = false;
    public boolean isReceivedTitle = false;
    /**
     * When true, needGoBack ignores WebView history, so the back key leaves the activity at once.
     */
    public boolean finishFast = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needFinishActivity = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        StatusBarUtil.setStatusBarMode(this,true);

        // Order matters: views must exist before initViews uses headerTitle and webView, initData
        // must fill titleFromIntent before initViews shows it, and the clients are attached before
        // reloadHtml starts the first load so its callbacks arrive.
        findViews();
        initData();
        initViews();

        setWebViewAttr();
        addJavascriptInterface();
        //  首次加载页面
        reloadHtml();

        showHeader(showHeader);
    }

    private void findViews() {
        // Sizes the placeholder to the status bar height so the content starts below it.
        statusBar = findViewById(R.id.web_status_bar_place);
        ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
        layoutParams.height = ScreenUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(layoutParams);

        webRoot = findViewById(R.id.root);
        webContainer = findViewById(R.id.web_container);

        webView = findViewById(R.id.web_view);
        header = findViewById(R.id.header);
        headerTitle = findViewById(R.id.header_title);
        // The close button is found inside the header, and its clicks reach onClick, which sends
        // them through onBackPressed.
        imgFinish = header.findViewById(R.id.header_left_btn);
        imgFinish.setOnClickListener(this);

        webProgress = findViewById(R.id.base_web_progress);
        webProgress.setColor("#FFEB90", "#FFEB90");
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            originUrl = intent.getStringExtra(WebContact.URL);
            titleFromIntent = intent.getStringExtra(WebContact.TITLE);
            // With no SHOW_HEADER extra the header stays hidden.
            showHeader = intent.getBooleanExtra(WebContact.SHOW_HEADER, false);
            mPostData = intent.getStringExtra(WebContact.POST_DATA);
        }
    }

    /**
     * 标题接收成功
     *
     * @param title
     */
    private void receivedTitle(final String title) {
        // Posts the text change to the UI thread, and a null headerTitle is skipped.
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (headerTitle != null) {
                    headerTitle.setText(title);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewAttr() {
        // The two clients route page events back into this activity's methods and hooks.
        webView.setWebChromeClient(new ZYWebChromeClient());
        webView.setWebViewClient(new InterruptClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not download anything itself: the URL goes out as an
                // ACTION_VIEW intent, and if no app can open it nothing happens.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens the link: the page stays as it is.
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {// 屏蔽WebView长按后的的系统辅助菜单
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    public void back() {
        // After a successful load, back is handed to the page by calling its WX_GO_BACK JavaScript
        // function. After a failed load there is no page to ask, so the activity closes.
        if (htmlLoadSuccess) {// 能加载成功 判断是否需要调web的back
            webView.loadUrl("javascript:WX_GO_BACK()");
        } else {// 加载失败 直接finish当前web界面
            finish();
        }
    }

    public class InterruptClient extends WebViewClient {
        private InterruptClient() {
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            LOG.E(TAG, "onPageStarted() : " + url);
            BaseWebActivity.this.onPageStarted(webView, url);
            showWebProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // If no legacy load error arrived since the load began, the content is shown;
            // otherwise the retry view appears, and its retry calls reloadHtml.
            if (htmlLoadSuccess) {
                setUILoadSuccess();
            } else {
                setUILoadFailed();
            }
            hideWebProgress();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Closes the activity when its renderer is gone. The try keeps a failure in finish()
            // from escaping the callback, and true tells the system the loss is handled, so the
            // app process is not killed.
            try {
                finish();
            } catch (Exception e) {
                LOG.E(TAG, e.getMessage());
            }
            return true;
        }


        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only the int-code onReceivedError below clears htmlLoadSuccess; this override and
            // onReceivedHttpError just defer to the base client.
            super.onReceivedError(view, request, error);
        }

        @SuppressLint("NewApi")
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load as failed, so onPageFinished shows the retry view and back() finishes
            // instead of calling the page.
            htmlLoadSuccess = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
            LOG.E(TAG, "shouldOverrideUrlLoading() : " + url);
            // The hook runs for every URL before any check. A URL containing author/login is
            // blocked with a short notice; otherwise DyncEnterManager may open it as a native
            // screen. Returning true in either case stops the WebView loading it, so
            // ".../author/login?x=1" shows the toast and the page stays put.
            BaseWebActivity.this.shouldOverrideUrlLoading(webView, url);
            if (!TextUtils.isEmpty(url) && url.contains("author/login")) {
                ToastUtil.showShort("需要登录");
                return true;
            }
            if (DyncEnterManager.startActivityOrFragment(false, BaseWebActivity.this, url, null, false))
                return true;
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the request on any certificate error, so such a page never loads.
            handler.cancel();
        }
    }

    public class ZYWebChromeClient extends WebChromeClient {
        private ZYWebChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Forwards progress, 0 to 100, to the bar.
            setWebProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert text appears in a native dialog with one button. The key listener swallows
            // every key, back included, and setCancelable(false) ignores outside touches.
            // result.confirm() is called at once, so the script goes on without waiting for the
            // button.
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message).setPositiveButton("确定", null);
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            isReceivedTitle = true;
            // Before Android M, a title containing 404, 500 or Error counts as not received; for
            // example "500 Internal Server Error" on API 22 leaves isReceivedTitle false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    isReceivedTitle = false;
                }
            }
            receivedUrlTitle = title;
            if (TextUtils.isEmpty(title) && null != view) {
                receivedUrlTitle = view.getTitle();
            }
            if (null != view) {
                receivedUrl = view.getUrl();
                onURLLoadChangeCallback(receivedUrl);
            }
            // The header shows the callback's title, not the fallback kept in receivedUrlTitle.
            receivedTitle(title);
        }
    }


    public void initViews() {
        if (headerTitle != null) {
            headerTitle.setText(titleFromIntent);
        }
        // Page scripts reach this object as jsBridgeOperator; an empty message returns at once.
        webView.addJavascriptInterface(new BaseJsBridgeOperator() {
            @JavascriptInterface
            @Override
            public void messageFromWeb(String json) {
                if (TextUtils.isEmpty(json)) {
                    return;
                }
            }
        }, "jsBridgeOperator");
        // Remote debugging of page contents is on only when the FLAG_DEBUGGABLE bit is set in the
        // application flags.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        initStateView(webView, R.layout.sh_stateview_loading_progress);
    }

    /**
     * Empty hook called from onCreate after initViews and before the first load; subclasses can
     * override it to register more bridges.
     */
    @JavascriptInterface
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface() {
    }

    public void reloadAfterError() {
        // Resets the flags like reloadHtml but reloads whatever the WebView currently holds rather
        // than originUrl.
        htmlLoadSuccess = true;
        isReceivedTitle = false;
        setUILoading();
        webView.reload();
    }

    public void reloadHtml() {
        // Each attempt starts with htmlLoadSuccess true and isReceivedTitle false, so it is not
        // judged by the errors of the one before.
        htmlLoadSuccess = true;
        isReceivedTitle = false;
        setUILoading();
        // A non-empty POST body is sent as its bytes in the platform default charset; a null or
        // empty body means a plain GET of originUrl.
        if (TextUtils.isEmpty(mPostData)) {
            webView.loadUrl(originUrl);
        } else {
            webView.postUrl(originUrl, mPostData.getBytes());
        }
    }

    public boolean needGoBack() {
        if (finishFast) {
            return false;
        }
        return webView.canGoBack();
    }

    /**
     * Empty hooks: onURLLoadChangeCallback gets the URL after each title, activityFinishCallBack
     * runs first in finish(), and setUILoading runs at the start of each load.
     */
    public void onURLLoadChangeCallback(String url) {
    }

    public void activityFinishCallBack() {
    }

    public void setUILoading() {
    }

    public void setUILoadFailed() {
        showStateViewRetry();
    }

    public void setUILoadSuccess() {
        showStateViewContent();
    }

    public void setWebProgress(int newProgress) {
        if (webProgress != null) {
            webProgress.setProgress(newProgress);
        }
    }

    public void showWebProgress() {
        if (webProgress != null) {
            webProgress.show();
        }
        // Besides the bar, the state view switches to loading on every page start.
        showStateViewLoading();
    }

    public void hideWebProgress() {
        if (webProgress != null) {
            webProgress.hide();
        }
    }

    public void showHeader(boolean show) {
        if (header == null) {
            return;
        }
        header.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void finish() {
        // Runs before super.finish() on every path that calls finish, including back() and
        // renderer loss.
        activityFinishCallBack();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first; only with no history, or with finishFast set,
        // does the activity handle it.
        if (needGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void stateViewOnRetryClick() {
        reloadHtml();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    public void onPageStarted(WebView webView, String url) {
    }

    public void shouldOverrideUrlLoading(final WebView webView, String url) {
    }

    @Override
    public void onDestroy() {
        // Detaches from the parent first, then stops loading, turns off JavaScript, clears history
        // and child views, and destroys last, since a destroyed WebView may not be used;
        // super.onDestroy runs after.
        if (webView != null) {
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
}
