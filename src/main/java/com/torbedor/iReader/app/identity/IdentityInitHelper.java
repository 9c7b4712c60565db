/*
 * Holds the process-wide identity state that the other identity helpers read: the application
 * context, debug and main-process flags, and a host callback for privacy, network checks and error
 * reporting. init must run before any of them, since MiitMdidCertManager reads getApplication()
 * and getIdentityCallback() without null checks. init stores these values, restores the IMEI, and
 * on API 22 and above also restores the OAID and loads the native library.
 */
package com.torbedor.iReader.app.identity;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.utils.LOG;

/**
 * oaid、imei等标识符获取类
 *
 */
public class IdentityInitHelper {
    public static final String TAG_MSG_REPORT = "Identity-";
    /**
     * All four fields are written only by init; isMainProcess reads true until init runs.
     */
    public static Context sApplication;
    public static boolean isDebug;
    public static boolean isMainProcess = true;
    public static IdentityCallback sIdentityCallback;

    public interface IdentityCallback {
        boolean isAgreePrivacy();

        boolean isAllowNetConnect();

        // 判断网络是否可用
        boolean isNetValid();

        // 上报错误信息
        void captureMessage(String message);

        // 上报异常信息
        void captureException(Throwable throwable);
    }

    public static Context getApplication() {
        return sApplication;
    }

    public static IdentityCallback getIdentityCallback() {
        return sIdentityCallback;
    }

    /**
     * @param application Application
     * @param isDebug     是否debug
     */
    public static void init(@NonNull Application application, boolean isDebug, boolean isMainProcess,
                            @NonNull IdentityCallback identityCallback) {
        // @NonNull is not enforced at runtime, so null arguments are rejected here before any
        // field is written.
        if (application == null || identityCallback == null) {
            throw new IllegalArgumentException(TAG_MSG_REPORT + "参数不能为null!!");
        }
        IdentityInitHelper.sApplication = application;
        IdentityInitHelper.sIdentityCallback = identityCallback;
        IdentityInitHelper.isDebug = isDebug;
        IdentityInitHelper.isMainProcess = isMainProcess;
        IMEIHelper.restoreIMEI();
        // Below API 22 only the IMEI is restored; the OAID restore and the library load are
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            OAIDHelper.restoreOAID();
            loadLibrary();
        }
        LOG.I(TAG_MSG_REPORT, "初始化完成");
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static boolean isMainProcess() {
        return isMainProcess;
    }

    /**
     * 加载动态库
     */
    public static void loadLibrary() {
        // Throwable is caught because a failed native load raises UnsatisfiedLinkError, which is
        // an Error and not an Exception; the failure is reported through sIdentityCallback, so
        // init must already have set it.
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable throwable) {
            sIdentityCallback.captureException(new Exception(TAG_MSG_REPORT + "loadLibrary(msaoaidsec)", throwable));
        }
    }
}
