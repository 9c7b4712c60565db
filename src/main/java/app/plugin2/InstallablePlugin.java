/*
 * Extends LocalPlugin with two ways to make a new plugin APK active and two loaders that run on
 * worker threads. install copies the bundled asset and isAvailable moves a downloaded zip. Both
 * name the new copy by a millisecond path info, extract native libraries, fill the dex cache below
 * API 29 and resolve a manifest. Only then do they write the path info, register the copy with
 * PluginManager and set both manifest fields. launchAsync and loadAsync reinstall when a copy with
 * a default version is not intact, then check compatibility before reporting to a PluginListener.
 * cleanOldPlugins deletes copies older than both the current and the loaded path info.
 */
package app.plugin2;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.plugin.plugin.PluginClassLoader;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.FILE;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;
import com.torbedor.utils.Util;
import com.torbedor.utils.Zip;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.db.SPHelper;

import app.download2.PluginDownloadManager;
import app.plug.PlugManifestRegistry;
import app.plugin.PluginResourceHolder;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * Installs a plugin either from its bundled asset APK or from a downloaded zip, and tracks the
 * active copy by a path-info string used as the file name.
 */
public class InstallablePlugin extends LocalPlugin {

    /**
     * Volatile because the broadcast posted by install reads it on the handler's thread.
     * setManifest writes it together with the inherited manifest field, under this object's lock.
     */
    public volatile Plug_Manifest currentManifest;
    /**
     * filePath and dexFile are assigned only by install. After an update through isAvailable they
     * still describe the last asset copy, or stay null if none was made.
     */
    public String filePath;
    public DexFile dexFile;

    /**
     * Each flag is set at the start of its operation and cleared on every return path.
     * cleanOldPlugins does nothing while either one is true.
     */
    public boolean updating = false;
    public boolean installing = false;

    public InstallablePlugin(String pluginName) {
        super(pluginName);
    }

    /**
     * Copies the bundled <pluginName>.apk to a fresh versioned path and makes it the active copy,
     * all under this object's lock. Returns true early when a copy matching the default version is
     * already intact, and false, with installing cleared, on any failure.
     */
    public boolean install() {

        synchronized (this) {

            installing = true;

            // Without a default version the intact shortcut is skipped, so the asset is always
            // copied again.
            Double curVer = PluginManager.getDefaultPlugin().get(pluginName);
            if (null != curVer && isIntact(curVer, false)) {
                installing = false;
                return true;
            }

            PluginUtil.createDir(PluginUtil.getPlugDir(pluginName));

            // The path info is the current time in milliseconds and names the new APK. If it
            // equals the loaded diff plugin's path info, "1" is appended so the file in use is not
            // overwritten: "1234" becomes "12341".
            String pathInfo = String.valueOf(System.currentTimeMillis());

            if (pathInfo.equals(PluginManager.getLoadedDiffPluginPathinfo(pluginName))) {
                pathInfo += "1";
            }

            // This local shadows the filePath field, which takes its value only after every step
            // has succeeded.
            String filePath = getPluginFile(pluginName, pathInfo);

            StringBuilder builder = new StringBuilder();

            InputStream in = null;
            FileOutputStream out = null;
            try {
                builder.append(" getAssets ");

                AssetManager am = PluginResourceHolder.getAssets();
                builder.append(" am.open ");

                in = am.open(pluginName + ".apk");

                builder.append(" createDirWithFile ");
                FILE.createDirWithFile(filePath);

                builder.append(" new FileOutputStream ");
                // With append false, any file already at this path is replaced. The loop below
                // copies 2048-byte chunks until read reports the end of the stream.
                out = new FileOutputStream(filePath, false);
                builder.append(" in.read ");

                byte[] buf = new byte[2048];
                int ch;
                builder.append(" read ");
                while ((ch = in.read(buf)) > 0) {
                    out.write(buf, 0, ch);
                }

            } catch (Exception e) {
                // Any failure in the copy, such as a missing asset, ends the install here. The
                // finally block still closes both streams, and the partly written file stays on
                // disk.
                LOG.E("log", e.getMessage());
                installing = false;
                return false;
            } finally {
                Util.close(in);
                Util.close(out);
            }

            // These web-diff plugins skip native library extraction; every other asset install
            // fails if extraction fails.
            if (!"pluginwebdiff_bookdetail_shortstory".equals(pluginName) && !"pluginwebdiff_movie".equals(pluginName)
                    && !"pluginwebdiff_search_shortstory".equals(pluginName) && !"pluginwebdiff_zxing".equals(pluginName)
                    && !"pluginwebdiff_config_shortstory".equals(pluginName)) {
                // extractLibs works on the copy named by pathInfo, for the device's CPU
                // architecture. A failure leaves that copy on disk but never saves its path info.
                if (!extractLibs(pathInfo, PluginUtil.getCpuArchitecture())) {
                    installing = false;
                    return false;
                }
            }

            DexFile dexFile = null;
            // Below API 29 the dex is loaded into the plugin's dex cache. A load failure is only
            // logged and the install goes on with a null dexFile.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    // The output path comes from generateOutputName inside the plugin's dex cache
                    // parent directory. On API 29 and up loadDex is never called and dexFile stays
                    // null.
                    dexFile = DexFile.loadDex(filePath, PluginClassLoader.generateOutputName(filePath, PluginUtil.getDexCacheParentDirectPath(pluginName)), 0);
                } catch (Exception e) {
                    LOG.E("00100_intall_asset_error", e.getMessage());
                }
            }

