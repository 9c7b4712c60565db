/*
 * Stand-in for Sentry's Android part (io.sentry:sentry-android-core, an AAR that is not served). It
 * hands on to io.sentry:sentry from Maven Central: Sentry.init with SentryAndroidOptions, after the
 * Android defaults (release and dist from the package, an event processor that adds the device, OS
 * and app contexts and an installation id as the user id), then the app's configuration. With the
 * flags set it also watches the main thread for ANRs and records system broadcasts as breadcrumbs.
 */
package io.sentry.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.sentry.Breadcrumb;
import io.sentry.EventProcessor;
import io.sentry.IHub;
import io.sentry.OptionsContainer;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.exception.ExceptionMechanismException;
import io.sentry.protocol.App;
import io.sentry.protocol.Device;
import io.sentry.protocol.Mechanism;
import io.sentry.protocol.OperatingSystem;
import io.sentry.protocol.User;

import java.util.Locale;
import java.util.UUID;

public final class SentryAndroid {

    private static final String TAG = "SentryAndroid";

    private SentryAndroid() {
    }

    /**
     * Unlike Sentry's own SentryAndroid.init, no settings are read from the manifest's meta-data
     * and no activity lifecycle, app lifecycle or NDK integrations are installed; only what the
     * configuration callback sets and the two optional integrations below apply.
     */
    public static void init(Context context, Sentry.OptionsConfiguration<SentryAndroidOptions> configuration) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            Sentry.init(OptionsContainer.create(SentryAndroidOptions.class), options -> {
                options.setSentryClientName("sentry.java.android/" + io.sentry.BuildConfig.VERSION_NAME);
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    options.setRelease(app.getPackageName() + "@" + info.versionName + "+" + info.versionCode);
                    options.setDist(String.valueOf(info.versionCode));
                } catch (Exception e) {
                    Log.w(TAG, "no package info: " + e);
                }
                options.addEventProcessor(new AndroidEventProcessor(app));
                configuration.configure(options);
                if (options.isAnrEnabled()) {
                    options.addIntegration((hub, o) -> watchMainThread(hub, options.getAnrTimeoutIntervalMillis()));
                }
                if (options.isEnableSystemEventBreadcrumbs()) {
                    options.addIntegration((hub, o) -> recordSystemEvents(app, hub));
                }
            }, true);
        } catch (Exception e) {
            Log.e(TAG, "Sentry init failed", e);
        }
    }

    /** Captures an ANR when a tick posted to the main thread has not run within the interval. */
    private static void watchMainThread(IHub hub, long intervalMillis) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread watchdog = new Thread(() -> {
            // A fresh tick is posted every interval even while the last one is still pending, so a
            // main thread blocked for several intervals gives one ANR event per interval; Sentry's
            // watchdog reports once until the main thread runs its tick again, and skips reporting
            // while a debugger is attached.
            while (!Thread.currentThread().isInterrupted()) {
                final boolean[] ran = {false};
                main.post(() -> ran[0] = true);
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    return;
                }
                if (!ran[0]) {
                    Thread mainThread = Looper.getMainLooper().getThread();
                    Throwable anr = new RuntimeException("Application Not Responding for at least " + intervalMillis + " ms.");
                    anr.setStackTrace(mainThread.getStackTrace());
                    Mechanism mechanism = new Mechanism();
                    mechanism.setType("ANR");
                    SentryEvent event = new SentryEvent(new ExceptionMechanismException(mechanism, anr, mainThread, true));
                    event.setLevel(SentryLevel.ERROR);
                    hub.captureEvent(event);
                }
            }
        }, "|ANR-WatchDog|");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    private static void recordSystemEvents(Context app, IHub hub) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Breadcrumb breadcrumb = new Breadcrumb();
                breadcrumb.setType("system");
                breadcrumb.setCategory("device.event");
                breadcrumb.setMessage(intent.getAction());
                breadcrumb.setLevel(SentryLevel.INFO);
                hub.addBreadcrumb(breadcrumb);
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
    }

    static final class AndroidEventProcessor implements EventProcessor {
        private final Context app;

        AndroidEventProcessor(Context app) {
            this.app = app;
        }

        @Override
        public SentryEvent process(SentryEvent event, Object hint) {
            // Only these device fields are filled; Sentry's own Android event processor also adds
            // values such as battery level, memory and screen orientation.
            if (event.getContexts().getDevice() == null) {
                Device device = new Device();
                device.setManufacturer(Build.MANUFACTURER);
                device.setBrand(Build.BRAND);
                device.setModel(Build.MODEL);
                device.setModelId(Build.ID);
                device.setFamily(Build.MODEL == null ? null : Build.MODEL.split(" ")[0]);
                device.setLocale(Locale.getDefault().toString());
                device.setScreenDensity(app.getResources().getDisplayMetrics().density);
                event.getContexts().setDevice(device);
            }
            if (event.getContexts().getOperatingSystem() == null) {
                OperatingSystem os = new OperatingSystem();
                os.setName("Android");
                os.setVersion(Build.VERSION.RELEASE);
                os.setBuild(Build.DISPLAY);
                os.setKernelVersion(System.getProperty("os.version"));
                event.getContexts().setOperatingSystem(os);
            }
            if (event.getContexts().getApp() == null) {
                App appContext = new App();
                appContext.setAppIdentifier(app.getPackageName());
                appContext.setAppName(String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager())));
                try {
                    PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                    appContext.setAppVersion(info.versionName);
                    appContext.setAppBuild(String.valueOf(info.versionCode));
                } catch (Exception ignored) {
                }
                event.getContexts().setApp(appContext);
            }
            User user = event.getUser();
            if (user == null) {
                user = new User();
                event.setUser(user);
            }
            if (user.getId() == null) {
                user.setId(installationId());
            }
            return event;
        }

        private String installationId() {
            SharedPreferences sp = app.getSharedPreferences("io.sentry.android.core", Context.MODE_PRIVATE);
            String id = sp.getString("installation_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("installation_id", id).apply();
            }
            return id;
        }
    }
}
