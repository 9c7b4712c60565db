/*
 * One shared instance looks the preferences up again on every call, so it starts working as soon
 * as IdentityInitHelper has an application, with no reset needed. Writes use apply, so they return
 * at once and are saved in the background. A read made right after a write in the same process
 * still sees the new value.
 */
package com.torbedor.iReader.app.identity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The identity module's own preferences (OAID, IMEI, SDK support flags). They live in the context
 * given to IdentityInitHelper.init; before that, reads give the default and writes are dropped.
 */
public class SPHelperIdentity {

    public static final String SP_NAME = "sp_identity";

    /**
     * Created eagerly when the class loads; it holds no state of its own.
     */
    private static final SPHelperIdentity sInstance = new SPHelperIdentity();

    public static SPHelperIdentity getInstance() {
        return sInstance;
    }

    private SharedPreferences sp() {
        Context context = IdentityInitHelper.getApplication();
        // Null before init; every accessor checks for this and falls back to the default value or
        // skips the write.
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences sp = sp();
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences sp = sp();
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }
}
