/*
 * Unlike AndroidX, the lifecycle callbacks here have empty bodies and no check that an override
 * called super, so a missing super call goes unnoticed.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.fragment.app.Fragment (the AAR is not served here).
 * A Fragment is shown through a FrameworkFragment that the framework's android.app.FragmentManager
 * holds and drives; this class receives its lifecycle calls and answers the members the app calls.
 * Like AndroidX, a Fragment may be held back from RESUMED (FragmentTransaction.setMaxLifecycle),
 * which is how ViewPager2 resumes only the page on screen.
 */
public class Fragment {
    FrameworkFragment mHost;
    Bundle mArguments;
    View mView;
    boolean mResumed;
    boolean mMaxResumed = true;

    public Fragment() {
    }

    FrameworkFragment host() {
        if (mHost == null) {
            mHost = new FrameworkFragment(this);
        }
        return mHost;
    }

    static Fragment of(android.app.Fragment fragment) {
        return fragment instanceof FrameworkFragment ? ((FrameworkFragment) fragment).owner : null;
    }

    void performResume() {
        if (!mResumed && mMaxResumed && mHost != null && mHost.hostResumed) {
            mResumed = true;
            onResume();
        }
    }

    void performPause() {
        if (mResumed) {
            mResumed = false;
            onPause();
        }
    }

    void setMaxResumed(boolean resumed) {
        mMaxResumed = resumed;
        if (resumed) {
            performResume();
        } else {
            performPause();
        }
    }

    /**
     * AndroidX throws once the fragment is added and its state saved; this stub always accepts and
     * also writes the bundle into the host's arguments.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
        if (mHost != null && mHost.getArguments() != null) {
            mHost.getArguments().putBundle(FrameworkFragment.KEY_ARGS, args);
        }
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        Activity activity = mHost == null ? null : mHost.getActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    public Context getContext() {
        return mHost == null ? null : mHost.getContext();
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mHost != null && mHost.isAdded();
    }

    public final FragmentManager getParentFragmentManager() {
        android.app.FragmentManager fm = mHost == null ? null : mHost.getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        }
        return new FragmentManager(fm);
    }

    public void startActivity(Intent intent) {
        host().startActivity(intent);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
