/*
 * Chains plugin loaders behind the host loader. Plugins are registered through addAPKPath or
 * addClassLoader and unregistered through removePlugin. loadClass falls back to each registered
 * loader's own dex only after the parent fails. The list is guarded by this object's monitor, and
 * lookups iterate a snapshot, so registration may change the list during a lookup.
 */
package com.torbedor.plugin.plugin;

import java.util.ArrayList;

/**
 * The application's class loader while web plugins are loaded: the host loader (the parent) is
 * asked first, then each plugin's PluginClassLoader in the order the plugins were added.
 */
public class IreaderClassLoader extends ClassLoader {

    public final ArrayList<PluginClassLoader> classLoaders = new ArrayList<>();

    public IreaderClassLoader(ClassLoader parent) {
        super(parent);
    }

    /**
     * Adds a loader over the plugin's APK; its dex cache goes to the plugin's dex cache directory.
     */
    public void addAPKPath(String pluginId, String apkPath, String libraryPath, String pathInfo) {
        // Each plugin loader gets this loader's parent as its own parent, so it delegates straight
        // to the host rather than back through this chain.
        addClassLoader(new PluginClassLoader(pluginId, apkPath, PluginUtil.getDexCacheParentDirectPath(pluginId), libraryPath, pathInfo, getParent()));
    }

    public synchronized void addClassLoader(PluginClassLoader classLoader) {
        classLoaders.add(classLoader);
    }

    /**
     * Drops every loader of this plugin id.
     */
    public synchronized void removePlugin(String pluginId) {
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited; several loaders with the same id are all removed.
        for (int i = classLoaders.size() - 1; i >= 0; i--) {
            if (classLoaders.get(i).getPluginId().equals(pluginId)) {
                classLoaders.remove(i);
            }
        }
    }

    /**
     * A copy in the order the plugins were added.
     */
    public synchronized PluginClassLoader[] getClassLoaders() {
        return classLoaders.toArray(new PluginClassLoader[0]);
    }

    public synchronized int getClassLoaderCount() {
        return classLoaders.size();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            return getParent().loadClass(name);
        } catch (ClassNotFoundException e) {
            // Iterates a snapshot, so a concurrent add or remove cannot break the loop; the first
            // plugin in added order that holds the name wins.
            for (PluginClassLoader classLoader : getClassLoaders()) {
                Class<?> clazz = classLoader.findPluginClass(name);
                if (clazz != null) {
                    return clazz;
                }
            }
            // The parent's exception is discarded and a new one naming only the class is thrown.
            throw new ClassNotFoundException(name);
        }
    }
}
