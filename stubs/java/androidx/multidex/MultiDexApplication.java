package androidx.multidex;

import android.app.Application;

/**
 * Stand-in for androidx.multidex.MultiDexApplication (the AAR is not served here).
 * MultiDex only installs secondary dex files on runtimes older than Android 5; the runtime here
 * (and ART) loads every dex file itself, so this is a plain Application.
 */
public class MultiDexApplication extends Application {
}
