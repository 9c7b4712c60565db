/*
 * Sets up the analytics SDK and wraps its calls for event tracking, login, flushing and app exit.
 * initSensorsData runs first: it creates a session id, builds the config from the debug flag and
 * privacy consent, starts the SDK and registers static and dynamic global properties. The SDK
 * reads the dynamic properties from the SensorDataListener each time it asks for them, and they
 * include the shared session id. That id lives in a static volatile field, is built lazily by
 * getSessionId and is cleared by onAppExit, so the next read makes a new one.
 */
package com.torbedor.utils.event;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.analytics.AbstractSensorsDataAPI;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.analytics.util.SensorsDataUtils;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.IMEIUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.SHA256;
import com.torbedor.utils.ZYPlatformUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SensorsData相关业务处理类
 */
public class SensorDataManager {

    public static String URL_LOG_V2 = "https://logv2.example";
    public static final String PROJECT = "shuangdu_app";
    public static final String SA_SERVER_END = "/log-agent/sensorlog";
    /**
     * This is computed once at class initialization, so later assignments to URL_LOG_V2 do not
     * change it.
     */
    public static final String SA_SERVER_URL = APPUtil.IS_DEBUG ? "https://log.debug.example" + SA_SERVER_END :
            SensorDataManager.URL_LOG_V2 + SA_SERVER_END;

    public static Bundle currentPageInfo = new Bundle();

    /**
     * Every event shares this id through the dynamic properties. It is volatile so the
     * double-checked read in getSessionId sees a value that another thread wrote.
     */
    public static volatile String sessionId = null;
    public static final Object sessionIdBlockObject = new Object();

    /**
     * Replaces any current id unconditionally. The normal result is the SHA-256 of a random UUID
     * joined with the current millis.
     */
    public static void createSessionId(){
        try {
            sessionId = SHA256.getSHA256(UUID.randomUUID().toString()+System.currentTimeMillis());
        } catch (Exception e) {
            // If hashing throws, the unhashed UUID plus millis is used instead, so a failed hash
            // still yields an id.
            sessionId = UUID.randomUUID().toString()+System.currentTimeMillis();
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once an id exists. The inner check
     * stops two threads that both saw it empty from each creating a different id.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (sessionIdBlockObject) {
                if (TextUtils.isEmpty(sessionId)) {
                    createSessionId();
                }
            }
        }
        return sessionId;
    }

    /**
     * Fills a missing key with an empty string and keeps any value the caller already set. Throws
     * whatever JSONObject.put throws.
     */
    public static void addFromPageInfo(JSONObject properties, String fromPageKey) throws Exception {
        if (!properties.has(fromPageKey)) {
            properties.put(fromPageKey, "");
        }
    }

    public static void initSensorsData(Application application, final SensorDataListener listener) {
        // Resets the session id on every init, discarding one that getSessionId may already have
        // built.
        createSessionId();
        SAConfigOptions options = new SAConfigOptions(SA_SERVER_URL);

        // 32 * 1024 * 1024 is 33554432 bytes, a 32 MiB cache cap. The two consent flags are read
        // only here, so agreeing to the privacy dialog later takes effect only on the next init.
        options.setAutoTrackEventType(3)
                .enableLog(APPUtil.IS_DEBUG)//开启SDK打印日志
                .enableJavaScriptBridge(false)
                .setFlushBulkSize(20)
                .setFlushInterval(6000)
                .setMaxCacheSize(32 * 1024 * 1024L)
                .enableCollectAndroidId(NetwarnConfirm.isAgreePrivacyDialog())
                .enableTrackScreenOrientation(NetwarnConfirm.isAgreePrivacyDialog())//这两项只有agree用户模式下才能用
        ;
        SensorsDataAPI.startWithConfigOptions(application, options);
        // Runs after the SDK is started, because registration goes through sharedInstance.
        registerPublicParams(listener);
    }

    /**
     * SA注册全局属性
     */
    public static void registerPublicParams(final SensorDataListener listener) {
        // These static properties are set once. A JSONException here is logged, and the dynamic
        // registration below still runs.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$project", PROJECT);
            properties.put("version_code", APPUtil.VERSION_CODE);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            LOG.e(e);
        }

