/*
 * Every instance shares one static context set by init. obtainSP opens the named private
 * preferences file through it, and obtainEditor and doCommit wrap editing and writing.
 */
package com.torbedor.utils.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named key-value stores kept in SharedPreferences files. Subclasses (such as CommonConfig) read
 * and write their own store by name; init(Context) is called once by the Application.
 */
public class KVStorage {
    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context when there is one, so the static field never holds an
        // Activity; calling obtainSP before init finds sContext null and throws.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public SharedPreferences obtainSP(String name) {
        return sContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor obtainEditor(String name) {
        return obtainSP(name).edit();
    }

    /**
     * Writes the editor's changes at once; true when they reached storage.
     */
    public boolean doCommit(SharedPreferences.Editor editor) {
        return editor != null && editor.commit();
    }
}
