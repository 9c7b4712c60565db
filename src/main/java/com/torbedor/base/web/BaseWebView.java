/*
 * Both constructors call init, so the settings are the same whether the view is created in code or
 * inflated from a layout.
 */
package com.torbedor.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The WebView of the H5 pages. It turns on what the pages need: JavaScript (for the TorbeDorJS
 * and jsBridgeOperator bridges and the javascript: calls into the page) and DOM storage (the
 * pages keep state in localStorage). The hosts switch JavaScript off again before destroy().
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Silences the lint warning about enabling JavaScript, which both bridges and the javascript:
     * calls depend on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
