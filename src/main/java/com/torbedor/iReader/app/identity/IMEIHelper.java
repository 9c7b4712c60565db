/*
 * Holds IMEI1 and IMEI2 as volatile statics, so a value written on one thread is seen by readers
 * on other threads; both start empty.
 */
package com.torbedor.iReader.app.identity;

/**
 * The IMEIs of the two SIM slots, kept in memory and in SPHelperIdentity. They are read from the
 * phone (com.torbedor.utils.IMEIUtil.init) only once the phone-state permission is granted;
 * restoreIMEI brings back what an earlier run saved.
 */
public class IMEIHelper {

    public static final String SP_KEY_IMEI1 = "sp_key_imei1";
    public static final String SP_KEY_IMEI2 = "sp_key_imei2";

    public static volatile String IMEI1 = "";
    public static volatile String IMEI2 = "";

    /**
     * Gives "" for a key that was never saved, or when the preferences are not yet available, and
     * overwrites any values already held in memory.
     */
    public static void restoreIMEI() {
        IMEI1 = SPHelperIdentity.getInstance().getString(SP_KEY_IMEI1, "");
        IMEI2 = SPHelperIdentity.getInstance().getString(SP_KEY_IMEI2, "");
    }
}
