/*
 * Each call returns a new wrapper, unlike AndroidX's single manager.
 */
package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment.app.FragmentActivity (the AAR is not served here).
 * An Activity whose support fragment manager hands on to the framework's own
 * android.app.FragmentManager, which attaches, shows, saves and restores the fragments.
 */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
