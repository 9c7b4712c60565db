/*
 * Unlike AndroidX, only beginTransaction and findFragmentByTag exist here.
 */
package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment.app.FragmentManager (the AAR is not served here).
 * A thin view of the framework's android.app.FragmentManager, which does the work; it answers
 * with the androidx Fragments that the framework's fragments stand for.
 */
public class FragmentManager {
    final android.app.FragmentManager mFm;

    FragmentManager(android.app.FragmentManager fm) {
        mFm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mFm.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(mFm.findFragmentByTag(tag));
    }
}
