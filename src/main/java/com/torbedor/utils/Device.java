package com.torbedor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.identity.oaid.OAIDHelper;

import java.util.Map;

/**
 * Holds the channel id and platform ids. The channel comes from WalleChannelReader, falling back
 * to APPUtil.CUSTOMER_ID when that is empty. init re-reads the channel after DeviceInfor is set up
 * and, under DG config, replaces it with the one saved in SharedPreferences.
 */
public class Device {

    /**
     * Static initialisers run on class load, so this calls getChannel, and thus
     * ContextUtils.getContext, at that moment. APP_UPDATE_VERSION likewise copies
     * APPUtil.INNER_VERSION_CODE once and is not refreshed here.
     */
    public static String CUSTOMER_ID = getChannel(); // 渠道号

    public  static String  APP_UPDATE_VERSION = APPUtil.INNER_VERSION_CODE;//是我们Device自定义的一个字段

    public  static String  PLATFORM_ID                = "501605";

    public static String FREE_PLATFORM_SUFFIX = "69";
    public static String TEENAGERS_PLATFORM_SUFFIX = "65";//青少年平台id

    public static final String ORIGIN_PLATFORM_ID  = "501605";

    public static final String SP_NAME          = "com.torbedor.iReader.dg.SP";
    public static final String KEY_CHANNEL      = "com.torbedor.iReader.channel";

    /**
     * getChannelExtraInfo returns null, so this map is always null.
     */
    public static Map<String, String> sChannelMap = getChannelExtraInfo();

    public static String getP2() {
        return CUSTOMER_ID;
    }

    public static String getP3() {
        return APP_UPDATE_VERSION;
    }

    /**
     * 获取渠道信息
     *
     * @return 渠道信息
     */
    public static String getChannel() {
        String channel = WalleChannelReader.getChannel(ContextUtils.getContext());
        // TextUtils.isEmpty treats both null and an empty string as missing.
        if (TextUtils.isEmpty(channel)) {
            channel = APPUtil.CUSTOMER_ID;
        }
        LOG.E("TAIVEN", "Device # getChannel()   channel:" + channel);
        return channel;
    }

    public static Map<String, String> getChannelExtraInfo() {
        return null;
    }


    public static int getNetType(Context context) {
        return DeviceInfor.getNetTypeImmediately(context);
    }


    public static void init(Context context, OAIDHelper.OAIDUpdater updater) {
        if (context == null)
            return;

        // DeviceInfor is set up before the channel is recomputed. The DG branch then overrides the
        // freshly read value, which becomes the fallback in getSavedChannel.
        DeviceInfor.init(context, updater);

        // DG配置时使用sp中保存的渠道
        CUSTOMER_ID = getChannel();
        if (APPUtil.IS_DG_CONFIG) {
            CUSTOMER_ID = getSavedChannel();
        }
    }

    public static String getSavedChannel() {
        SharedPreferences       sp     = ContextUtils.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // If no channel is stored, the current CUSTOMER_ID is returned.
        return sp.getString(KEY_CHANNEL, CUSTOMER_ID);
    }
}
