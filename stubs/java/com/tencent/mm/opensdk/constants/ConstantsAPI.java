/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, an AAR that is not served here):
 * the command types that requests and answers carry.
 */
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final int COMMAND_OPEN_BUSINESS_WEBVIEW = 25;

    private ConstantsAPI() {
    }
}
