/*
 * Unlike AndroidX, setMaxLifecycle takes effect here even if the transaction is never committed.
 */
package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment.app.FragmentTransaction (the AAR is not served here).
 * Each operation is handed on to a framework android.app.FragmentTransaction with the
 * FrameworkFragment that stands for the androidx Fragment. setMaxLifecycle takes a boolean
 * here (resumed allowed or not) instead of AndroidX's Lifecycle.State, and applies at once.
 */
public class FragmentTransaction {
    final android.app.FragmentTransaction mFt;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        mFt = ft;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        mFt.add(fragment.host(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mFt.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mFt.replace(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mFt.remove(fragment.host());
        return this;
    }

    /**
     * With resumed false the fragment goes no further than started (it is paused if it is
     * resumed); with true it follows its host again.
     */
    public FragmentTransaction setMaxLifecycle(Fragment fragment, boolean resumed) {
        fragment.setMaxResumed(resumed);
        return this;
    }

    public int commit() {
        return mFt.commit();
    }

    public int commitAllowingStateLoss() {
        return mFt.commitAllowingStateLoss();
    }

    public void commitNowAllowingStateLoss() {
        mFt.commitNowAllowingStateLoss();
    }
}
