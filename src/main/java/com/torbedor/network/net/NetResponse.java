/*
 * A Serializable response holder: fastjson maps code, body and msg to the JSON keys of the same
 * names, raw has no mapping, and runOnUiThread posts work to NetRequest.uiHandler.
 */
package com.torbedor.network.net;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class NetResponse implements Serializable {

    public static final long serialVersionUID = 1L;

    @com.alibaba.fastjson.annotation.JSONField(name = "code")
    public int code;

    @com.alibaba.fastjson.annotation.JSONField(name = "body")
    @Nullable
    public String body;

    @com.alibaba.fastjson.annotation.JSONField(name = "msg")
    @Nullable
    public String msg;

    public Object raw;

    public final void runOnUiThread(Runnable runnable) {
        NetRequest.uiHandler.post(runnable);
    }
}
