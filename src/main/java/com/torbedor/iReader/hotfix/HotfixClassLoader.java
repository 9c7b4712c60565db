/*
 * Classes are looked up in a fixed order: first the parent of this loader, then each hotfix APK in
 * the order it was added, so the first APK added wins when two define the same class. Each
 * HotfixDexLoader resolves the classes its own code refers to in three steps: this loader's
 * parent, its own dex, then orgAPKClassLoader. The thread-local askingApp flag breaks the cycle
 * that would otherwise arise, because the application loader delegates back to this loader.
 * setOrgAPKClassLoader has to be called before hotfix code refers to application classes, or those
 * lookups fail.
 */
package com.torbedor.iReader.hotfix;

import java.util.ArrayList;

import com.torbedor.plugin.plugin.PluginClassLoader;

/**
 * Put in as the parent of the application's class loader, so that classes of the hotfix APKs are
 * found before the application's own. A class that no hotfix APK has is left to the application
 * loader (ClassNotFoundException). Classes of the application that hotfix classes use are found
 * through the original application loader.
 */
public class HotfixClassLoader extends ClassLoader {

    /** Set while a hotfix class asks the application loader, whose parent is this loader. */
    public final ThreadLocal<Boolean> askingApp = new ThreadLocal<>();
    /**
     * Searched in insertion order. Appends happen under the instance lock, which is the same lock
     * loadClass holds while it copies the list.
     */
    public final ArrayList<HotfixDexLoader> dexLoaders = new ArrayList<>();
    /**
     * The list passed in is stored as is and is the deduplication key for addAPKPath, so the
     * caller's list sees every path info added here. The constructor adds no entry for its own
     * apkPath.
     */
    public final ArrayList<String> pathInfos;
    public final String dexOutputDir;
    /**
     * Stays null until setOrgAPKClassLoader is called. Until then, hotfix code can only see the
     * parent's classes and its own dex.
     */
    public ClassLoader orgAPKClassLoader;

    public HotfixClassLoader(String apkPath, String dexOutputDir, String libraryPath, ArrayList<String> pathInfos, ClassLoader parent) {
        super(parent);
        this.dexOutputDir = dexOutputDir;
        this.pathInfos = pathInfos;
        dexLoaders.add(new HotfixDexLoader(apkPath, dexOutputDir, libraryPath));
    }

    /**
     * Adds another hotfix APK; one whose path info is already loaded is not added twice.
     */
    public synchronized void addAPKPath(String apkPath, String libraryPath, String pathInfo) {
        if (pathInfos.contains(pathInfo)) {
            return;
        }
        pathInfos.add(pathInfo);
        dexLoaders.add(new HotfixDexLoader(apkPath, dexOutputDir, libraryPath));
    }

    public void setOrgAPKClassLoader(ClassLoader classLoader) {
        orgAPKClassLoader = classLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            // The parent is asked first, so a class the parent can load is never taken from a
            // hotfix APK.
            return getParent().loadClass(name);
        } catch (ClassNotFoundException e) {
            // The flag is set while a HotfixDexLoader is asking the application loader, and that
            // loader delegates back here. Rethrowing lets the application loader search its own
            // dex instead of looping back into the hotfix dexes.
            if (Boolean.TRUE.equals(askingApp.get())) {
                throw e;
            }
            HotfixDexLoader[] loaders;
            synchronized (this) {
                // The list is copied under the lock so that a concurrent addAPKPath cannot change
                // it during the search.
                loaders = dexLoaders.toArray(new HotfixDexLoader[0]);
            }
            for (HotfixDexLoader loader : loaders) {
                Class<?> clazz = loader.findOwnClass(name);
                if (clazz != null) {
                    return clazz;
                }
            }
            throw e;
        }
    }

    /**
     * Loader of one hotfix APK: the system classes, then its own dex, then the application.
     */
    public class HotfixDexLoader extends PluginClassLoader.PluginDexLoader {

        public HotfixDexLoader(String apkPath, String dexOutputDir, String libraryPath) {
            // The parent is this loader's parent, not this loader. That way system classes come
            // first, and the hotfix search in the outer loadClass is not re-entered.
            super(apkPath, dexOutputDir, libraryPath, HotfixClassLoader.this.getParent());
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            try {
                return getParent().loadClass(name);
            } catch (ClassNotFoundException e) {
                Class<?> clazz = findOwnClass(name);
                if (clazz != null) {
                    return clazz;
                }
                if (orgAPKClassLoader == null) {
                    throw e;
                }
                // The flag is thread-local, so lookups on other threads are unaffected. It is
                // removed in finally even when the application loader throws.
                askingApp.set(Boolean.TRUE);
                try {
                    return orgAPKClassLoader.loadClass(name);
                } finally {
                    askingApp.remove();
                }
            }
        }
    }
}
