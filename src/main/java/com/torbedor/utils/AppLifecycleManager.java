/*
 * Detects app foreground and background switches by counting activities between onActivityStarted
 * and onActivityStopped. When the count falls to 0, onBackground sends sensor data if privacy was
 * agreed and notifies the callbacks. When it rises back to 1 after a background, onForeground
 * notifies them. The same lifecycle hooks also add created activities to ActivityStack and remove
 * destroyed ones. init must run once with the Application before any of this takes effect.
 */
package com.torbedor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.utils.event.SensorDataManager;

import java.util.LinkedList;

/**
 * 监听应用前后台切换，通过Callback回调通知
 */
public class AppLifecycleManager {

    public static volatile AppLifecycleManager manager;

    /**
     * The method is synchronized as a whole, so the inner double check runs with the lock already
     * held.
     */
    public static synchronized AppLifecycleManager getInstance() {
        if (manager == null) {
            synchronized (AppLifecycleManager.class) {
                if (manager == null) {
                    manager = new AppLifecycleManager();
                }
            }
        }
        return manager;
    }

    public AppLifecycleManager() {
    }

    /**
     * Counts started-but-not-stopped activities, despite its name.
     */
    public int resumeActivityCount = 0;

    public LinkedList<Callback> linkedList = new LinkedList<>();

    private void onBackground() {
        isForeground = false;
        if (NetwarnConfirm.isAgreePrivacyDialog()) {
            SensorDataManager.sendSensorDataNow();
        }
        // Set so that the first start at launch, 0 to 1, does not fire onForeground; only a return
        // after a background does.
        hasOnBackground = true;
        if (linkedList == null || linkedList.size() < 1)
            return;

        // Callbacks run in registration order. register never adds null, so the null skip only
        // guards the list itself.
        for (Callback c : linkedList) {
            if (c == null)
                continue;
            c.onBackground();
        }
    }

    private void onForeground() {
        isForeground = true;

        if (linkedList == null || linkedList.size() < 1)
            return;

        for (Callback c : linkedList) {
            if (c == null)
                continue;
            c.onForeground();
        }
    }

    public boolean isForeground = true;

    public boolean hasOnBackground;

    public boolean isForeground() {
        return isForeground;
    }

    public void register(Callback callback) {
        if (callback != null)
            linkedList.add(callback);
    }

    public void unregister(Callback callback) {
        if (callback != null)
            linkedList.remove(callback);
    }

    public volatile boolean hasInit;

    public void init(Application application) {
        // Repeated calls are no-ops, so only the first Application passed in gets the lifecycle
        // callbacks.
        if (hasInit)
            return;
        hasInit = true;

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                ActivityStack.getInstance().add(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {

                // Example: with A shown, the count is 1. Opening B starts B before A stops, so the
                // count goes 1, 2, 1 and never hits 0, which means no false background event.
                resumeActivityCount++;
                if (resumeActivityCount == 1 && hasOnBackground) {
                    onForeground();
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

                resumeActivityCount--;
                if (resumeActivityCount == 0) {
                    onBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }
        });
    }

    public interface Callback {
        void onForeground();

        void onBackground();
    }

}
