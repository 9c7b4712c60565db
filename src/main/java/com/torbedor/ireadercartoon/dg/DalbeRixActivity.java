/*
 * start() packs the page id into the intent, and onCreate reads it back. It then either inflates
 * the plugin list layout or builds a FrameLayout in code that holds a DalbeRixFragment. Any value
 * other than PAGE_PLUGINS_INFO, including a missing extra, shows the settings page. The fragment's
 * plugins button starts this activity again with PAGE_PLUGINS_INFO, so the two pages run as
 * separate activity instances on the back stack.
 */
package com.torbedor.ireadercartoon.dg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.base.ActivityBase;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.ireadercartoon.R;
import com.torbedor.ireadercartoon.dg.adapter.PluginsInfoAdapter;
import com.torbedor.plugin.plugin.PluginManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Debug screens: the environment settings (DalbeRixFragment) or the list of the installed
 * plugins' manifests (PluginsInfoAdapter), by the page it is started with.
 */
public class DalbeRixActivity extends ActivityBase {

    public static final String KEY_PAGE = "page";
    public static final int PAGE_DALBERIX = 0;
    public static final int PAGE_PLUGINS_INFO = 1;

    public static void startDalbeRix(Activity activity) {
        start(activity, PAGE_DALBERIX);
    }

    public static void startPluginsInfo(Activity activity) {
        start(activity, PAGE_PLUGINS_INFO);
    }

    private static void start(Activity activity, int page) {
        Intent intent = new Intent(activity, DalbeRixActivity.class);
        intent.putExtra(KEY_PAGE, page);
        activity.startActivity(intent);
    }

    public DalbeRixFragment mFragment;
    public PluginsInfoAdapter mPluginsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra(KEY_PAGE, PAGE_DALBERIX) == PAGE_PLUGINS_INFO) {
            showPluginsInfo();
        } else {
            FrameLayout root = new FrameLayout(this);
            // The container gets the id that the fragment transaction below replaces into, so it
            // must be set before replace is called.
            root.setId(R.id.dalberix_container);
            setContentView(root);
            // A new fragment is created on every run of onCreate.
            mFragment = new DalbeRixFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.dalberix_container, mFragment).commit();
        }
    }

    private void showPluginsInfo() {
        setContentView(R.layout.activity_plugins_info_debug);
        // Ordered by plugin id, so the list reads the same on each visit.
        Map<String, Plug_Manifest> installed = new TreeMap<>(PluginManager.getInstalledPlugin());
        // The list holds the manifests in key order, and the adapter works from this copy rather
        // than from the installed map.
        List<Plug_Manifest> plugins = new ArrayList<>(installed.values());
        // The empty hint is visible only when no plugin is installed; otherwise it is GONE.
        findViewById(R.id.plugins_info_empty).setVisibility(plugins.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView list = findViewById(R.id.plugins_info_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mPluginsAdapter = new PluginsInfoAdapter(this, plugins, null);
        list.setAdapter(mPluginsAdapter);
    }
}
