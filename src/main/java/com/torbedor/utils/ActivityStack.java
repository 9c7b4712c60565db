/*
 * Tracks live activities in one synchronized list owned by a single shared instance. add and
 * remove are called as activities come and go, getTopActivity and findActivity read from the
 * newest end, and exitApp empties the list before closing everything.
 */
package com.torbedor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities in creation order (kept by AppLifecycleManager); the last is on top.
 */
public class ActivityStack {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ActivityStack sInstance = new ActivityStack();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return sInstance;
    }

    public synchronized void add(Activity activity) {
        // Null and an activity already present are ignored, so each appears once, at the position
        // of its first add.
        if (activity != null && !mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public synchronized void remove(Activity activity) {
        mActivities.remove(activity);
    }

    public synchronized Activity getTopActivity() {
        // Unlike findActivity, this does not skip an activity that is finishing.
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /**
     * The newest live activity of exactly that class, or null.
     */
    public synchronized <T extends Activity> T findActivity(Class<T> clazz) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            // Only an exact class matches; subclasses do not, and activities that are finishing
            // are skipped.
            if (activity.getClass() == clazz && !activity.isFinishing()) {
                return clazz.cast(activity);
            }
        }
        return null;
    }

    /**
     * Finishes every activity, top first, then ends the process.
     */
    public void exitApp() {
        List<Activity> activities;
        synchronized (this) {
            // The list is copied and cleared under the lock, and finish runs outside it. remove
            // calls caused by finishing then find nothing, and they cannot change the list being
            // walked.
            activities = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // finish only schedules closing, so later lifecycle callbacks may not run before the
        // process ends.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
