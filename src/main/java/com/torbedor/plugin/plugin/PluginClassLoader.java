package com.torbedor.plugin.plugin;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * ClassLoader of one plugin APK. The dex is opened on first use (or ahead of time by ensureInit,
 * which preLoadDexFile calls), and lookups go to the parent first, then to the plugin's dex.
 */
public class PluginClassLoader extends ClassLoader {

    public final String pluginId;
    public final String apkPath;
    public final String dexOutputDir;
    public final String libraryPath;
    public final String pathInfo;
    public volatile DexClassLoader dexClassLoader;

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
                    dexClassLoader = new DexClassLoader(apkPath, dexOutputDir, libraryPath, getParent());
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
            return dexClassLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Dex cache file of an APK: "<dexOutputDir><apk name without extension>.dex", e.g.
     * ".../a/1234.apk" with "/cache/a/" gives "/cache/a/1234.dex".
     */
    public static String generateOutputName(String apkPath, String dexOutputDir) {
        String name = new File(apkPath).getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return new File(dexOutputDir, name + ".dex").getPath();
    }
}
