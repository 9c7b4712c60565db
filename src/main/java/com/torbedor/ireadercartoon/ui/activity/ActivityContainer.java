/*
 * onCreate builds a FrameLayout root in code and creates the target fragment from the intent,
 * finishing at once when it cannot. Otherwise the fragment fills the root. createFragment
 * instantiates the named class through its no-argument constructor. All intent extras become the
 * fragment's arguments, including KEY_TARGET_CLASS itself. ActivityContainerImmersion overrides
 * onCreate to adjust the window before calling this one.
 */
package com.torbedor.ireadercartoon.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.torbedor.base.ActivityBase;
import com.torbedor.ireadercartoon.R;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

/**
 * Shows one fragment page full size. Started by PluginLauncher (DyncEnterManager and Router) with
 * the fragment's class name in KEY_TARGET_CLASS; the other extras become the fragment's arguments.
 */
public class ActivityContainer extends ActivityBase {

    public static final String KEY_TARGET_CLASS = "targetClass";

    public Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.activity_container_root);
        setContentView(root);
        mFragment = createFragment(getIntent());
        // A missing or unloadable class finishes the activity instead of showing an empty page.
        if (mFragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_container_root, mFragment).commit();
    }

    /**
     * The class is loaded through the application's class loader, which reaches the loaded plugins.
     */
    public Fragment createFragment(Intent intent) {
        String className = intent.getStringExtra(KEY_TARGET_CLASS);
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor. A class that is not an
            // androidx Fragment fails the cast, and that failure is caught below.
            Fragment fragment = (Fragment) ContextUtils.getContext().getClassLoader().loadClass(className).newInstance();
            fragment.setArguments(intent.getExtras());
            return fragment;
        } catch (Throwable e) {
            LOG.e(e);
        }
        return null;
    }
}
