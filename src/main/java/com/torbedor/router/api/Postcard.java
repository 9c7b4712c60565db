/*
 * Carries one navigation request from building to launch. The four-argument constructor sets the
 * kind of target; the five-argument one records a plugin id and RouterInitCallback for paths whose
 * plugin is not loaded yet. Callers chain the with* methods to fill extras, then call navigation,
 * which chooses how to launch and reports the outcome to the RouterCallback. A found class is
 * looked up again in Router's routeMap or routeFragmentMap by the URI string, so that string must
 * be the key the router registered.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.plugin.plugin.dync.DyncEnterManager;

import plugin.update.PluginLauncher;

/**
 * One trip built by Router.build: the path, the class found for it (null when none) and the extras
 * to hand over. navigation starts it.
 */
public class Postcard {

    public Uri uri;
    public String className;
    /**
     * 1 Activity, 2 Fragment (opened in the fragment container activity), -1 no class.
     */
    public int type = -1;
    public RouterCallback callback;
    public RouterInitCallback routerInitCallback;
    public String pluginId;
    public Bundle extras = new Bundle();

    public Postcard(Uri uri, String className, RouterCallback callback, int type) {
        this.uri = uri;
        this.className = className;
        this.callback = callback;
        this.type = type;
    }

    /**
     * type is left at its default of -1 here, and navigation passes it to PluginLauncher
     * unchanged.
     */
    public Postcard(Uri uri, String className, RouterCallback callback, RouterInitCallback routerInitCallback, String pluginId) {
        this.uri = uri;
        this.className = className;
        this.callback = callback;
        this.routerInitCallback = routerInitCallback;
        this.pluginId = pluginId;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    public Postcard withDouble(String key, double value) {
        extras.putDouble(key, value);
        return this;
    }

    /**
     * A null bundle is ignored, and keys already in extras are overwritten by the bundle's values.
     */
    public Postcard with(Bundle bundle) {
        if (bundle != null) {
            extras.putAll(bundle);
        }
        return this;
    }

    /**
     * A found class starts as an activity, or as a fragment in the container activity. A
     * "/plugin/<id>/..." path whose plugin has no route table goes to the RouterInitCallback and is
     * built again once the plugin is loaded. Any other path with a scheme (plugin://, page://,
     * http(s)://) goes to DyncEnterManager.
     */
    public boolean navigation(Activity activity) {
        // This one string is the lookup key in the route maps and also the path handed to plugins
        // and DyncEnterManager.
        String path = uri.toString();
        if (TextUtils.isEmpty(className)) {
            boolean started = false;
            if (routerInitCallback != null && !TextUtils.isEmpty(pluginId)) {
                // A copy, so adding "path" does not change this postcard's own extras.
                Bundle bundle = new Bundle(extras);
                bundle.putString("path", path);
                routerInitCallback.initPlugin(pluginId, bundle);
                // Looks the path up again once initPlugin returns. Only if a class is found now is
                // navigation retried, with these extras; otherwise control falls through to onLost
                // and false.
                Postcard loaded = Router.getInstance().build(path, callback);
                if (!TextUtils.isEmpty(loaded.className)) {
                    return loaded.with(extras).navigation(activity);
                }
            } else if (!TextUtils.isEmpty(uri.getScheme())) {
                started = DyncEnterManager.startActivityOrFragment(activity, path, extras);
            }
            // Any unstarted case lands here, including a path with neither a plugin id nor a
            // scheme.
            if (!started && callback != null) {
                callback.onLost(this);
            }
            return started;
        }
        PluginLauncher launcher = new PluginLauncher();
        launcher.type = type;
        // The class is taken from routeMap when type equals PluginLauncher.TYPE_ACTIVITY and from
        // routeFragmentMap otherwise.
        launcher.targetClass = type == PluginLauncher.TYPE_ACTIVITY
                ? Router.getInstance().routeMap.get(path)
                : Router.getInstance().routeFragmentMap.get(path);
        launcher.extras = extras;
        boolean started = launcher.launch(activity, -1);
        // Unlike the not-found branch, success here is also reported, through onArrival.
        if (callback != null) {
            if (started) {
                callback.onArrival(this);
            } else {
                callback.onLost(this);
            }
        }
        return started;
    }
}
