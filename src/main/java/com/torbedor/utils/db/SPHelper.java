/*
 * Lazily opens one SharedPreferences file per singleton. The file name comes from spName, which
 * subclasses override. All setters write with apply, so writes are asynchronous.
 */
package com.torbedor.utils.db;

import android.content.SharedPreferences;

import com.torbedor.utils.ContextUtils;

/**
 * The app's main preference store (kept across versions: consent, version marks). SPHelperTemp
 * keeps its own file with the same accessors.
 */
public class SPHelper {
    public static final String SP_NAME = "com.torbedor.iReader.SP";
    /**
     * Created eagerly with the class, so getInstance never returns null.
     */
    private static final SPHelper sInstance = new SPHelper();
    private SharedPreferences mSP;

    public static SPHelper getInstance() {
        return sInstance;
    }

    /**
     * A subclass overrides this to get its own file with the same accessors.
     */
    protected String spName() {
        return SP_NAME;
    }

    /**
     * Opens the store on the current application context (called from the Application).
     */
    public synchronized void init() {
        // The file mode comes from SPHelperTemp, so every preference file is opened the same way.
        mSP = ContextUtils.getContext().getSharedPreferences(spName(), SPHelperTemp.getPreferenceMode());
    }

    private SharedPreferences sp() {
        // The first accessor opens the store if init has not run. init itself is synchronized.
        if (mSP == null) {
            init();
        }
        return mSP;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }
}
