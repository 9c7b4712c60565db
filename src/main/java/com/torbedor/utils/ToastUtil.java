/*
 * Shows short toasts from any thread, using the application context from ContextUtils. showShort
 * uses the default position and centerShow centres the toast; a null context or empty text shows
 * nothing.
 */
package com.torbedor.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts on the main thread.
 */
public class ToastUtil {

    public static void showShort(String msg) {
        show(msg, false);
    }

    public static void centerShow(String msg) {
        show(msg, true);
    }

    public static void centerShow(int resId) {
        Context context = ContextUtils.getContext();
        if (context != null) {
            // The resource is resolved here, so a string resource that is empty shows nothing.
            centerShow(context.getString(resId));
        }
    }

    private static void show(final String msg, final boolean center) {
        final Context context = ContextUtils.getContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast shows at once; from other threads it is posted to a handler
        // on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
