/*
 * Stand-in for Sentry's Android part (io.sentry:sentry-android-core, an AAR that is not served): the
 * Android options on top of io.sentry:sentry's SentryOptions. SentryAndroid acts on the two flags.
 */
package io.sentry.android.core;

import io.sentry.SentryOptions;

public final class SentryAndroidOptions extends SentryOptions {

    private boolean anrEnabled = true;
    private long anrTimeoutIntervalMillis = 5000;
    private boolean enableSystemEventBreadcrumbs = true;

    public boolean isAnrEnabled() {
        return anrEnabled;
    }

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }

    /**
     * Package-private here, with no setter; Sentry's class makes this getter public and has
     * setAnrTimeoutIntervalMillis.
     */
    long getAnrTimeoutIntervalMillis() {
        return anrTimeoutIntervalMillis;
    }

    public boolean isEnableSystemEventBreadcrumbs() {
        return enableSystemEventBreadcrumbs;
    }

    public void setEnableSystemEventBreadcrumbs(boolean enableSystemEventBreadcrumbs) {
        this.enableSystemEventBreadcrumbs = enableSystemEventBreadcrumbs;
    }
}
