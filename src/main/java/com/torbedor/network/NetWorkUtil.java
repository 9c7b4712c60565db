/*
 * Classifies the active Android connection into one of four int codes, starting from
 * ConnectivityManager's active NetworkInfo. The no-argument form uses the application-wide
 * context. isNetworkAvailable builds on the same classification, so any code other than -1 counts
 * as available.
 */
package com.torbedor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.utils.ContextUtils;

/**
 * Network type: -1 none, 3 Wi-Fi, 1 mobile, 0 any other connected network.
 */
public class NetWorkUtil {

    public static final int NET_TYPE_NONE = -1;
    public static final int NET_TYPE_OTHER = 0;
    public static final int NET_TYPE_MOBILE = 1;
    public static final int NET_TYPE_WIFI = 3;

    public static int getNetType() {
        return getNetType(ContextUtils.getContext());
    }

    /**
     * Without a context the type is unknown (0), not "none".
     */
    public static int getNetType(Context context) {
        if (context == null) {
            return NET_TYPE_OTHER;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is also treated as unknown rather than offline, so
        // isNetworkAvailable still returns true.
        if (cm == null) {
            return NET_TYPE_OTHER;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network that is not yet connected counts as none, the same as having no active
        // network.
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        // Only Wi-Fi and mobile get their own codes; Ethernet, VPN and every other connected type
        // fall to 0.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NET_TYPE_MOBILE;
            default:
                return NET_TYPE_OTHER;
        }
    }

    /**
     * True for every code except -1, including the 0 returned when the context or the service is
     * missing.
     */
    public static boolean isNetworkAvailable(Context context) {
        return getNetType(context) != NET_TYPE_NONE;
    }
}
