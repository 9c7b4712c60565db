/*
 * Answers permission questions against the app-wide context from ContextUtils. Below Android M
 * every check reports granted, since runtime permissions and the overlay setting only exist from M
 * on. From M the answer comes from checkSelfPermission or Settings.canDrawOverlays. The string
 * constants are platform permission names for passing to checkPermission.
 */
package com.torbedor.utils.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.torbedor.utils.ContextUtils;

/**
 *  权限相关工具类
 *
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {

    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    // 处理CALENDAR权限，包含READ_CALENDAR 和 WRITE_CALENDAR 权限
    public static final String PERMISSION_READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static final String PERMISSION_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";

    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";

    public static final String PERMISSION_READ_SMS = "android.permission.READ_SMS";

    // 处理STORAGE权限，包含READ_EXTERNAL_STORAGE 和 WRITE_EXTERNAL_STORAGE权限
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";


    /**
     * 是否是M以上系统
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 检查权限，M以下系统或权限为空时视为已授权
     */
    public static boolean checkPermission(String permission) {
        // Below M the system is never asked, so the context is not touched at all.
        if (!isMNC()) {
            return true;
        }
        // Only a non-empty name is sent to checkSelfPermission, and any result other than
        // PERMISSION_GRANTED yields false.
        if (!TextUtils.isEmpty(permission) && ContextUtils.getContext().checkSelfPermission(permission) != (PackageManager.PERMISSION_GRANTED)) {
            return false;
        }
        return true;

    }

    /**
     * 是否具有悬浮窗权限，ContextUtils.getContext() 为空时返回 false
     */
    public static boolean canDrawOverLay() {
        if (!isMNC()) {
            return true;
        }
        // Settings.canDrawOverlays needs a context, so a missing context is treated as no overlay
        // permission.
        if (ContextUtils.getContext() == null) {
            return false;
        }
        if (!Settings.canDrawOverlays(ContextUtils.getContext())) {
            return false;
        }
        return true;
    }


    /**
     * 检查悬浮窗权限，context 为空时返回 false，否则返回 true
     *
     * @param from    当前上下文
     * @param success 未使用
     */
    public static boolean checkPermissionOverLay(Context from, Runnable success, final Runnable failure) {
        if (from == null) {
            return false;
        }
        if (!canDrawOverLay()) {
            // 无悬浮窗权限时不做额外处理
        }
        return true;
    }

}
