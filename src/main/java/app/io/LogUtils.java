/*
 * Forwards errors to the Android error log; debug messages are dropped.
 */
package app.io;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    // 关闭debug输出
    public static void logDebug(String tag, String msg) {

    }
}
