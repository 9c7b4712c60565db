package com.torbedor.iReader.app;

public class DeviceInfor {
    /**
     * Delegates to com.torbedor.utils.DeviceInfor; nothing is cached in this class.
     */
    public static String getDeviceId() {
        return com.torbedor.utils.DeviceInfor.getDeviceId();
    }
}