            // A copied APK without a manifest is deleted so it cannot become the active copy.
            Plug_Manifest manifest = resolveManifest(pluginName, pathInfo);
            if (manifest == null) {
                FILE.deleteFileSafe(new File(filePath));
                installing = false;
                return false;
            }

            // The path info is written only after a manifest is resolved, so the stored pointer
            // never names a copy without one.
            if (!savePathInfo(pathInfo)) {
                installing = false;
                return false;
            }

            installing = false;
            // cachedPath is the inherited field that addInstalledPlugin records next. It changes
            // only after savePathInfo has succeeded.
            this.cachedPath = pathInfo;
            PluginManager.addInstalledPlugin(pluginName, manifest, cachedPath);
            this.dexFile = dexFile;
            this.filePath = filePath;

            setManifest(manifest);

            // Posted at the front of the queue. It reads currentManifest when it runs, and setManifest
            // has already set it.
            HandlerUtil.getCurrHandler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // Only a successful install sends this broadcast, with the plugin id, the new
                    // manifest version and actionSuccess true. isAvailable sends none.
                    Intent update = new Intent("action_plugin_install");
                    update.putExtra("pluginId", pluginName);
                    update.putExtra("pluginVersion", currentManifest.getVersion());
                    update.putExtra("actionSuccess", true);
                    ActionManager.sendBroadcast(update);
                }
            });

            return true;
        }

    }

    /**
     * Besides returning the manifest, this stores any non-null result in the inherited manifest
     * field, so that field changes even when the caller later rejects the copy.
     */
    private Plug_Manifest resolveManifest(String pluginName, String pathInfo) {
        String pre = "preMeta";
        LOG.D(pre, "----------------------------------------------------------------------------");
        Long timeStart = SystemClock.elapsedRealtime();
        Plug_Manifest dm = null;
        String firstVersion = SPHelper.getInstance().getString("iReader_version", "");
        // With no stored "iReader_version" this is treated as a first launch and the registry
        // manifest is preferred. If it is missing or lookup throws, assets/plugin.meta is read
        // from the APK. Later launches always read the APK.
        if (TextUtils.isEmpty(firstVersion)) {
            try {
                LOG.D(pre, "is first launch");
                Map<String, Plug_Manifest> temp = PlugManifestRegistry.getInstance().getManifests();
                Plug_Manifest plug_manifest = temp.get(pluginName);
                if (plug_manifest == null) {
                    LOG.D(pre, "Get " + pluginName + "'s meta form PluginSlottingHashMap is null");
                    dm = readManifestFromZip(pluginName, pathInfo);
                } else {
                    LOG.D(pre, "Get " + pluginName + "'s meta form PluginSlottingHashMap successfully");
                    dm = plug_manifest;
                }
            } catch (Exception e) {
                LOG.D(pre, "PluginSlottingHashMap get " + pluginName + " meta has exception" + e.getMessage());
                dm = readManifestFromZip(pluginName, pathInfo);
            }
        } else {
            LOG.D(pre, "is not first launch");
            dm = readManifestFromZip(pluginName, pathInfo);
        }
        // this.manifest is only overwritten with a non-null result.
        if (dm != null) {
            this.manifest = dm;
        }

        LOG.D(pre, pluginName + " time use:" + (SystemClock.elapsedRealtime() - timeStart));

        return dm;
    }

    private Plug_Manifest readManifestFromZip(String pluginName, String pathInfo) {
        String filePath = getPluginFile(pluginName, pathInfo);
        // Reads assets/plugin.meta as text straight from the copy's archive. parseManifest's
        // result is returned unchanged, so a parse that yields null also makes the install fail.
        String dm_json = Zip.unzipFileStringByRegForPlug(filePath, "assets/plugin.meta");
        // Returns null when plugin.meta is missing or empty.
        if (!TextUtils.isEmpty(dm_json)) {
            String pre = "preMeta";
            LOG.D(pre, "Get " + pluginName + "'s meta form json file successfully");
            return parseManifest(dm_json);
        } else {
            LOG.D("preMeta", "Get " + pluginName + "'s meta form json file error, plugin.meta is null");
        }
        return null;
    }

    @Override
    public synchronized boolean isAvailable() {

        // updating is cleared on every return, including just before the call to install, so
        // install runs with only its own flag set.
        updating = true;
        PluginUtil.createDir(PluginUtil.getPlugDir(pluginName));

        String pathInfo = String.valueOf(System.currentTimeMillis());

        if (pathInfo.equals(PluginManager.getLoadedDiffPluginPathinfo(pluginName))) {
            pathInfo += "1";
        }

        String path = getPluginFile(pluginName, pathInfo);

        // With no downloaded zip, both download tasks are dropped. Web plugins then fail, and
        // others fall back to the bundled asset install.
        if (!FILE.isExist(PluginUtil.getZipPath(pluginName))) {
            PluginDownloadManager.getInstance().removeTaskById(PluginUtil.getZipPath(pluginName), true);
            PluginDownloadManager.getInstance().removeTaskById(PluginUtil.getDiffZipPath(pluginName), true);

            if (PluginUtil.isWebPlugin(pluginName)) {
                updating = false;
                return false;

            } else {
                updating = false;
                return install();
            }
        }

        boolean succes = renameZip(pathInfo, path);

        // Download tasks are removed whether or not the rename succeeded.
        PluginDownloadManager.getInstance().cancelAndRemove(PluginUtil.getZipPath(pluginName), true, false);
        PluginDownloadManager.getInstance().cancelAndRemove(PluginUtil.getDiffZipPath(pluginName), true, false);

        if (!succes) {
            updating = false;
            return false;
        }

        Plug_Manifest manifest = resolveManifest(pluginName, pathInfo);

        if (manifest == null) {
            // The moved file is deleted, so neither the zip nor the new copy remains, and the
            // earlier copy stays active.
            FILE.deleteFileSafe(new File(path));
            updating = false;
            return false;
        }

        // The two branches exclude each other. A manifest with a version faces only the version
        // test, and one with a null version faces only the package and compatibility test. That
        // second test drops a pluginweb manifest whose package list omits APPLICATION_ID, when
        // that id occurs within the two-id literal or the list is non-empty. It also drops any
        // manifest that fails isVersionCompatible.
        Double version = manifest.getVersion();
        if (version != null) {

            Double configVersion = PluginManager.getDefaultPlugin().get(pluginName);
            double pluginVersion = PluginManager.getPluginVersion(pluginName);

            // A download is rejected unless it is newer than both the default config version and
            // the installed version: 2.0 against an installed 2.0 returns false.
            if ((configVersion != null && version <= configVersion) || version <= pluginVersion) {
                // A copy rejected for its version is not deleted here, unlike in the branch below.
                updating = false;
                return false;
            }
        } else if (manifest.name.startsWith("pluginweb")
                && ("com.oppo.reader com.huawei.hwireader".contains(APPUtil.APPLICATION_ID)
                && !manifest.getPackageNames().contains(APPUtil.APPLICATION_ID)
                || !manifest.getPackageNames().isEmpty() && !manifest.getPackageNames().contains(APPUtil.APPLICATION_ID))
                || !isVersionCompatible(manifest)) {
            // web plugins not meant for this application, or incompatible ones, are dropped
            FILE.deleteFileSafe(new File(path));
            updating = false;
            return false;
        }

        // Unlike install, no plugin is exempt from native library extraction here.
        if (!extractLibs(pathInfo, PluginUtil.getCpuArchitecture())) {
            updating = false;
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                // The result is discarded; the call only fills the dex cache for the new path.
                DexFile.loadDex(path, PluginClassLoader.generateOutputName(path, PluginUtil.getDexCacheParentDirectPath(pluginName)), 0);
            } catch (Exception e) {
                LOG.E("intall_web", e.getMessage());
            }
        }

        // Until this write succeeds, the stored path info still names the previous copy, so every
        // earlier failure leaves that copy in effect.
        if (!savePathInfo(pathInfo)) {
            updating = false;
            return false;
        }

        this.cachedPath = pathInfo;
        PluginManager.addInstalledPlugin(pluginName, manifest, cachedPath);
        updating = false;
        setManifest(manifest);
        return true;
    }

    @Override
    public boolean isIntact(double expectedVersion, boolean checkMD5) {

        // Only a plugin registered as installed can count as intact.
        if (PluginManager.getInstalledPlugin().get(pluginName) != null) {
            return super.isIntact(expectedVersion, checkMD5);
        }

        return false;
    }

    /**
     * Runs on a new thread and posts every listener callback through the handler. onFinish is
     * posted before any check runs.
     */
    public void launchAsync(final PluginHost host, final PluginListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (listener != null) {
                    HandlerUtil.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish();
                        }
                    });
                }

                Double curVer = PluginManager.getDefaultPlugin().get(pluginName);

                // With a default version, a copy that is not intact is reinstalled from assets and
                // the launch continues whatever install returns. Without one, any intact installed
                // copy (version 0) is required.
                if (null != curVer) {
                    if (!isIntact(curVer, false)) {
                        install();
                    }
                } else if (!isIntact(0, false)) {

                    // Each failure posts a different second callback after onError: onCancel when
                    // no intact copy exists, onStart when the plugin is incompatible, and
                    // onComplete when the main class is missing. Success posts onStateChanged with
                    // the loaded class.
                    if (listener != null) {
                        HandlerUtil.getCurrHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                                listener.onCancel();
                            }
                        });
                    }

                    return;
                }

                if (!isCompatible()) {
                    if (listener != null) {
                        HandlerUtil.getCurrHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onError();
                                listener.onStart();
                            }
                        });
                    }
                    return;
                }


                try {
                    // The main class name comes from getPluginManifest, so a manifest set by the
                    // last install or update takes precedence. The class is loaded by the class
                    // loader of the object host.m() returns.
                    final Class<?> plugin = host.m().getClassLoader().loadClass(getPluginManifest().mainClass);

                    if (listener != null) {
                        HandlerUtil.getCurrHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onStateChanged(plugin);
                            }
                        });
                    }

                } catch (ClassNotFoundException e) {

                    LOG.E("log", e.getMessage());

                    if (listener != null) {
                        HandlerUtil.getCurrHandler().post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onError();
                                listener.onComplete();
                            }
                        });
                    }

                    return;
                }
            }
        }).start();
    }

    /**
     * Set by loadAsync on the calling thread and cleared by its worker thread.
     */
    public boolean loading = false;

    /**
     * The loading flag drops calls made while a load is running and is cleared on every exit path.
     * Unlike launchAsync, callbacks here run on the worker thread.
     */
    public void loadAsync(final PluginListener listener) {

        if (loading) {
            return;
        }

        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // A plugin the host already has ready skips the install and compatibility checks.
                if (!PluginHost.isPluginReady(pluginName)) {

                    Double curVer = PluginManager.getDefaultPlugin().get(pluginName);

                    if (null != curVer) {
                        if (!isIntact(curVer, false)) {
                            install();
                        }
                    } else if (!isIntact(0, false)) {

                        // For the same cases loadAsync uses different callbacks than launchAsync:
                        // onComplete alone when no intact copy exists, and onStart alone when the
                        // plugin is incompatible, with no onError.
                        if (null != listener) {
                            listener.onComplete();
                        }

                        loading = false;

                        return;
                    }

                    if (!isCompatible()) {

                        if (null != listener) {
                            listener.onStart();
                        }

                        loading = false;

                        return;
                    }

                }


                if (listener != null) {
                    // On success the listener gets null; no class is loaded here.
                    listener.onStateChanged(null);
                }

                loading = false;
            }
        }).start();
    }

    /**
     * Synchronized on this object. install and isAvailable call it while already holding that
     * lock, which Java monitors allow.
     */
    private synchronized boolean savePathInfo(String pathInfo) {

        // Returns false without writing when the plugin name or path info is empty.
        return !(STR.isEmpty(pluginName) || STR.isEmpty(pathInfo)) && PluginUtil.writePathInfo(pluginName, pathInfo);
    }

    public synchronized String getCurrentPathInfo() {
        // Reads the stored path info on each call instead of returning cachedPath, so it reflects
        // what savePathInfo last wrote.
        return PluginUtil.getPathInfo(pluginName);
    }

    /**
     * Parses a path info timestamp; returns 0 when it is not a number.
     */
    public static long parseLongSafely(String value) {
        long result;
        try {
            // Catching Throwable also covers a null value. For example, "12341" gives 12341, while
            // "abc" or null gives 0.
            result = Long.parseLong(value);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
            result = 0L;
        }
        return result;
    }

    public synchronized void cleanOldPlugins() {

        // Nothing is removed while an install or update is running or when no plugin path is set.
        if (getPluginPath() == null || installing || updating) {
            return;
        }

        final File file2 = new File(PluginUtil.getPlugDir(pluginName));
        String pathinfo = getCurrentPathInfo();
        // A null or non-numeric path info parses to 0, which lifts that bound in the age test
        // below.
        long pathInfoTime = parseLongSafely(pathinfo);
        if (TextUtils.isEmpty(pathinfo)) {
            return;
        }

        if (file2.exists() && file2.isDirectory()) {

            File[] files = file2.listFiles();

            // listFiles gives null when the directory cannot be read, and the cleanup then stops.
            if (files == null) {
                return;
            }

            for (File file : files) {
                String name = file.getName();
                // Versioned copies are named "<pathinfo>.jar" or "<pathinfo>.apk". The current and
                // the loaded copy are always kept.
                if (name.endsWith(".jar") || name.endsWith(".apk")) {
                    // The path info is the name up to the last dot, so "12341.apk" gives "12341".
                    String pathInfo2 = name.substring(0, name.lastIndexOf("."));
                    String loadPathInfo = PluginManager.getLoadedDiffPluginPathinfo(pluginName);
                    if (!pathInfo2.equalsIgnoreCase(pathinfo) && !pathInfo2.equals(loadPathInfo)) {
                        long pathTime = parseLongSafely(pathInfo2);
                        long loadPathTime = parseLongSafely(loadPathInfo);
                        // only files older than both the loaded and the current version are removed
                        if ((loadPathTime <= 0 || pathTime < loadPathTime) && (pathInfoTime <= 0 || pathTime < pathInfoTime)) {
                            file.delete();
                            // Also removes the copy's sibling directory and its dex cache files,
                            // both under this plugin and under an empty plugin name.
                            FILE.deleteDirectory(new File(file.getParent() + "/" + pathInfo2));
                            File dexCacheFile = new File(PluginUtil.getDexCacheFilePath(pluginName, pathInfo2));
                            if (dexCacheFile.exists()) {
                                dexCacheFile.delete();
                            }
                            dexCacheFile = new File(PluginUtil.getDexCacheFilePath("", pathInfo2));
                            if (dexCacheFile.exists()) {
                                dexCacheFile.delete();
                            }
                        }
                    }
                }
            }
        }

    }

    public synchronized Plug_Manifest getPluginManifest() {

        // A manifest set by an install or update takes precedence over the base class's.
        if (currentManifest != null) {
            return currentManifest;
        }

        return super.getManifest();
    }

    /**
     * Keeps both manifest fields in step; passing null clears both.
     */
    public synchronized void setManifest(Plug_Manifest manifest) {

        this.currentManifest = manifest;
        this.manifest = manifest;
    }

    @Override
    public boolean uninstall() {

        // The plugin is unregistered before its directory is deleted. If either step throws, the
        // manifest fields keep their values and false is returned.
        try {
            PluginManager.unInstalledPlugin(pluginName);
            PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(pluginName)));
            this.setManifest(null);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return false;
        } finally {
            // Runs in finally so the host cache is dropped even when deletion throws.
            PluginHost.removeFromCache(pluginName);
        }

        return true;
    }

    @Override
    public String readMetaFile(String path) {
        // getApkPath turns the given path into the APK to read, and the plugin.meta text comes
        // back unparsed.
        return Zip.unzipFileStringByRegForPlug(getApkPath(path), "assets/plugin.meta");
    }

    /**
     * pathInfo is not used; path alone is the target of the move.
     */
    public boolean renameZip(String pathInfo, String path) {
        // Moves the downloaded zip to the versioned APK path.
        return FILE.rename(PluginUtil.getZipPath(pluginName), path);
    }

    public String getFilePath() {
        return filePath;
    }

    public DexFile getDexFile() {
        return dexFile;
    }

    public Plug_Manifest getCurrentManifest() {
        return currentManifest;
    }
}
