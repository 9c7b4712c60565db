/*
 * Wraps one plugin APK in a lazily created DexClassLoader subclass. The constructor only stores
 * paths. ensureInit builds the PluginDexLoader once with double-checked locking on the volatile
 * field, and both loadClass and findPluginClass call it first. generateOutputName derives a dex
 * cache file name from the APK name.
 */
package com.torbedor.plugin.plugin;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * ClassLoader of one plugin APK. The dex is opened on first use (or ahead of time by ensureInit,
 * which preLoadDexFile calls); loadClass asks the parent first, then the plugin's dex.
 */
public class PluginClassLoader extends ClassLoader {

    public final String pluginId;
    public final String apkPath;
    public final String dexOutputDir;
    public final String libraryPath;
    public final String pathInfo;
    /**
     * volatile so that a thread seeing it non-null also sees a fully constructed loader, which the
     * double-checked locking in ensureInit relies on.
     */
    public volatile PluginDexLoader dexClassLoader;

    public PluginClassLoader(String pluginId, String apkPath, String dexOutputDir, String libraryPath, String pathInfo, ClassLoader parent) {
        super(parent);
        this.pluginId = pluginId;
        this.apkPath = apkPath;
        this.dexOutputDir = dexOutputDir;
        this.libraryPath = libraryPath;
        this.pathInfo = pathInfo;
    }

    public String getPluginId() {
        return pluginId;
    }

    /**
     * Opens the plugin's dex once.
     */
    public void ensureInit() {
        if (dexClassLoader == null) {
            synchronized (this) {
                if (dexClassLoader == null) {
                    // The dex loader's parent is this loader's parent, not this loader, so its
                    // lookups never come back through this class.
                    dexClassLoader = new PluginDexLoader(apkPath, dexOutputDir, libraryPath, getParent());
                }
            }
        }
    }

    /**
     * Returns null instead of throwing when neither the parent nor the plugin has the class.
     */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        ensureInit();
        try {
            // Uses the dex loader's normal delegation: the parent first, then the plugin's own
            // dex.
            return dexClassLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * A class of the plugin's own dex, without asking the parent; null when the dex has none.
     * IreaderClassLoader asks this way, because a plugin loader's parent may be that loader itself.
     */
    public Class<?> findPluginClass(String name) {
        ensureInit();
        return dexClassLoader.findOwnClass(name);
    }

    /**
     * Dex cache file of an APK: "<dexOutputDir><apk name without extension>.dex", e.g.
     * ".../a/1234.apk" with "/cache/a/" gives "/cache/a/1234.dex".
     */
    public static String generateOutputName(String apkPath, String dexOutputDir) {
        String name = new File(apkPath).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, like ".apk", whole; "plugin" without an
        // extension stays "plugin".
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // File joins the parts with a separator, so dexOutputDir works with or without a trailing
        // slash.
        return new File(dexOutputDir, name + ".dex").getPath();
    }

    public static class PluginDexLoader extends DexClassLoader {

        public PluginDexLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
            super(dexPath, optimizedDirectory, librarySearchPath, parent);
        }

        /**
         * synchronized keeps two threads from passing the loaded check together and defining the
         * same class twice.
         */
        public synchronized Class<?> findOwnClass(String name) {
            // Checks the classes this loader already defined first, because calling findClass
            // again for a defined name would fail.
            Class<?> clazz = findLoadedClass(name);
            if (clazz == null) {
                try {
                    clazz = findClass(name);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            return clazz;
        }
    }
}
