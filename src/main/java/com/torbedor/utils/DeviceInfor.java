/*
 * Caches device ids and one query string in static fields. init reads ANDROID_ID, derives the
 * device id from it, rebuilds the URL parameters so they carry that id, and starts the OAID
 * lookup. Getters return the cached ids, never null. The other methods query the system on each
 * call: the SIM operator through the stored Application, the network type through NetWorkUtil, the
 * model string from Build, and the wlan0 hardware address.
 */
package com.torbedor.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.network.NetWorkUtil;

import java.net.NetworkInterface;

/**
 * Device identity and the common URL parameters. The ids are read in init(), which runs after the
 * privacy consent; before it they are "".
 */
public class DeviceInfor {

    /**
     * Read once, when the class loads.
     */
    public static String mAndroidVersion = Build.VERSION.RELEASE;

    /**
     * volatile, so other threads see the values written by init.
     */
    private static volatile String sAndroidId = "";
    private static volatile String sDeviceId = "";
    /**
     * null until first built, which getURLParam uses to build it lazily.
     */
    private static volatile String sURLParam;

    public static void init(Context context, OAIDHelper.OAIDUpdater updater) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sAndroidId = androidId == null ? "" : androidId;
        // The device id is derived only when an android id exists: the MD5 of android id,
        // manufacturer and model joined with no separator. Otherwise it stays "".
        sDeviceId = sAndroidId.isEmpty() ? "" : MD5.getMD5(sAndroidId + Build.MANUFACTURER + Build.MODEL);
        // Runs after the ids are set, so p7 carries the new device id.
        resetURL(context);
        OAIDHelper.initOAID(updater);
    }

    public static String getAndroidId() {
        return sAndroidId;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    public static String getOaid() {
        String oaid = OAIDHelper.getOAID();
        // A null OAID, which includes any read before the lookup sets one, comes back as "".
        return oaid == null ? "" : oaid;
    }

    /**
     * The SIM operator code (MCC+MNC), "" without a SIM.
     */
    public static String getSimType() {
        Context context = ContextUtils.getContext();
        // Handles a call made before ContextUtils.init, when there is no Application yet.
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static int getNetAndApnType(Context context) {
        return NetWorkUtil.getNetType(context);
    }

    public static int getNetTypeImmediately(Context context) {
        return NetWorkUtil.getNetType(context);
    }

    public static String getDeviceInfo() {
        // For example, manufacturer X, model Y and SDK 33 give "X_Y_33".
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT;
    }

    public static String getLocalMacAddress() {
        try {
            // Only the wlan0 interface is read; if it is missing or reports no address, the result
            // is "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Two upper-case hex digits per byte, separated by colons; bytes 0x0A and 0xFF
                // give "0A:FF".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds the common URL parameters again (after the channel or the ids change).
     */
    public static void resetURL(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("p1=").append(ZYUrlParamUtil.getP1());
        sb.append("&p2=").append(ZYPlatformUtil.getChannelId());
        sb.append("&p3=").append(Device.APP_UPDATE_VERSION);
        sb.append("&p4=").append(ZYPlatformUtil.getPlatformId());
        sb.append("&p7=").append(sDeviceId);
        // Model and Android version are URI-encoded because they may contain spaces or other
        // reserved characters. The other values are appended as they are.
        sb.append("&p16=").append(android.net.Uri.encode(Build.MODEL));
        // The network type is fixed when this string is built and changes only on the next
        // resetURL.
        sb.append("&p21=").append(NetWorkUtil.getNetType(context));
        sb.append("&p22=").append(android.net.Uri.encode(mAndroidVersion));
        sb.append("&p25=").append(APPUtil.VERSION_CODE);
        sURLParam = sb.toString();
    }

    /**
     * The parameters URL.appendURLParam adds, built on first use.
     */
    public static String getURLParam() {
        if (sURLParam == null) {
            // A lazy build that runs before init caches p7 as ""; the id appears only after init
            // calls resetURL again. This build relies on ContextUtils.init having run first.
            resetURL(ContextUtils.getContext());
        }
        return sURLParam;
    }
}
