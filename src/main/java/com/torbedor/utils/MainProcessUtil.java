/*
 * Finds the current process name and compares it with the package name to decide whether code runs
 * in the app's main process. The lookup lives in the singleton enum MainProcessChecker, which
 * keeps the name in a volatile field so later calls from any thread skip the lookup.
 */
package com.torbedor.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Tells the process this code runs in; the main process carries the package name.
 */
public class MainProcessUtil {

    public enum MainProcessChecker {
        INSTANCE;

        private volatile String processName;

        /**
         * From the framework (API 28+), else the running process list, else /proc/self/cmdline.
         * The first answer is kept for the life of the process.
         */
        public String getProcessName(Context context) {
            String name = processName;
            // Only a non-empty name counts as cached, so a failed lookup that stored "" is retried
            // on the next call.
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
            }
            if (TextUtils.isEmpty(name) && context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
                if (infos != null) {
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        // Finds this process by pid among the running processes; a null list skips
                        // the loop.
                        if (info.pid == Process.myPid()) {
                            name = info.processName;
                            break;
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(name)) {
                try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
                    byte[] buf = new byte[256];
                    // At most 256 bytes are read. cmdline separates its arguments with zero bytes,
                    // and the name is the first one. If read returns -1, len is negative, the loop
                    // does not run and the name becomes "".
                    int len = in.read(buf);
                    int end = 0;
                    while (end < len && buf[end] != 0) {
                        end++;
                    }
                    name = new String(buf, 0, end, StandardCharsets.UTF_8).trim();
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            processName = name;
            return name;
        }

        public boolean isMainProcess(Context context) {
            // A secondary process such as "pkg:remote" does not equal the package name "pkg", so
            // it gives false; a null context also gives false.
            return context != null && TextUtils.equals(context.getPackageName(), getProcessName(context));
        }
    }
}