        // 初始化动态公用属性
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                // Evaluated on each call, so login state, user name and session id reflect their
                // current values, for example a new session id after onAppExit.
                try {
                    SensorsDataUtils.getCarrier(ContextUtils.getContext());

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("$os", "Android");
                    jsonObject.put("channel_id", ZYPlatformUtil.getChannelId());
                    jsonObject.put("is_login", listener.isLoginSuccess());
                    jsonObject.put("device_id", listener.getDeviceId());
                    jsonObject.put("app_platform", ZYPlatformUtil.getPlatformId());
                    jsonObject.put("$project", PROJECT);
                    jsonObject.put("inner_version", APPUtil.INNER_VERSION_CODE);

                    // Prefers getUserName. If it is empty, getUserNameNonNull is used when it is
                    // non-empty, and if both are empty zy_login_id is left out. With "" and
                    // "guest" the key becomes "guest".
                    if (TextUtils.isEmpty(listener.getUserName())) {
                        if (!TextUtils.isEmpty(listener.getUserNameNonNull()))
                            jsonObject.put("zy_login_id", listener.getUserNameNonNull());
                    } else {
                        jsonObject.put("zy_login_id", listener.getUserName());
                    }

                    jsonObject.put("ing", "other");
                    jsonObject.put("oaid", listener.getOaid());
                    jsonObject.put("android_id", listener.getAndroidId());
                    jsonObject.put("$app_id", listener.getApkPackageName());
                    jsonObject.put("app_id", listener.getApkPackageName());
                    jsonObject.put("brand", Build.BRAND);
                    jsonObject.put("session_id", getSessionId());
                    jsonObject.put("imei",IMEIUtil.getIMEI1());
                    jsonObject.put("imei_v2",IMEIUtil.getIMEI2());
                    jsonObject.put("package_tag",listener.getPKTag());
                    return jsonObject;
                } catch (Exception e) {
                    LOG.e(e);

                }
                // Reached only when a put or listener call throws. The partly built object is
                // dropped and null is returned instead.
                return null;
            }
        });


    }

    public static long getIncrementId() {
        // Stays -1 to mark a failed read, since any exception from the SDK counter is caught.
        long incrementId = -1;
        try {
            incrementId  = AbstractSensorsDataAPI.getIncrementId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return incrementId;
    }
    public static final String TRACK_POP_CLICK = "click_Float";
    public static final String TRACK_POP_EXPOSE = "popup_Float";
    public static final String TRACK_TAB_CLICK = "click_Tab";
    public static final String TRACK_SEARCHICON_CLICK = "click_Search";

    public static String getProject(){
        return PROJECT;
    }

    /**
     * Returns silently when the name is empty or the properties are null. The six page keys are
     * added as empty strings where absent, which changes the caller's object. If any step throws,
     * the event is not sent.
     */
    public static void trackEvent(String eventName, JSONObject jsonObject) {
        if (TextUtils.isEmpty(eventName) || jsonObject == null) {
            return;
        }

        try {
            addFromPageInfo(jsonObject, "page_key");
            addFromPageInfo(jsonObject, "page");
            addFromPageInfo(jsonObject, "page_type");
            addFromPageInfo(jsonObject, "from_page_key");
            addFromPageInfo(jsonObject, "from_page");
            addFromPageInfo(jsonObject, "from_page_type");
            SensorsDataAPI.sharedInstance().track(eventName, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackAppInstall() {
        try {
            SensorsDataAPI.sharedInstance().trackAppInstall(null);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Ignores empty or null names, so this method never passes an empty id to login.
     */
    public static void setLoginId(String userName) {
        if (TextUtils.isEmpty(userName)){
            return;
        }
        SensorsDataAPI.sharedInstance().login(userName);

    }
    public static void sendSensorDataNowSync() {
        SensorsDataAPI.sharedInstance().flushSync();
    }
    public static void sendSensorDataNow() {
        SensorsDataAPI.sharedInstance().flush();
    }
    public static void onAppExit(){
            // Clearing the id makes the next getSessionId call create a fresh one, so the next app
            // run gets a new session.
            sessionId = null;
            SensorsDataAPI.sharedInstance().onAppExitClearData();
    }
}
