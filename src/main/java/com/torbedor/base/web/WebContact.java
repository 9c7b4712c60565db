/*
 * Keys for the extras and arguments that carry the URL, title, header flag and POST body into the
 * web screens, plus the name under which H5Activity exposes its bridge to page JavaScript.
 */
package com.torbedor.base.web;

/**
 * H5 页
 */
public class WebContact {
    public static final String URL = "url";

    public static final String TITLE = "title";
    public static final String SHOW_HEADER = "showHeader";// 是否显示标题栏
    public static final String SHOW_STATUS_BAR = "showStatusBar";// 是否显示状态栏
    /**
     * 请求H5链接时，post传递的参数
     */
    public static final String POST_DATA = "postData";

    public final static String ZHANG_YUE_JS = "TorbeDorJS";

}
