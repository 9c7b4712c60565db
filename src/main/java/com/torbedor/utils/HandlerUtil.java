/*
 * Keeps one shared Handler in a static field and offers posting helpers on it. Set and get are
 * synchronized, so a handler installed on one thread is seen by callers on other threads. Anything
 * posted before setCurrentHandler runs is silently dropped.
 */
package com.torbedor.utils;

import android.os.Handler;
import android.os.Message;

/**
 * Holds the app's main-thread handler (set by the Application) and posts work to it.
 */
public class HandlerUtil {
    private static Handler sCurrentHandler;

    public static synchronized Handler getCurrHandler() {
        return sCurrentHandler;
    }

    public static synchronized void setCurrentHandler(Handler handler) {
        sCurrentHandler = handler;
    }

    /**
     * Queues the runnable on the main handler; dropped when no handler is set or it is null.
     */
    public static void runOnUiThread(Runnable runnable) {
        // The handler is read once into a local, so a concurrent setCurrentHandler cannot swap it
        // between the null check and the post.
        Handler handler = getCurrHandler();
        if (handler != null && runnable != null) {
            handler.post(runnable);
        }
    }

    public static void postDelay(long delayMillis, Runnable runnable) {
        Handler handler = getCurrHandler();
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Messages sent to the app handler: a Runnable carried in obj is run.
     */
    public static void handleMessage(Message msg) {
        // Runs the Runnable on whatever thread delivers the message; messages without one are
        // ignored.
        if (msg != null && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
