/*
 * Both calls pass the shared context from ContextUtils to
 * MainProcessUtil.MainProcessChecker.INSTANCE, which does the actual check.
 */
package com.torbedor.utils;

public class ProcessUtil {

    public static String getProcessName() {
        return MainProcessUtil.MainProcessChecker.INSTANCE.getProcessName(ContextUtils.getContext());
    }

    public static boolean isMainProcess() {
        return MainProcessUtil.MainProcessChecker.INSTANCE.isMainProcess(ContextUtils.getContext());
    }
}
