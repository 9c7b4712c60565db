/*
 * Implemented in SdkInitializer and handed to SensorDataManager.initSensorsData, which takes its
 * values from these methods.
 */
package com.torbedor.utils.event;

/**
 * The app's side of the analytics dynamic properties: who is logged in and the device ids, asked
 * for at each tracked event.
 */
public interface SensorDataListener {
    boolean isLoginSuccess();

    String getDeviceId();

    String getUserName();

    String getUserNameNonNull();

    String getOaid();

    String getAndroidId();

    String getApkPackageName();

    String getPKTag();
}
