/*
 * Declares the calls page JavaScript makes into H5JavascriptAction: two that return JSON strings,
 * and do_command, which takes a JSON command.
 */
package com.torbedor.base.web;

import android.webkit.JavascriptInterface;

public interface IJavascriptAction {

    @JavascriptInterface
    String getSensorsData();

    /**
     * 通用字段获取
     */
    @JavascriptInterface
    String zyOriginPageInfo();

    @JavascriptInterface
    void do_command(String json);

}
