/*
 * Drives loading of one plugin for LoadPluginFragment. It reads the target route, plugin id and
 * version from the fragment's arguments. It then installs a bundled apk from assets on a worker
 * thread, or asks PluginUpdateManager to check for an update. Download, install and info results
 * arrive as broadcasts through ActionManager, and mReceiver filters them by plugin id and handles
 * them on the fragment's handler. After a successful install the plugin is loaded, the real page
 * is opened through Router with the same arguments, and this screen finishes. The receiver is
 * registered in onActivityCreated and removed in onDestroy.
 */
package com.torbedor.base.load.present;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.torbedor.base.load.LoadPluginFragment;
import com.torbedor.base.mvp.presenter.FragmentPresenter;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.router.api.Router;
import com.torbedor.utils.STR;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.idea.ActionObservable;
import com.torbedor.utils.threadpool.ThreadPool;

import java.io.IOException;

import app.plugin2.InstallablePlugin;
import app.plugin2.PluginLauncher;

import plugin.update.PluginUpdateManager;

public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> {

    public static final String URL = "url";
    public static final String PLUGIN_ID = "pluginId";
    public static final String PLUGIN_VERSION = "pluginVersion";
    public static final String PLUGIN_ACTION_SUCCESS = "actionSuccess";
    /**
     * Equals 1,048,576. Download progress is shown only when the reported totalSize exceeds this.
     */
    public static final int TOTAL_SIZE_PROGRESS = 1 << 20;
    //是否已经重新加载插件页面
    public volatile boolean isReloadPluginFragment;
    public String mUrl;
    public String mPluginId;
    public double mPluginVersion;
    /**
     * Set on the first loadPlugin call and never cleared here, so the onResume call that follows
     * onActivityCreated does nothing.
     */
    public boolean mIsLoaded;
    public boolean mIsFinished;

    public LoadPluginPresenter(LoadPluginFragment view) {
        super(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_plugin_download");
        intentFilter.addAction("action_plugin_install");
        intentFilter.addAction("action_plugin_info");
        // Registration happens before the id check, so a screen closed for lacking an id still
        // holds the receiver until onDestroy removes it.
        ActionManager.registerBroadcastReceiver(mReceiver, intentFilter);
        if (mView.getArguments() != null) {
            mUrl = mView.getArguments().getString(URL);
            mPluginId = mView.getArguments().getString(PLUGIN_ID);
            // Bundle.getDouble yields 0.0 when the version key is absent.
            mPluginVersion = mView.getArguments().getDouble(PLUGIN_VERSION);
        }
        // Without a plugin id the screen closes and nothing is loaded.
        if (STR.isEmpty(mPluginId)) {
            mView.getActivity().finish();
            return;
        }
        loadPlugin();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated calls return at once, because mIsLoaded is already set after the first.
        loadPlugin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionManager.unregisterBroadcastReceiver(mReceiver);
    }

    /**
     * Looks for an exact name match, after trimming, among the top-level asset entries. Returns
     * false when there is no view or activity, or when listing throws.
     */
    private boolean isFileExists(String fileName) {
        if (getView() == null || getView().getActivity() == null) {
            return false;
        }
        AssetManager assetManager = getView().getActivity().getAssets();
        String[] names = null;
        try {
            names = assetManager.list("");
            if (names == null) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(fileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
        }
        return false;
    }

    private void loadPlugin() {
        if (mIsLoaded) {//防止多次安装打开
            return;
        }
        mIsLoaded = true;
        // A plugin bundled in assets as the id plus ".apk" is installed locally; for example, id
        // foo looks for foo.apk.
        boolean isLocal = isFileExists(mPluginId + ".apk");
        if (isLocal) {
            // Installation runs on the thread pool. Nothing follows if the plugin is unknown,
            // already installing, or install returns false.
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final InstallablePlugin plugin = (InstallablePlugin) PluginLauncher.getPlugin(mPluginId);
                    if (plugin != null) {
                        if (!plugin.installing) {
                            if (plugin.install()) {
                                reloadPluginFragment();
                            }
                        }
                    }
                }
            });
        } else {
            // Callers can pass isload as false to skip the update check; the default is true.
            if (mView.getArguments().getBoolean("isload", true)) {
                PluginUpdateManager.getInstance().checkUpdate(mPluginId, mPluginVersion, false);
            }
        }
    }


    /**
     * Called from the error view's retry. Only info and download failures trigger a new update
     * check, so an install failure does nothing here.
     */
    public void downloadPlugin(final String action) {
        if ("action_plugin_info".equalsIgnoreCase(action)
                || "action_plugin_download".equalsIgnoreCase(action)) {
            PluginUpdateManager.getInstance().checkUpdate(mPluginId, mPluginVersion, false);
        }
    }

    /**
     * The lock and the flag together make the load and navigation run at most once, whether they
     * are reached from the worker thread or from an install broadcast.
     */
    private synchronized void reloadPluginFragment() {
        if (isReloadPluginFragment || !isViewAttached()) {
            return;
        }
        isReloadPluginFragment = true;
        // A version equal to MAX_VERSION selects the last-version loader, and any other version
        // uses the regular diff loader.
        if (mPluginVersion == PluginUpdateManager.MAX_VERSION) {
            PluginManager.loadLastVersionDiffPlugin(mPluginId);
        } else {
            PluginManager.loadDiffPlugin(mPluginId);
        }

        // 延迟重新打开目标页面并关闭当前页面
        mView.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    Router.getInstance().build(mUrl).with(mView.getArguments()).navigation(mView.getActivity());
                    mView.getActivity().finish();
                }
            }
        }, 400);
    }

    private void onError(Intent intent) {
        String action = intent.getAction();
        // The activity closes when the info reply reports no plugin, or when install fails, but
        // only if a target route is set. The error view is updated in every case.
        if (("action_plugin_info".equalsIgnoreCase(action) && intent.getBooleanExtra("noPlugin", false)
                || "action_plugin_install".equalsIgnoreCase(action)) && !STR.isEmpty(mUrl)) {
            mView.getActivity().finish();
        }
        mView.onError(action);
    }

    public ActionObservable.ActionReceiver mReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }
            // Broadcasts for other plugins are ignored, and ids are compared case-insensitively.
            if (!intent.getExtras().getString(PLUGIN_ID).equalsIgnoreCase(mPluginId)) {
                return;
            }
            // The result is posted to the front of the handler's queue, so it is handled ahead of
            // other pending UI work.
            mView.getHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (mView == null) {
                        return;
                    }
                    // A missing success extra counts as success.
                    boolean actionSuccess = intent.getBooleanExtra(PLUGIN_ACTION_SUCCESS, true);
                    // 获取插件信息失败 下载失败 安装失败
                    if (!actionSuccess) {
                        onError(intent);
                        return;
                    }
                    //下载进度
                    if ("action_plugin_download".equalsIgnoreCase(intent.getAction())) {
                        if (intent.getExtras() != null) {
                            double downloadProgress = intent.getExtras().getDouble("downloadProgress");
                            int totalSize = intent.getExtras().getInt("totalSize");
                            // Both limits must pass. For example, a totalSize of 2,000,000 with
                            // progress 12.3 shows "12.3%", while progress 0.5 or a totalSize of
                            // 500,000 shows nothing.
                            if (totalSize > TOTAL_SIZE_PROGRESS && downloadProgress > 1) {
                                mView.updateProgress(downloadProgress + "%");
                            }
                        }
                    } else if ("action_plugin_install".equalsIgnoreCase(intent.getAction())) {//安装成功
                        if (!mIsFinished) {
                            reloadPluginFragment();
                        }
                    }
                }
            });
        }
    };

}
