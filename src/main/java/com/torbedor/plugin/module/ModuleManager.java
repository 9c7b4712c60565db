/*
 * Lazily turns module plugins into IModule instances and caches them per plugin id. The host first
 * registers a PluginManagerCallback. getModule then asks it to install and load the plugin, reads
 * that id's manifest from PluginManager, and instantiates the manifest's mainClass through the
 * callback's loadClass. getModule is synchronized, so concurrent requests for one id create at
 * most one instance.
 */
package com.torbedor.plugin.module;

import android.text.TextUtils;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.plugin.module.idriver.IModule;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.utils.LOG;

import java.util.HashMap;

/**
 * 模块管理：id 以 "module_" 开头的插件是模块。模块插件被安装、加载后，其 manifest 的 mainClass
 * 经宿主回调的 ClassLoader 创建为 IModule，并按 id 缓存。
 */
public class ModuleManager {

    public static final String MODULE_PREFIX = "module_";

    private static final ModuleManager sInstance = new ModuleManager();

    /**
     * Must be set before getModule is used; until then every call returns null.
     */
    public PluginManagerCallback mPluginManagerCallback;
    /**
     * Only successfully created IModule instances are stored, so a failed id is tried again,
     * install and load included, on the next call.
     */
    public final HashMap<String, IModule> mModules = new HashMap<>();

    public static ModuleManager instance() {
        return sInstance;
    }

    public void setPluginManagerCallback(PluginManagerCallback callback) {
        mPluginManagerCallback = callback;
    }

    public boolean isModule(String pluginId) {
        // Null or empty ids never count; for example "module_reader" is a module and "reader" is
        // not.
        return !TextUtils.isEmpty(pluginId) && pluginId.startsWith(MODULE_PREFIX);
    }

    /**
     * Returns null when the id is no module, no callback is set, the plugin cannot be loaded, or
     * its mainClass is not an IModule.
     */
    public synchronized IModule getModule(String pluginId) {
        if (!isModule(pluginId) || mPluginManagerCallback == null) {
            return null;
        }
        IModule module = mModules.get(pluginId);
        if (module != null) {
            return module;
        }
        // Install and load run on every cache miss, before the manifest lookup that depends on
        // their result.
        mPluginManagerCallback.installAssetPlugin(pluginId);
        mPluginManagerCallback.loadDiffPlugin(pluginId);
        Plug_Manifest manifest = PluginManager.getLoadedDiffPlugin() == null ? null : PluginManager.getLoadedDiffPlugin().get(pluginId);
        // A loaded plugin that declares no mainClass yields null and is not cached.
        if (manifest == null || TextUtils.isEmpty(manifest.mainClass)) {
            return null;
        }
        try {
            // newInstance needs an accessible no-argument constructor. Any throwable, including
            // ClassNotFoundException from the callback, is logged and leaves module null.
            Object object = mPluginManagerCallback.loadClass(manifest.mainClass).newInstance();
            // A mainClass that is not an IModule is dropped without logging and is not cached.
            if (object instanceof IModule) {
                module = (IModule) object;
                mModules.put(pluginId, module);
            }
        } catch (Throwable e) {
            LOG.E("ModuleManager", e.getMessage());
        }
        return module;
    }

    /**
     * 由宿主实现：安装、加载插件，并用宿主当前的 ClassLoader 加载类。
     */
    public interface PluginManagerCallback {

        void installAssetPlugin(String pluginName);

        Class<?> loadClass(String className) throws ClassNotFoundException;

        void loadDiffPlugin(String pluginName);
    }
}
