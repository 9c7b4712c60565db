/*
 * A static pass-through: the event name and JSON properties go unchanged to
 * SensorDataManager.trackEvent, so callers need not reach that class.
 */
package com.torbedor.utils.event;

import org.json.JSONObject;

/**
 * Event tracking for callers outside the analytics package; the event goes through
 * SensorDataManager (which drops it while the SDK has not been started).
 */
public class SensorEventUtil {

    public static void trackEvent(String eventName, JSONObject properties) {
        SensorDataManager.trackEvent(eventName, properties);
    }
}
