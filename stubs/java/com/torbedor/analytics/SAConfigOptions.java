/*
 * Stand-in for the analytics SDK (repackaged as com.torbedor.analytics): the start options.
 * Holds the log server URL and the settings SensorDataManager chains; SensorsDataAPI reads them.
 */
package com.torbedor.analytics;

public class SAConfigOptions {

    final String serverUrl;
    int autoTrackEventType;
    boolean logEnabled;
    boolean javaScriptBridgeEnabled;
    int flushBulkSize = 100;
    int flushInterval = 15000;
    long maxCacheSize = 32 * 1024 * 1024L;
    boolean collectAndroidId;
    boolean trackScreenOrientation;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** Bit 1: $AppStart, bit 2: $AppEnd. */
    public SAConfigOptions setAutoTrackEventType(int autoTrackEventType) {
        this.autoTrackEventType = autoTrackEventType;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        this.javaScriptBridgeEnabled = enable;
        return this;
    }

    /** Queued events that trigger a send at once. */
    public SAConfigOptions setFlushBulkSize(int flushBulkSize) {
        // Kept down to 1; the real SDK keeps at least 50.
        this.flushBulkSize = Math.max(1, flushBulkSize);
        return this;
    }

    /** Milliseconds after a queued event before the queue is sent. */
    public SAConfigOptions setFlushInterval(int flushInterval) {
        // Kept down to 0; the real SDK keeps at least 5000 ms.
        this.flushInterval = Math.max(0, flushInterval);
        return this;
    }

    /** Upper bound of the queue in bytes of event JSON; the oldest events are dropped beyond it. */
    public SAConfigOptions setMaxCacheSize(long maxCacheSize) {
        // Unbounded here; the real SDK keeps at least 16 MB.
        this.maxCacheSize = maxCacheSize;
        return this;
    }

    public SAConfigOptions enableCollectAndroidId(boolean enable) {
        this.collectAndroidId = enable;
        return this;
    }

    public SAConfigOptions enableTrackScreenOrientation(boolean enable) {
        this.trackScreenOrientation = enable;
        return this;
    }
}
