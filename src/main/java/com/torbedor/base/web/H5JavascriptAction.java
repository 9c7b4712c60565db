/*
 * Methods here are exposed to page JavaScript as @JavascriptInterface calls, so they run on a
 * WebView bridge thread, not the UI thread. The sensor calls return JSON strings built by
 * H5SensorUtil, do_alert shows a toast, and do_command parses a JSON command and posts any UI work
 * to the main thread.
 */
package com.torbedor.base.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class H5JavascriptAction implements IJavascriptAction {

    @JavascriptInterface
    public void do_alert(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtil.showShort(msg);
    }


    @Override
    @JavascriptInterface
    public String getSensorsData() {
        return H5SensorUtil.getSensorsData();
    }

    @Override
    @JavascriptInterface
    public String zyOriginPageInfo() {
        return H5SensorUtil.zyOriginPageInfo();
    }

    @Override
    @JavascriptInterface
    public void do_command(final String json) {
        try {
            // Expects an object with a string Action, e.g. {"Action":"op_finish"}; a non-object
            // value fails the cast and a missing Action throws, and both are caught and logged, so
            // the page sees no error.
            JSONObject jsonContent = (JSONObject) new JSONTokener(json).nextValue();
            final String actionName = jsonContent.getString("Action");
            // The action name is read here but handled on the UI thread, where finishing an
            // activity must happen; names other than op_finish are ignored.
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("op_finish".equals(actionName)) {
                        // The top activity on the stack is finished, whichever activity hosts this
                        // page.
                        if (ActivityStack.getInstance().getTopActivity() != null) {
                            ActivityStack.getInstance().getTopActivity().finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            LOG.e(e);
        }
    }

}
