/*
 * Holds one process-wide PluginDelegate and routes requests for resources, assets and class
 * loaders through it. Until setDelegate stores a non-null delegate, getAssets falls back to the
 * application's own assets, the other getters return null and the add and remove calls do nothing,
 * so callers of those getters must handle null. Replacing the delegate does not replay earlier
 * addResources or addClassLoader calls to the new one.
 */
package app.plugin;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torbedor.utils.ContextUtils;

public class PluginResourceHolder {

    /**
     * Public and static, so assigning it directly has the same effect as calling setDelegate.
     */
    public static PluginDelegate delegate;

    public static AssetManager getAssets() {
        if (delegate != null) {
            return delegate.getAssetManager();
        }
        return ContextUtils.getContext().getAssets();
    }

    // 返回代理的插件资源，没有代理时返回 null
    public static Resources getPluginResources() {
        if (delegate != null) {
            return delegate.getPluginResources();
        }
        return null;
    }

    /**
     * With a delegate present this returns the delegate's host resources, not the plugin
     * resources.
     */
    public static Resources getResourcesOrNull() {
        if (delegate != null) {
            return delegate.getHostResources();
        }
        return null;
    }

    public static ClassLoader getClassLoaderOrNull() {
        if (delegate != null) {
            return delegate.getClassLoader();
        }
        return null;
    }

    public static void setDelegate(PluginDelegate delegate) {
        PluginResourceHolder.delegate = delegate;
    }

    public static void addResources(Resources resources) {
        if (delegate != null) {
            delegate.onAddResources(resources);
        }
    }

    public static void removeResources(Resources resources) {
        if (delegate != null) {
            delegate.onRemoveResources(resources);
        }
    }

    public static void addClassLoader(ClassLoader classLoader) {
        if (delegate != null) {
            delegate.onAddClassLoader(classLoader);
        }
    }

    public interface PluginDelegate {
        AssetManager getAssetManager();

        Resources getHostResources();

        ClassLoader getClassLoader();

        void onAddResources(Resources resources);

        void onRemoveResources(Resources resources);

        Resources getPluginResources();

        void onAddClassLoader(ClassLoader classLoader);

    }
}
