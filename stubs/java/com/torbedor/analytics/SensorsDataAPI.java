/*
 * Stand-in for the analytics SDK (repackaged as com.torbedor.analytics). Until startWithConfigOptions
 * runs, sharedInstance() answers an instance that records and sends nothing. Once started it builds
 * each event (preset, super, dynamic super and given properties), queues it in memory and posts the
 * queue to the log server (form field data_list = Base64 of the gzipped JSON array, gzip=1) when the
 * queue reaches the bulk size, when the flush interval has passed since the first queued event, or on
 * flush()/flushSync(). A failed post keeps the events for the next send. One instance per application.
 */
package com.torbedor.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.torbedor.analytics.util.SensorsDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SensorsDataAPI extends AbstractSensorsDataAPI {

    private static final String TAG = "SA.SensorsDataAPI";
    private static final String PREFS = "com.torbedor.analytics";
    private static final int AUTO_TRACK_APP_START = 1;
    private static final int AUTO_TRACK_APP_END = 2;

    private static volatile SensorsDataAPI sInstance;
    private static final SensorsDataAPI DISABLED = new SensorsDataAPI(null, null);

    private final Context mContext;
    private final SAConfigOptions mOptions;
    private final JSONObject mSuperProperties = new JSONObject();
    private volatile SensorsDataDynamicSuperProperties mDynamicSuperProperties;
    /**
     * Events wait only in memory, so unsent ones are lost with the process; the real SDK keeps
     * them in a local database across restarts.
     */
    private final LinkedList<String> mQueue = new LinkedList<>();
    private long mQueueBytes;
    private final Object mSendLock = new Object();
    private ScheduledExecutorService mWorker;
    private ScheduledFuture<?> mPendingFlush;
    private String mAnonymousId;
    private volatile String mLoginId;
    private int mStartedActivities;

    private SensorsDataAPI(Context context, SAConfigOptions options) {
        mContext = context;
        mOptions = options;
        if (context == null) {
            return;
        }
        mWorker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "SA.Worker");
            t.setDaemon(true);
            return t;
        });
        SharedPreferences sp = prefs();
        mLoginId = sp.getString("login_id", null);
        String androidId = options.collectAndroidId
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        if (!TextUtils.isEmpty(androidId)) {
            mAnonymousId = androidId;
        } else {
            mAnonymousId = sp.getString("anonymous_id", null);
            if (mAnonymousId == null) {
                mAnonymousId = UUID.randomUUID().toString();
                sp.edit().putString("anonymous_id", mAnonymousId).apply();
            }
        }
    }

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        if (context == null || options == null) {
            return;
        }
        Context app = context.getApplicationContext();
        SensorsDataAPI started;
        synchronized (SensorsDataAPI.class) {
            if (sInstance != null && sInstance.mContext == app) {
                return;
            }
            if (sInstance != null) {
                sInstance.mWorker.shutdownNow();
            }
            started = sInstance = new SensorsDataAPI(app, options);
        }
        started.registerAutoTrack();
        started.log("started, server " + options.serverUrl);
    }

    public static SensorsDataAPI sharedInstance() {
        SensorsDataAPI instance = sInstance;
        return instance != null ? instance : DISABLED;
    }

    public void registerSuperProperties(JSONObject superProperties) {
        if (mOptions == null || superProperties == null) {
            return;
        }
        synchronized (mSuperProperties) {
            merge(mSuperProperties, superProperties);
        }
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties dynamicSuperProperties) {
        if (mOptions == null) {
            return;
        }
        mDynamicSuperProperties = dynamicSuperProperties;
    }

    public void track(String eventName, JSONObject properties) {
        trackEvent("track", eventName, properties, null);
    }

    /** Tracks $AppInstall once per installation. */
    public void trackAppInstall(JSONObject properties) {
        if (mOptions == null) {
            return;
        }
        SharedPreferences sp = prefs();
        if (sp.getBoolean("app_install_tracked", false)) {
            return;
        }
        trackEvent("track", "$AppInstall", properties, null);
        sp.edit().putBoolean("app_install_tracked", true).apply();
    }

    /** Events after this carry the login id as distinct_id; a new id is announced with $SignUp. */
    public void login(String loginId) {
        if (mOptions == null || TextUtils.isEmpty(loginId) || loginId.equals(mLoginId)) {
            return;
        }
        mLoginId = loginId;
        prefs().edit().putString("login_id", loginId).apply();
        trackEvent("track_signup", "$SignUp", null, mAnonymousId);
    }

    /** Sends the queue on the SDK's worker thread. */
    public void flush() {
        if (mOptions == null) {
            return;
        }
        try {
            mWorker.execute(this::send);
        } catch (Exception e) {
            log("flush rejected: " + e);
        }
    }

    /** Sends the queue on the calling thread. */
    public void flushSync() {
        if (mOptions == null) {
            return;
        }
        send();
    }

    /** At app exit the queued events are sent, as nothing of them is kept beyond the process. */
    public void onAppExitClearData() {
        flush();
    }

    /**
     * Event and property names are not checked here, while the real SDK rejects names that are not
     * identifiers or are reserved.
     */
    private void trackEvent(String type, String eventName, JSONObject properties, String originalId) {
        if (mOptions == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            // There are fewer preset properties than the real SDK sends, which adds, for example,
            // $lib_version, $screen_width and $network_type, and there is no top-level lib object.
            JSONObject props = new JSONObject();
            props.put("$lib", "Android");
            props.put("$os", "Android");
            props.put("$os_version", Build.VERSION.RELEASE);
            props.put("$manufacturer", Build.MANUFACTURER);
            props.put("$model", Build.MODEL);
            props.put("$app_version", appVersion());
            props.put("$carrier", SensorsDataUtils.getCarrier(mContext));
            if (mOptions.trackScreenOrientation) {
                int orientation = mContext.getResources().getConfiguration().orientation;
                props.put("$screen_orientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            }
            synchronized (mSuperProperties) {
                merge(props, mSuperProperties);
            }
            SensorsDataDynamicSuperProperties dynamic = mDynamicSuperProperties;
            if (dynamic != null) {
                merge(props, dynamic.getDynamicSuperProperties());
            }
            merge(props, properties);

            JSONObject event = new JSONObject();
            event.put("_track_id", getIncrementId());
            event.put("time", System.currentTimeMillis());
            event.put("type", type);
            event.put("event", eventName);
            String loginId = mLoginId;
            event.put("distinct_id", loginId != null ? loginId : mAnonymousId);
            event.put("anonymous_id", mAnonymousId);
            if (loginId != null) {
                event.put("login_id", loginId);
            }
            if (originalId != null) {
                event.put("original_id", originalId);
            }
            event.put("properties", props);
            enqueue(event.toString());
            log("track " + eventName);
        } catch (Exception e) {
            log("track " + eventName + " failed: " + e);
        }
    }

    private void enqueue(String event) {
        boolean sendNow;
        synchronized (mQueue) {
            mQueue.add(event);
            mQueueBytes += event.length();
            while (mQueueBytes > mOptions.maxCacheSize && mQueue.size() > 1) {
                mQueueBytes -= mQueue.removeFirst().length();
            }
            sendNow = mQueue.size() >= mOptions.flushBulkSize;
            if (!sendNow && (mPendingFlush == null || mPendingFlush.isDone())) {
                try {
                    mPendingFlush = mWorker.schedule(this::send, mOptions.flushInterval, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    log("schedule rejected: " + e);
                }
            }
        }
        if (sendNow) {
            flush();
        }
    }

    private void send() {
        synchronized (mSendLock) {
            List<String> batch;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    return;
                }
                batch = new ArrayList<>(mQueue);
                mQueue.clear();
                mQueueBytes = 0;
            }
            try {
                JSONArray array = new JSONArray();
                for (String e : batch) {
                    array.put(new JSONObject(e));
                }
                int code = post(array.toString());
                if (code / 100 != 2) {
                    throw new Exception("HTTP " + code);
                }
                log("sent " + batch.size() + " events");
            } catch (Exception e) {
                log("send failed, kept " + batch.size() + " events: " + e);
                synchronized (mQueue) {
                    for (int i = batch.size() - 1; i >= 0; i--) {
                        mQueue.addFirst(batch.get(i));
                        mQueueBytes += batch.get(i).length();
                    }
                }
            }
        }
    }

    private int post(String json) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        String data = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        // The body has no crc field, which the real SDK sends alongside gzip and data_list.
        byte[] body = ("gzip=1&data_list=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(mOptions.serverUrl).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int code = conn.getResponseCode();
            InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        } finally {
            conn.disconnect();
        }
    }

    private void registerAutoTrack() {
        // Only bits 1 and 2 are read; the real SDK's bits 4 ($AppClick) and 8 ($AppViewScreen)
        // start nothing here.
        if ((mOptions.autoTrackEventType & (AUTO_TRACK_APP_START | AUTO_TRACK_APP_END)) == 0
                || !(mContext instanceof Application)) {
            return;
        }
        ((Application) mContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // $AppStart carries none of the real SDK's $is_first_time and
                // $resume_from_background properties.
                if (mStartedActivities++ == 0 && (mOptions.autoTrackEventType & AUTO_TRACK_APP_START) != 0) {
                    track("$AppStart", null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // $AppEnd is tracked at once when the last activity stops; the real SDK waits out
                // a session interval, 30 s by default, before tracking it.
                if (mStartedActivities > 0 && --mStartedActivities == 0
                        && (mOptions.autoTrackEventType & AUTO_TRACK_APP_END) != 0) {
                    track("$AppEnd", null);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private String appVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void merge(JSONObject to, JSONObject from) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> it = from.keys(); it.hasNext(); ) {
                String key = it.next();
                to.put(key, from.get(key));
            }
        } catch (Exception e) {
            Log.w(TAG, "merge: " + e);
        }
    }

    private void log(String msg) {
        if (mOptions != null && mOptions.logEnabled) {
            Log.i(TAG, msg);
        }
    }
}
