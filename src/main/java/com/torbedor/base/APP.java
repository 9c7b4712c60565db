/*
 * Holds process-wide static state for the app: the application context, a current Handler for
 * posting work, and flags such as whether the cold-start event was reported. Helpers read
 * resources through the stored context or through ContextUtils. They reach the top activity
 * through ActivityStack to start screens. launchInitAppEvent sets the analytics login id and
 * tracks an init_app event tagged cold or hot, and sends the cold one at most once per process.
 */
package com.torbedor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;

import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.event.SensorDataManager;

import org.json.JSONObject;

public class APP {
    public static final String TAG = "APP";
    public static Handler mCurrentHandler;
    public static Context context;
    public static boolean isInMultiWindowMode;//是否为分屏模式
    public static volatile boolean mCalledOnCreate;
    public static boolean mHasReportColdStart;//是否已经上报冷启动埋点

    /*** 上报 init_app 埋点，冷启动只上报一次 ***/
    public static void launchInitAppEvent(String userId, boolean isColdStartEvent) {
        // A second cold-start call is logged and dropped, while hot-start calls always pass this
        // check and are tracked each time.
        if (isColdStartEvent && mHasReportColdStart) {
            LOG.E("APP", "launchInitAppEvent()  ----------- 要多报 ----------");
            return;
        }
        // The flag is set before the event is built and sent, so any later cold call returns
        // early.
        if (isColdStartEvent) {
            mHasReportColdStart = true;
        }
        LOG.E("APP", "launchInitAppEvent() " + isColdStartEvent, new Throwable());
        SensorDataManager.setLoginId(userId);
        JSONObject property = new JSONObject();
        try {
            if (isColdStartEvent) {
                property.put("start_type", "cold");
            } else {
                property.put("start_type", "hot");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorDataManager.trackEvent("init_app", property);
    }

    public static String getString(int resId) {
        // Before setContext has been called this returns an empty string instead of throwing.
        if (context == null) {
            return "";
        }
        return context.getResources().getString(resId);
    }

    public static Resources getResources() {
        return ContextUtils.getContext().getResources();
    }

    public static Context getAppContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    public static synchronized Handler getCurrHandler() {
        return mCurrentHandler;
    }

    public static void setCurrentHandler(Handler baseHandler) {
        mCurrentHandler = baseHandler;
    }

    public static void runOnUiThread(Runnable runnable) {
        // When no handler has been set the runnable is dropped. Post always queues, so the
        // runnable never runs synchronously, even when already on the handler's thread.
        if (mCurrentHandler != null && runnable != null) {
            //不做主线程判断，直接调用Handler.post排队执行
            mCurrentHandler.post(runnable);
        }
    }

    public static Activity getCurrActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    public static void startActivity(Intent intent){
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        // With no activity on the stack the intent is silently dropped.
        if (topActivity != null) {
            topActivity.startActivity(intent);
        }
    }
}
