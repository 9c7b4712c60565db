/*
 * Unlike AndroidX, where the fragment manager builds a restored fragment and reports failure as
 * Fragment.InstantiationException, this stub rebuilds it only on the first onAttach and reports
 * failure as a plain RuntimeException.
 */
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Part of the stand-in for the AndroidX fragment library (its AAR is not served here).
 * The framework's android.app.FragmentManager holds one of these for each androidx Fragment and
 * does the real work (attach, container views, lifecycle, back stack, saved state); every
 * lifecycle call is handed on to the androidx Fragment it stands for. When the framework restores
 * it after a process or configuration change, it re-creates that Fragment from the class name
 * kept in its arguments.
 */
public class FrameworkFragment extends android.app.Fragment {
    static final String KEY_CLASS = "androidx.fragment.app:class";
    static final String KEY_ARGS = "androidx.fragment.app:args";

    Fragment owner;
    boolean hostResumed;

    /** Used by the framework when it restores saved fragments. */
    public FrameworkFragment() {
    }

    FrameworkFragment(Fragment owner) {
        this.owner = owner;
        Bundle args = new Bundle();
        args.putString(KEY_CLASS, owner.getClass().getName());
        if (owner.mArguments != null) {
            args.putBundle(KEY_ARGS, owner.mArguments);
        }
        setArguments(args);
    }

    private Fragment owner(Context context) {
        if (owner == null) {
            Bundle args = getArguments();
            String name = args == null ? null : args.getString(KEY_CLASS);
            try {
                owner = (Fragment) Class.forName(name, true, context.getClassLoader()).newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Unable to instantiate fragment " + name, e);
            }
            owner.mArguments = args.getBundle(KEY_ARGS);
            owner.mHost = this;
        }
        return owner;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        owner(context).onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        owner.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        owner.mView = owner.onCreateView(inflater, container, savedInstanceState);
        return owner.mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        owner.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        owner.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        owner.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        hostResumed = true;
        owner.performResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        hostResumed = false;
        owner.performPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        owner.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        owner.onDestroyView();
        owner.mView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        owner.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        owner.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        owner.onHiddenChanged(hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        owner.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        owner.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        owner.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
