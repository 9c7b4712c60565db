/*
 * Same accessors as SPHelper, but backed by a separate preference file chosen through spName.
 */
package com.torbedor.utils.db;

import android.content.Context;

/**
 * Preferences for run-time state (tabs, page records, delivery, certificates).
 */
public class SPHelperTemp extends SPHelper {
    public static final String SP_NAME = "com.torbedor.iReader.SP.temp";
    /**
     * Its own singleton, so it never shares mSP with SPHelper's instance.
     */
    private static final SPHelperTemp sInstance = new SPHelperTemp();

    /**
     * The mode every preference file of the app is opened with.
     */
    public static int getPreferenceMode() {
        // Private mode: only this app can read the files.
        return Context.MODE_PRIVATE;
    }

    public static SPHelperTemp getInstance() {
        return sInstance;
    }

    @Override
    protected String spName() {
        return SP_NAME;
    }
}
