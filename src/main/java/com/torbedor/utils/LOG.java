/*
 * Thin wrapper over android.util.Log with a default tag. sDebug starts false, so verbose, debug
 * and info output stays off until init(true), while the E and e forms ignore the flag.
 */
package com.torbedor.utils;

import android.util.Log;

/**
 * App log. Debug, info and verbose lines are written only after init(true); errors always.
 */
public class LOG {
    private static final String TAG = "iReader";
    private static boolean sDebug;

    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void V(String tag, String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into "null" rather than handing null to Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void D(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        D(TAG, msg);
    }

    public static void I(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        E(TAG, msg);
    }

    public static void e(Throwable tr) {
        // Passing tr keeps the stack trace in the log; a null throwable logs the text "null".
        Log.e(TAG, tr == null ? "null" : String.valueOf(tr.getMessage()), tr);
    }
}
