/*
 * Holds the platform's fixed app id and builds agreement URLs from the host of the current
 * environment. initConfig swaps the environment at run time, and each later getHost call reads it.
 * Channel and platform ids come from Device.
 */
package com.torbedor.utils;

/**
 * The platform's app identity and its H5 pages (cashier, agreements) per environment.
 */
public class ZYPlatformUtil {

    public static final String APP_ID = "shuangdu_app";

    public static final String HOST_RELEASE = "https://h5.example";
    public static final String HOST_GRAY = "https://gray.h5.example";
    public static final String HOST_SANDBOX = "https://sandbox.h5.example";

    /**
     * Volatile, so a config set on one thread is seen by getHost on any other thread.
     */
    public static volatile ZYConfig sConfig = ZYConfig.RELEASE;

    /**
     * A null config keeps the current one.
     */
    public static void initConfig(ZYConfig config) {
        if (config != null) {
            sConfig = config;
        }
    }

    public static String getAPPId() {
        return APP_ID;
    }

    public static String getChannelId() {
        return Device.CUSTOMER_ID;
    }

    public static String getPlatformId() {
        return Device.PLATFORM_ID;
    }

    public static String getHost() {
        if (sConfig == ZYConfig.GRAY) return HOST_GRAY;
        if (sConfig == ZYConfig.SANDBOX) return HOST_SANDBOX;
        // RELEASE, and any config not matched above, use the release host.
        return HOST_RELEASE;
    }

    /**
     * The cashier page for a pay mode, with its query begun.
     */
    public static String getPayPath(int mode) {
        // Gives a path without a host. The query is already begun, so further parameters must be
        // joined with "&".
        return "/order-pro/sd/cashier.html?mode=" + mode;
    }

    public static String getPrivacy() {
        return getHost() + "/agreement/privacy.html";
    }

    public static String getProtocol() {
        return getHost() + "/agreement/protocol.html";
    }

    public static String getImportantNotice() {
        return getHost() + "/agreement/important-notice.html";
    }
}
