/*
 * Fills the identity module's IMEI fields from TelephonyManager and saves each value through
 * SPHelperIdentity. init needs the app context and does nothing until READ_PHONE_STATE is granted,
 * so it can be called again after the grant. The getters return whatever IMEIHelper holds at that
 * moment.
 */
package com.torbedor.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.identity.IMEIHelper;
import com.torbedor.iReader.app.identity.SPHelperIdentity;
import com.torbedor.utils.permission.PermissionUtils;

/**
 * IMEIs of SIM slots 1 and 2. init() reads them from the phone once the phone-state permission is
 * granted (the system refuses them to apps on Android 10+, then what was saved stays); the values
 * are held by the identity module (IMEIHelper).
 */
public class IMEIUtil {

    public static void init() {
        Context context = ContextUtils.getContext();
        // Without a context or the permission, nothing is read and the held values stay unchanged.
        if (context == null || !PermissionUtils.checkPermission(PermissionUtils.PERMISSION_READ_PHONE_STATE)) {
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        String imei1 = readImei(tm, 0);
        String imei2 = readImei(tm, 1);
        // Only non-empty readings overwrite, so a refused or null slot keeps its earlier value
        // instead of erasing it.
        if (!TextUtils.isEmpty(imei1)) {
            IMEIHelper.IMEI1 = imei1;
            SPHelperIdentity.getInstance().setString(IMEIHelper.SP_KEY_IMEI1, imei1);
        }
        if (!TextUtils.isEmpty(imei2)) {
            IMEIHelper.IMEI2 = imei2;
            SPHelperIdentity.getInstance().setString(IMEIHelper.SP_KEY_IMEI2, imei2);
        }
    }

    private static String readImei(TelephonyManager tm, int slot) {
        try {
            // Uses getImei(slot) from API 26 and getDeviceId(slot) before that.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(slot) : tm.getDeviceId(slot);
        } catch (Throwable e) {
            LOG.E("IMEIUtil", "slot " + slot + ": " + e);
            return null;
        }
    }

    public static String getIMEI1() {
        return IMEIHelper.IMEI1;
    }

    public static String getIMEI2() {
        return IMEIHelper.IMEI2;
    }
}
