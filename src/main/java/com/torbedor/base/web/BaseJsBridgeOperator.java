/*
 * One method carries every page message, so the implementation tells message kinds apart from the
 * JSON content itself.
 */
package com.torbedor.base.web;

/**
 * The object the H5 pages reach as window.jsBridgeOperator. A page hands its message over as a
 * JSON string; the implementation marks messageFromWeb with @JavascriptInterface.
 */
public interface BaseJsBridgeOperator {

    void messageFromWeb(String json);
}
