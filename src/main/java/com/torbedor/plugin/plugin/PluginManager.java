/*
 * Installs, loads and unloads plugin APKs inside the running app by replacing the app's class
 * loader and Resources through reflection. The installed list comes from HotfixManager, is
 * filtered against the default version table in buildInstalledPlugins, is cached in
 * installedPlugins and is written back as JSON by saveInstalledPlugins. Loading a plugin adds its
 * APK to one shared IreaderClassLoader, writes that loader into the captured package info, the
 * thread context and PluginResourceHolder, records the manifest and pathinfo, then rebuilds an
 * AssetManager in updateResources. init must run before anything else because it captures
 * mPackageInfo, mBaseContext and mBaseClassLoader, which the later reflection writes into or
 * restores. Hotfix plugins take a separate path and are placed as the parent of the base class
 * loader.
 */
package com.torbedor.plugin.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.hotfix.HotfixClassLoader;
import com.torbedor.iReader.hotfix.HotfixManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.plugin.FragmentClient;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.FILE;
import com.torbedor.utils.LOG;
import com.torbedor.utils.Util;
import com.torbedor.utils.db.SPHelper;
import com.torbedor.utils.threadpool.ThreadPool;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.plugin.PluginResourceHolder;
import app.plugin.ViewInflaterFactory;

import app.plugin2.PluginLauncher;
import app.plugin2.PluginSupport;
import app.plugin2.PluginResources;
import app.plugin2.InstallablePlugin;

/**
 * 插件管理类
 */
public class PluginManager
{
    /**
     * Minimum accepted version per plugin id: buildInstalledPlugins drops installed entries below
     * it, and installInitPlugins, initHotFixPlugins and loadDiffPlugin call install() when this
     * value is higher than what is on disk.
     */
    public static HashMap<String, Double> defaultPlugins = new HashMap<String, Double>();//默认插件列表
    /**
     * Asset paths of the base AssetManager, filled by loadAssetCookieNames before any plugin is
     * added. updateResources re-adds them first so the rebuilt AssetManager keeps the app's own
     * resources, and addSharedAssetPaths skips them so they are not added twice.
     */
    public static ArrayList<String> assetCookieNames = new ArrayList<String>();
    public final static String PLUGIN_ID = "id";
    public final static String PLUGIN_VERSION = "version";

    /**
     * Only pluginwebdiff_ctad has a literal version here; every other default comes from an
     * APPUtil constant.
     */
    static
    {
        defaultPlugins.put("pluginwebdiff_mine_shortstory", APPUtil.VERSION_MINE);
        defaultPlugins.put("pluginwebdiff_bookstore_shortstory", APPUtil.VERSION_BOOKSTORE);
        defaultPlugins.put("pluginwebdiff_bookshelf_shortstory", APPUtil.VERSION_BOOKSHELF);
        defaultPlugins.put("pluginwebdiff_reader_shortstory", APPUtil.VERSION_READER);
        defaultPlugins.put("pluginwebdiff_bookdetail_shortstory", APPUtil.VERSION_BOOKDETAILS);
        defaultPlugins.put("pluginwebdiff_search_shortstory", APPUtil.VERSION_SEARCH);
        defaultPlugins.put("pluginwebdiff_find_shortstory", APPUtil.VERSION_FIND);
        defaultPlugins.put("pluginwebdiff_ctad", 101.0);
    }

    /**
     * Base context of the Application, captured by init and never replaced afterwards.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context mBaseContext;
    /**
     * The base context's mPackageInfo object, read by reflection in init. Its mClassLoader and
     * mResources fields are overwritten whenever plugins are loaded, unloaded or resources are
     * rebuilt.
     */
    public static Object mPackageInfo;
    /**
     * Serializes loadInstalledPlugins, unloadPlugin and the locked part of loadDiffPlugin, so
     * class loader swaps and resource rebuilds never interleave.
     */
    public final static Object loadLock = new Object();
    /**
     * Guards puts and removes on installedPlugins and the whole serialization in
     * saveInstalledPlugins, so the file is never written from a map that is being changed by these
     * methods.
     */
    public static final Object installFileLock = new Object();
    /**
     * Guards the lazy creation of, and the paired writes to, loadedDiffPlugins and
     * loadedPluginPathInfos in recordLoadedPlugin.
     */
    public static Object pathInfoLock = new Object();
    /**
     * Built lazily by getInstalledPlugin on first use; null before that.
     */
    public static ConcurrentHashMap<String, Plug_Manifest> installedPlugins;//已安装插件列表
    /**
     * Null until the first recordLoadedPlugin call; its key set drives which plugin APKs
     * updateResources adds.
     */
    public static HashMap<String, Plug_Manifest> loadedDiffPlugins;//已加载插件列表
    public static HashMap<String, String> loadedPluginPathInfos;//已加载插件pathinfo列表
    /**
     * Set by installAssetPluginOnThread: true when the stored version code is 0, negative or
     * missing.
     */
    public static boolean isNewUser;
    /**
     * The base context's original class loader. unloadPlugin puts it back once the last plugin is
     * gone, and loadHotfixPlugin inserts the hotfix loader above it.
     */
    public static ClassLoader mBaseClassLoader;


    /**
     * 增加一个已安装插件
     *
     * @param pluginName
     * @param meta
     */
    public static boolean addInstalledPlugin(String pluginName, Plug_Manifest meta, String pathInfo)
    {
        // Forces the lazy build so the new entry joins the list read from HotfixManager instead of
        // standing alone. buildInstalledPlugins always returns a map, so after this call the null
        // check below only fails if the field is cleared concurrently.
        getInstalledPlugin();

        if (installedPlugins != null)
        {
            // The lock covers only the put; saveInstalledPlugins takes the same lock again while
            // it serializes the map.
            synchronized (installFileLock)
            {
                installedPlugins.put(pluginName, meta);
            }

            saveInstalledPlugins();
            return true;
        }

        return false;
    }

    /**
     * 卸载一个已安装的插件
     *
     * @param pluginName
     * @return
     */
    public static boolean unInstalledPlugin(String pluginName)
    {
        // Unloading comes first, so the class loader and resources stop pointing at the plugin
        // before it disappears from the saved list.
        unloadPlugin(pluginName);//卸载插件
        getInstalledPlugin();
        if (installedPlugins != null)
        {
            synchronized (installFileLock)
            {
                installedPlugins.remove(pluginName);
            }

            saveInstalledPlugins();
            return true;
        }
        return false;
    }

    public static void onAppExit()
    {
    }

    /**
     * 增加ClassLoader
     *
     * @param ireaderClassLoader
     * @param pluginName
     */
    public static void addPluginClassLoader(IreaderClassLoader ireaderClassLoader, String pluginName, Plug_Manifest manifest)
    {
        // pathinfo is resolved once and used for both the native library path and the loader
        // entry. This method does not install the loader into mPackageInfo; loadInstalledPlugins
        // does that after all plugins are added.
        String pathInfo = PluginUtil.getPathInfo(pluginName);
        String nativeLibraryPath = PluginUtil.getLibFileInside(pluginName, pathInfo);
        ireaderClassLoader.addAPKPath(pluginName, PluginUtil.getAPKPath(pluginName), nativeLibraryPath, pathInfo);
        recordLoadedPlugin(pluginName, manifest, pathInfo);
    }

    /**
     * Both maps are updated under one lock so that describeLoadedPlugin and updateResources see a
     * pathinfo for every loaded manifest.
     */
    public static void recordLoadedPlugin(String pluginName, Plug_Manifest manifest, String pathInfo)
    {
        synchronized (pathInfoLock)
        {
            if (loadedDiffPlugins == null)
            {
                loadedDiffPlugins = new HashMap<>();
            }
            if (loadedPluginPathInfos == null)
            {
                loadedPluginPathInfos = new HashMap<>();
            }
            loadedDiffPlugins.put(pluginName, manifest);
            loadedPluginPathInfos.put(pluginName, pathInfo);
        }
    }

    /**
     * 已加载插件的版本和pathinfo描述
     *
     * @param pluginName
     * @return
     */
    public static String describeLoadedPlugin(String pluginName)
    {
        // Produces "name --> version: V, pathinfo: P///" for a loaded plugin, or "name -->
        // noInstall///" when nothing has been loaded under that name.
        Plug_Manifest manifest = loadedDiffPlugins == null ? null : loadedDiffPlugins.get(pluginName);
        if (manifest != null)
        {
            return pluginName + " --> version: " + manifest.version + ", pathinfo: " + loadedPluginPathInfos.get(pluginName) + "///";
        }
        return pluginName + " --> noInstall///";
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Application context)
    {
        // mPackageInfo must be captured before any plugin load, because every loader and Resources
        // swap is written into this object.
        mPackageInfo = Util.getField(context.getBaseContext(), "mPackageInfo");
        mBaseContext = context.getBaseContext();
        PluginResourceHolder.addClassLoader(mBaseContext.getClassLoader());
        mBaseClassLoader = mBaseContext.getClassLoader();
        PluginResourceHolder.addResources(mBaseContext.getResources());
        PluginResourceHolder.removeResources(mBaseContext.getResources());
        // Cookie names are read here, before any plugin path exists, so assetCookieNames holds
        // only the base app's asset paths.
        loadAssetCookieNames(mBaseContext);

        // Installed plugins are loaded at startup only when PluginSupport reports support;
        // otherwise each plugin is loaded on demand through loadDiffPlugin.
        if (PluginSupport.isSupported())
        {
            loadInstalledPlugins();
        }
    }

    /**
     * 更新资源
     */
    public static void updateResources()
    {
        // Builds a fresh AssetManager through its hidden constructor and addAssetPath in a fixed
        // order: the base paths (or the package resource path when none were captured), then the
        // shared framework or WebView paths, then each loaded plugin APK at its recorded pathinfo.
        // The resulting PluginResources replaces mResources on the base context and on
        // mPackageInfo. Any failure is swallowed; fields already written before the failure keep
        // their new values.
        try
        {
            AssetManager assets = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", new Class[]{String.class});
            if (assetCookieNames.size() != 0)
            {
                for (String s : assetCookieNames)
                {
                    addAssetPath.invoke(assets, new Object[]{s});
                }
            } else
            {

                addAssetPath.invoke(assets, new Object[]{ContextUtils.getContext().getPackageResourcePath()});
            }
            addSharedAssetPaths(ContextUtils.getContext().getResources(), assets);
            if (loadedDiffPlugins != null && loadedDiffPlugins.size() != 0)
            {
                Set<String> keys = loadedDiffPlugins.keySet();
                for (String key : keys)
                {
                    // The config plugin is tracked as loaded, but its APK is never added to the
                    // asset paths.
                    if (key.equalsIgnoreCase("pluginwebdiff_config_shortstory"))
                    {
                        continue;
                    }
                    // Uses the pathinfo recorded at load time rather than asking PluginUtil again,
                    // so the asset path matches the APK that the class loader was given.
                    addAssetPath.invoke(assets, PluginUtil.getAPKPath(key, loadedPluginPathInfos.get(key)));
                }
            }

            PluginResources resource = new PluginResources(assets, ContextUtils.getContext().getResources().getDisplayMetrics(), ContextUtils.getContext().getResources().getConfiguration());
            // setFieldAllClass is used for the base context and setField for mPackageInfo, so both
            // hold the same Resources instance afterwards.
            Util.setFieldAllClass(ContextUtils.getContext().getBaseContext(), "mResources", resource);
            Util.setField(mPackageInfo, "mResources", resource);
            PluginResourceHolder.addResources(resource);
            // Clearing mTheme drops the theme built from the previous Resources.
            Util.setField(ContextUtils.getContext().getBaseContext(), "mTheme", null);
        } catch (Throwable e)
        {
        }
    }

    /**
     * 读取已安装的插件列表
     *
     * @return
     */
    public static ConcurrentHashMap<String, Plug_Manifest> buildInstalledPlugins()
    {
        // Copies HotfixManager's list into its own map, then keeps only entries that pass every
        // filter. A manifest missing from the list is loaded from the plugin; a present one is
        // pushed into the plugin with setManifest. Any exception ends the walk and returns the
        // entries collected so far.
        ConcurrentHashMap<String, Plug_Manifest> plugin = new ConcurrentHashMap<String, Plug_Manifest>();
        ConcurrentHashMap<String, Plug_Manifest> pluginList = new ConcurrentHashMap<>(HotfixManager.getAllPluginList(ContextUtils.getContext()));
        try
        {
            Set<Map.Entry<String, Plug_Manifest>> entrySet = pluginList.entrySet();

            for (Map.Entry<String, Plug_Manifest> entry : entrySet)
            {
                String id = entry.getKey();
                Plug_Manifest meta = entry.getValue();
                InstallablePlugin pi = (InstallablePlugin) PluginLauncher.getPlugin(id);

                if (entry.getValue() == null)
                {
                    meta = pi.loadManifest();
                } else
                {
                    pi.setManifest(entry.getValue());
                }

                // Entries with an empty id, and pluginwebdiff_zxing, are never added to the
                // installed list.
                if (!TextUtils.isEmpty(id) && !id.equals("pluginwebdiff_zxing"))
                {
                    // A search plugin below version 25 is left out, for example 24.0 is skipped
                    // and 25.0 is kept.
                    if (id.equals("pluginwebdiff_search_shortstory") && meta.getVersion() < 25)
                    {
                        continue;
                    }

                    // pluginwebdiff_ctad is left out when its version is above 1500000.
                    if ("pluginwebdiff_ctad".equals(id) && meta != null && meta.getVersion() > 1500000)
                    {
                        continue;
                    }

                    if (!pi.isCompatible())
                    {
                        continue;
                    }

                    // An installed copy older than the default is left out, for example
                    // pluginwebdiff_ctad at 100.0 against the default 101.0. Callers then treat it
                    // as not installed.
                    if (getDefaultPlugin().get(id) != null && getDefaultPlugin().get(id) > meta.getVersion())//插件版本比default带的低不处理
                    {
                        continue;
                    }
                    plugin.put(id, meta);
                }
            }
        } catch (Exception e)
        {
            LOG.E("log", e.getMessage());
        }

        return plugin;
    }

    //已加载的插件全局对象
    public static HashMap<String, Plug_Manifest> getLoadedDiffPlugin()
    {
        return loadedDiffPlugins;
    }

    public static String getLoadedDiffPluginPathinfo(String pluginName)
    {
        if (loadedPluginPathInfos == null)
        {
            return null;
        }

        return loadedPluginPathInfos.get(pluginName);
    }

    //已安装的插件全局对象
    public static ConcurrentHashMap<String, Plug_Manifest> getInstalledPlugin()
    {
        // This lazy build is not synchronized; two first callers can each build a map, and the
        // last assignment wins.
        if (installedPlugins != null)
        {
            return installedPlugins;
        }
        installedPlugins = buildInstalledPlugins();

        return installedPlugins;
    }

    /**
     * 获取插件列表路径
     *
     * @return
     */
    public static String getInstalledListFilePath()
    {
        // The list file sits directly in the inside-plugin directory under a fixed name.
        return PluginPath.getInsidePluginPath() + "installedlist.plugin";
    }

    /**
     * 保存已安装的插件
     *
     * @return
     */
    public static boolean saveInstalledPlugins()
    {
        // Returns true without writing anything when the list was never built. Otherwise it
        // rewrites the whole file as a JSON array of {"id": key, "meta": manifest.toString()}
        // objects, and returns false after logging any exception.
        synchronized (installFileLock)
        {
            if (installedPlugins == null)
            {
                return true;
            }
            boolean result;

            FileOutputStream fos = null;

            try
            {
                JSONArray plugins = new JSONArray();
                for (String key : installedPlugins.keySet())
                {
                    Plug_Manifest pm = installedPlugins.get(key);
                    JSONObject obj = new JSONObject();
                    obj.put(PLUGIN_ID, key);
                    obj.put("meta", pm.toString());
                    plugins.add(obj);
                }

                String res = plugins.toString();
                String filePath = getInstalledListFilePath();
                File f = new File(filePath);
                // FileOutputStream truncates an existing file, so an old longer list never leaves
                // trailing data behind.
                if (!f.exists())
                {
                    f.createNewFile();
                }
                fos = new FileOutputStream(f);
                // getBytes uses the platform default charset.
                fos.write(res.getBytes());
                result = true;

            } catch (Exception e)
            {
                LOG.E("log", e.getMessage());

                result = false;
            } finally
            {
                if (fos != null)
                {
                    try
                    {
                        fos.close();
                    } catch (IOException e)
                    {
                        LOG.E("log", e.getMessage());
                    }
                }
            }

            return result;
        }


    }

    /**
     * 安装assets下面的插件
     */
    public static void installInitPlugins()
    {
        // Walks the default table and skips hotfix plugins, which initHotFixPlugins handles. A
        // plugin is installed only when its default version beats the installed one, with -1
        // standing for absent. A plugin that was never installed is skipped unless it is the
        // config plugin. For example, pluginwebdiff_ctad missing from the list gives -1; 101.0 >
        // -1, but it is not the config plugin, so nothing happens.
        ConcurrentHashMap<String, Plug_Manifest> installedPlugins = getInstalledPlugin();
        HashMap<String, Double> defaultPlugins = getDefaultPlugin();

        Set<String> pluginNames = defaultPlugins.keySet();

        for (String pluginName : pluginNames)
        {
            if (PluginUtil.isHotFix(pluginName))
            {//hotfix初始化时会被安装
                continue;
            }
            Double defaultPluginVersion = defaultPlugins.get(pluginName);
            Double installedPluginVersion = -1.0;
            if (installedPlugins.get(pluginName) != null)
            {
                installedPluginVersion = installedPlugins.get(pluginName).getVersion();
            }

            InstallablePlugin pi = (InstallablePlugin) PluginLauncher.getPlugin(pluginName);
            if (pi == null)
            {//pi为空
                continue;
            }

            if (defaultPluginVersion > installedPluginVersion)
            {//默认版本大于已安装的，安装
                if (installedPluginVersion == -1 && !"pluginwebdiff_config_shortstory".equals(pi.pluginName))
                {// 未安装过的插件只安装配置插件
                    continue;
                }
                if (pi.install())//install
                {

                    try
                    {
                        if ("pluginwebdiff_bookdetail_shortstory".equals(pluginName))
                        {
                            // The loader is created and discarded after a successful bookdetail
                            // install, so only the effects of constructing it on the APK and its
                            // dex cache directory remain. Failures are only logged.
                            new DexClassLoader(PluginUtil.getAPKPath(pluginName), PluginUtil.getDexCacheParentDirectPath(pluginName), null, ContextUtils.getContext().getClassLoader().getParent());
                        }
                    } catch (Throwable e)
                    {
                        LOG.E("log", e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 安装assets下面的插件
     *
     * @param pluginName
     */
    public static void installAssetPlugin(String pluginName)
    {
        // Unlike installInitPlugins, this installs a plugin that is absent from the list even when
        // it has no default version. An installed plugin is reinstalled only when a default exists
        // and is higher.
        if (APPUtil.IS_DEBUG)
        {
            LOG.I("hycoon", "安装插件 》》》》》》》》》》" + pluginName);
        }
        ConcurrentHashMap<String, Plug_Manifest> installedPlugins = getInstalledPlugin();
        HashMap<String, Double> defaultPlugins = getDefaultPlugin();
        Double defaultPluginVersion = defaultPlugins.get(pluginName);
        Double installedPluginVersion = -1.0;
        if (installedPlugins.get(pluginName) != null)
        {
            installedPluginVersion = installedPlugins.get(pluginName).getVersion();
        }
        InstallablePlugin pi = (InstallablePlugin) PluginLauncher.getPlugin(pluginName);
        if (pi == null)
        {//pi为空
            return;
        }

        if (installedPluginVersion == -1 || (defaultPluginVersion != null && defaultPluginVersion > installedPluginVersion))
        {//未安装或默认版本大于已安装的，安装
            pi.install();
        }
    }

    /**
     * For existing users, pluginwebdiff_ctad is installed, loaded and preloaded on the calling
     * thread before anything else starts; for new users that work moves into the first pool task.
     * Inside each task the order install, load, preload matters: loading needs the APK on disk,
     * and preloading needs the loader entry that loading adds. The three tasks run concurrently,
     * and their loadDiffPlugin calls serialize on loadLock.
     */
    public static void installAssetPluginOnThread()
    {
        isNewUser = SPHelper.getInstance().getInt("iReader_version_code", 0) <= 0;
        if (!isNewUser)
        {
            installAssetPlugin("pluginwebdiff_ctad");
            loadDiffPlugin("pluginwebdiff_ctad");
            preLoadDexFile("pluginwebdiff_ctad");
        }
        ThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (isNewUser)
                {
                    installAssetPlugin("pluginwebdiff_ctad");
                    loadDiffPlugin("pluginwebdiff_ctad");
                    preLoadDexFile("pluginwebdiff_ctad");
                }
                installAssetPlugin("pluginwebdiff_bookshelf_shortstory");
                loadDiffPlugin("pluginwebdiff_bookshelf_shortstory");
                preLoadDexFile("pluginwebdiff_bookshelf_shortstory");
            }
        });
        ThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                installAssetPlugin("pluginwebdiff_bookstore_shortstory");
                loadDiffPlugin("pluginwebdiff_bookstore_shortstory");
                preLoadDexFile("pluginwebdiff_bookstore_shortstory");
                try
                {
                    // The class is loaded by name and instantiated, then the instance is
                    // discarded; any failure is only logged and the bookstore5 steps still run.
                    ContextUtils.getContext().getClassLoader().loadClass("com.torbedor.bookstore.ui.fragment.BookStoreFragment").newInstance();
                } catch (Throwable e)
                {
                    LOG.E("log", e.getMessage());
                }
                installAssetPlugin("pluginwebdiff_bookstore5");
                loadDiffPlugin("pluginwebdiff_bookstore5");
                preLoadDexFile("pluginwebdiff_bookstore5");
            }
        });
        ThreadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                installAssetPlugin("pluginwebdiff_common");
                loadDiffPlugin("pluginwebdiff_common");
                preLoadDexFile("pluginwebdiff_common");
                installAssetPlugin("pluginwebdiff_mine_shortstory");
                loadDiffPlugin("pluginwebdiff_mine_shortstory");
                preLoadDexFile("pluginwebdiff_mine_shortstory");
            }
        });
    }

    /**
     * Runs under loadLock and does nothing for a plugin that is not loaded. Only loadedDiffPlugins
     * loses the entry; its pathinfo stays in loadedPluginPathInfos but is no longer read by
     * updateResources. When the last plugin goes, the base loader is put back everywhere.
     * Otherwise the plugin is removed from the shared IreaderClassLoader, and the method returns
     * early without rebuilding resources if the holder's loader is not one.
     */
    public static void unloadPlugin(String pluginName)
    {
        synchronized (loadLock)
        {
            if (!isLoaded(pluginName))
            {
                return;
            }
            if (loadedDiffPlugins == null)
            {
                return;
            }
            loadedDiffPlugins.remove(pluginName);
            clearTintContextCache();

            if (loadedDiffPlugins.size() == 0)
            {
                Util.setField(mPackageInfo, "mClassLoader", mBaseClassLoader);
                Thread.currentThread().setContextClassLoader(mBaseClassLoader);
                PluginResourceHolder.addClassLoader(mBaseClassLoader);
                Thread.currentThread().setContextClassLoader(mBaseClassLoader);
            } else
            {
                ClassLoader classLoader = PluginResourceHolder.getClassLoaderOrNull();
                if (classLoader instanceof IreaderClassLoader)
                {
                    IreaderClassLoader ireaderClassLoader = (IreaderClassLoader) classLoader;
                    ireaderClassLoader.removePlugin(pluginName);
                } else
                {
                    return;
                }
            }
            // The rebuild drops the removed plugin's APK from the asset paths, because
            // updateResources iterates only the remaining loaded keys.
            updateResources();
        }
    }

    public static boolean isInstall(String pluginName)
    {
        getInstalledPlugin();
        return (installedPlugins != null && installedPlugins.containsKey(pluginName));
    }

    public static boolean isLoaded(String pluginName)
    {
        // Reads the map without any lock.
        return (loadedDiffPlugins != null && loadedDiffPlugins.containsKey(pluginName));
    }

    public static boolean isLoaded(String pluginName, Double version)
    {
        // Requires the loaded version to be at least the given one, for example loaded 30.0 and
        // asked 25.0 gives true, while asked 31.0 gives false.
        return (loadedDiffPlugins != null && loadedDiffPlugins.containsKey(pluginName) && loadedDiffPlugins.get(pluginName).getVersion() >= version);
    }

    /**
     * 加载插件
     *
     * @param pluginName
     */
    public static boolean loadDiffPlugin(String pluginName)
    {
        // A required version of 0.0 lets any already loaded copy with a non-negative version
        // satisfy the fast path.
        return loadDiffPlugin(pluginName, 0.0);
    }

    /**
     * Calls a no-argument clear() on the object if its class has one, then does the same for its
     * mThemedEntries field when present. Every invocation failure is ignored.
     */
    public static void clearObjectCaches(Object object)
    {
        if (object == null)
        {
            return;
        }

        Method clearMethod = Util.getMethod(object.getClass(), "clear");
        if (clearMethod != null)
        {
            try
            {
                clearMethod.invoke(object);
            } catch (Exception e)
            {
            }
        }

        Object entries = Util.getField(object, "mThemedEntries");
        if (entries != null)
        {
            Method clear = Util.getMethod(entries.getClass(), "clear");
            if (clear != null)
            {
                try
                {
                    clear.invoke(entries);
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Flushes the layout cache, empties five cache fields through clearObjectCaches, then drains
     * mTypedArrayPool by calling acquire until it returns null. Arrays taken out this way are not
     * released, so the pool ends empty.
     */
    public static void clearResoucesDrawableCache(Object resource)
    {
        if (resource == null)
        {
            return;
        }

        Method flushLayoutCache = Util.getMethod(resource.getClass(), "flushLayoutCache");
        if (flushLayoutCache != null)
        {
            try
            {
                flushLayoutCache.invoke(resource);
            } catch (Throwable e)
            {
                LOG.E("log", e.getMessage());
            }
        }


        Object mDrawableCache = Util.getField(resource, "mDrawableCache");
        Object mColorDrawableCache = Util.getField(resource, "mColorDrawableCache");
        Object mColorStateListCache = Util.getField(resource, "mColorStateListCache");
        Object animatorCache = Util.getField(resource, "mAnimatorCache");
        Object stateListAnimatorCache = Util.getField(resource, "mStateListAnimatorCache");


        clearObjectCaches(mDrawableCache);
        clearObjectCaches(mColorDrawableCache);
        clearObjectCaches(mColorStateListCache);
        clearObjectCaches(animatorCache);
        clearObjectCaches(stateListAnimatorCache);

        Object typedArrayPool = Util.getField(resource, "mTypedArrayPool");
        if (typedArrayPool != null)
        {
            Method acquire = Util.getMethod(typedArrayPool.getClass(), "acquire");
            try
            {
                while (true)
                {
                    Object typedArray = acquire.invoke(typedArrayPool);
                    if (typedArray == null)
                    {
                        break;
                    }
                }
            } catch (IllegalAccessException e)
            {
                LOG.E("log", e.getMessage());
            } catch (InvocationTargetException e)
            {
                LOG.E("log", e.getMessage());

            }
        }
    }

    /**
     * Empties the inflater constructor map and FragmentClient's cache, then the TintContextWrapper
     * static cache, so later lookups start over after the class loader or resources change.
     */
    public static void clearTintContextCache()
    {

        ViewInflaterFactory.mConstructorMap.clear();
        FragmentClient.clearCache();
        try
        {
            // The class is resolved through the app context's loader, and if it or its fields are
            // not found, the Throwable is swallowed and only the two earlier caches are cleared.
            Class<?> tintContextWrapper = ContextUtils.getContext().getClassLoader().loadClass("android.support.v7.widget.TintContextWrapper");
            Field cache = tintContextWrapper.getDeclaredField("sCache");
            Field sCacheLock = tintContextWrapper.getDeclaredField("CACHE_LOCK");
            if (sCacheLock != null)
            {
                sCacheLock.setAccessible(true);
                // The list is cleared while holding the same CACHE_LOCK object, so the clear does
                // not interleave with code that synchronizes on it.
                synchronized (sCacheLock.get(null))
                {
                    cache.setAccessible(true);
                    ((List) cache.get(null)).clear();
                }
            } else
            {
                cache.setAccessible(true);
                ((List) cache.get(null)).clear();
            }
        } catch (Throwable e)
        {
        }
    }

    /**
     * 加载已安装的web插件
     */
    public static void loadInstalledPlugins()
    {
        // Runs once under loadLock. Every installed web plugin is added to one new
        // IreaderClassLoader parented on the base context's loader, and that loader is then
        // installed into mPackageInfo, the thread context and PluginResourceHolder, followed by a
        // resource rebuild. The done flag is set only at the end, so a call that finds no
        // installed or no web plugins returns without it and a later call tries again.
        synchronized (loadLock)
        {
            if (isIniteInstallPlugins)
            {
                return;
            }
            ConcurrentHashMap<String, Plug_Manifest> installed = getInstalledPlugin();
            if (installed.isEmpty())
            {
                return;
            }
            Set<String> keys = installed.keySet();
            boolean added = false;
            IreaderClassLoader ireaderClassLoader = null;
            for (String pluginName : keys)
            {
                if (!PluginUtil.isWebPlugin(pluginName))
                {
                    continue;
                }
                if (ireaderClassLoader == null)
                {
                    ireaderClassLoader = new IreaderClassLoader(ContextUtils.getContext().getBaseContext().getClassLoader());
                }
                addPluginClassLoader(ireaderClassLoader, pluginName, installed.get(pluginName));
                added = true;
            }
            // The tint and inflater caches are cleared even when no web plugin was added.
            clearTintContextCache();

            if (!added)
            {
                return;
            }

            if (ireaderClassLoader != null)
            {
                Util.setField(mPackageInfo, "mClassLoader", ireaderClassLoader);
                Thread.currentThread().setContextClassLoader(ireaderClassLoader);
                PluginResourceHolder.addClassLoader(ireaderClassLoader);
            }


            updateResources();
            isIniteInstallPlugins = true;
        }
    }

    /**
     * Checked and set under the PluginManager.class monitor in initHotFixPlugins.
     */
    public static boolean hotFixInitialized = false;
    /**
     * Set only after loadInstalledPlugins has installed its loader and rebuilt resources.
     */
    public static boolean isIniteInstallPlugins = false;

    /**
     * Synchronized on the class, the same monitor initHotFixPlugins uses for its flag. Non-hotfix
     * names are ignored. If the app loader's parent is already a HotfixClassLoader, the APK is
     * added to it; otherwise a new HotfixClassLoader takes the base loader's old parent as its
     * own, and is written into the base loader's parent field. Because ClassLoader.loadClass asks
     * the parent first, classes in the hotfix APK are then found before those of the base APK.
     */
    public static synchronized void loadHotfixPlugin(String pluginName)
    {
        if (!PluginUtil.isHotFix(pluginName))
        {
            return;
        }
        ConcurrentHashMap<String, Plug_Manifest> installed = getInstalledPlugin();
        //创建HotfixClassLoader加载base.apk和plugin
        ClassLoader appClassLoader = ContextUtils.getContext().getBaseContext().getClassLoader();
        ClassLoader parentClassLoader = appClassLoader.getParent();
        if (parentClassLoader instanceof HotfixClassLoader)
        {
            HotfixClassLoader loader = (HotfixClassLoader) parentClassLoader;
            loader.addAPKPath(PluginUtil.getAPKPath(pluginName), PluginUtil.getLibFileInside(pluginName), PluginUtil.getPathInfo(pluginName));
        } else
        {
            ArrayList<String> dexes = new ArrayList<>();
            dexes.add(PluginUtil.getPathInfo(pluginName));
            HotfixClassLoader hotfixClassLoader = new HotfixClassLoader(PluginUtil.getAPKPath(pluginName), PluginUtil.getDexCacheParentDirectPath(pluginName), PluginUtil.getLibFileInside(pluginName), dexes, mBaseClassLoader.getParent());
            hotfixClassLoader.setOrgAPKClassLoader(mBaseClassLoader);
            Util.setField(mBaseClassLoader, "parent", hotfixClassLoader);
        }

        // Recording the hotfix plugin makes isLoaded true for it and puts its APK into the asset
        // paths on the next updateResources.
        recordLoadedPlugin(pluginName, installed.get(pluginName), PluginUtil.getPathInfo(pluginName));
    }

    /**
     * 安装默认版本高于已安装版本的hotfix插件，只执行一次
     */
    public static void initHotFixPlugins()
    {

        // The flag is set before any install, so a concurrent or later caller returns at once even
        // while the first call is still installing.
        synchronized (PluginManager.class)
        {
            if (hotFixInitialized)
            {
                return;
            }
            hotFixInitialized = true;
        }
        ConcurrentHashMap<String, Plug_Manifest> installedPlugins = getInstalledPlugin();


        HashMap<String, Double> defaultPlugins = getDefaultPlugin();

        Set<String> pluginNames = defaultPlugins.keySet();

        for (String pluginName : pluginNames)
        {
            if (PluginUtil.isHotFix(pluginName))
            {
                Double defaultPluginVersion = defaultPlugins.get(pluginName);
                Double installedPluginVersion = -1.0;
                if (installedPlugins.containsKey(pluginName))
                {
                    installedPluginVersion = installedPlugins.get(pluginName).getVersion();
                }

                InstallablePlugin pi = (InstallablePlugin) PluginLauncher.getPlugin(pluginName);

                // Only hotfix plugins from the default table are considered, with -1 for absent,
                // so a missing one is always installed when its default is above -1.
                if (defaultPluginVersion > installedPluginVersion)
                {//默认版本大于已安装的，安装
                    pi.install();
                }
            }
        }
    }


    /**
     * 加载插件，要求版本不低于已安装版本和默认版本
     *
     * @param pluginName
     */
    public static boolean loadLastVersionDiffPlugin(String pluginName)
    {
        // The required version is the higher of the on-disk manifest version (or -1 when there is
        // none) and the default. For example, disk 20.0 and default 22.0 require 22.0, and
        // loadDiffPlugin then reinstalls because 22.0 > 20.0 and 22.0 >= 22.0.
        InstallablePlugin pi = (InstallablePlugin) PluginLauncher.getPlugin(pluginName);
        Plug_Manifest meta = pi.loadManifest();
        double version = -1;
        if (meta != null)
        {
            version = meta.getVersion();
        }
        Double defaultVersion = getDefaultPlugin().get(pluginName);

        if (defaultVersion != null)
        {
            version = Math.max(version, defaultVersion);
        }
        return loadDiffPlugin(pluginName, version);
    }

    /**
     * Returns 0 when the plugin is not in the installed list or its manifest has no version.
     */
    public static double getPluginVersion(String pluginName)
    {
        getInstalledPlugin();
        double version = 0;
        if (installedPlugins.get(pluginName) != null)
        {
            Double v = installedPlugins.get(pluginName).getVersion();
            if (v != null)
            {
                version = v;
            }
        }

        return version;
    }


    /**
     * Returns 0 when the plugin is not loaded or its loaded manifest has no version.
     */
    public static double getLoadPluginVersion(String pluginName)
    {
        double version = 0;
        Plug_Manifest pm = getLoadedDiffPlugin() == null ? null : getLoadedDiffPlugin().get(pluginName);
        if (pm != null)
        {
            Double v = pm.getVersion();
            if (v != null)
            {
                version = v;
            }
        }

        return version;
    }

    /**
     * 增加插件URL到全局ClassLoader
     *
     * @param pluginName
     */
    public static boolean loadDiffPlugin(String pluginName, double version)
    {

        // The first check runs without a lock as a fast path; the same check is repeated under
        // loadLock because another thread may have loaded the plugin in between.
        if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(pluginName) && getLoadedDiffPlugin().get(pluginName).getVersion() >= version)
        {
            return true;
        }

        synchronized (loadLock)
        {
            if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(pluginName) && getLoadedDiffPlugin().get(pluginName).getVersion() >= version)
            {
                return true;
            }

            InstallablePlugin pi = (InstallablePlugin) PluginLauncher.getPlugin(pluginName);
            // A missing APK ends the load with false, except for the config plugin, which gets one
            // install attempt.
            if (!FILE.isExist(PluginUtil.getAPKPath(pluginName)))
            {//未安装
                if ("pluginwebdiff_config_shortstory".equals(pluginName))
                { //配置插件未安装，尝试安装一次
                    if (!pi.install())
                    {
                        return false;
                    }
                } else
                {
                    return false;
                }
            }
            Plug_Manifest manifest = pi.loadManifest();

            // Reinstalls when there is no manifest, or when the default is newer than the disk
            // copy and still meets the request. For example, default 22.0, disk 20.0 and requested
            // 0.0 reinstall. With requested 25.0 there is no reinstall, and the version check
            // below then returns false because 20.0 < 25.0.
            if (manifest == null || ((getDefaultPlugin().get(pluginName) != null && getDefaultPlugin().get(pluginName) > manifest.getVersion() && getDefaultPlugin().get(pluginName) >= version)))
            {//未安装或默认版本大于已安装版本
                pi.install();
                manifest = pi.loadManifest();
            }

            // pathinfo is read once, so the APK path, the native library path and the recorded
            // pathinfo all refer to the same installed copy.
            String pathInfo = PluginUtil.getPathInfo(pluginName);
            String apkPath = PluginUtil.getAPKPath(pluginName, pathInfo);
            String nativeLibraryPath = PluginUtil.getLibFileInside(pluginName, pathInfo);

            if (manifest == null || manifest.getVersion() < version)
            {
                return false;
            }

            ClassLoader classLoader = PluginResourceHolder.getClassLoaderOrNull();
            // An older copy that is already loaded is swapped inside the existing
            // IreaderClassLoader. If the holder's loader is not one, the loader stays unchanged,
            // but the new manifest is still recorded.
            if (getLoadedDiffPlugin() != null && getLoadedDiffPlugin().containsKey(pluginName))
            {/*同一个插件已经加载才进行替换操作*/
                if (classLoader instanceof IreaderClassLoader)
                {
                    IreaderClassLoader ireaderClassLoader = (IreaderClassLoader) classLoader;
                    ireaderClassLoader.removePlugin(pluginName);
                    ireaderClassLoader.addAPKPath(pluginName, apkPath, nativeLibraryPath, pathInfo);
                }
            } else
            {
                if (classLoader instanceof IreaderClassLoader)
                {
                    IreaderClassLoader ireaderClassLoader = (IreaderClassLoader) classLoader;
                    ireaderClassLoader.addAPKPath(pluginName, apkPath, nativeLibraryPath, pathInfo);
                } else
                {
                    // With no IreaderClassLoader yet, the current holder loader, which may be
                    // null, is wrapped as the parent of a new one, and that new loader is
                    // installed in the same three places loadInstalledPlugins uses.
                    IreaderClassLoader ireaderClassLoader = new IreaderClassLoader(classLoader);
                    ireaderClassLoader.addAPKPath(pluginName, apkPath, nativeLibraryPath, pathInfo);
                    Util.setField(mPackageInfo, "mClassLoader", ireaderClassLoader);
                    Thread.currentThread().setContextClassLoader(ireaderClassLoader);
                    PluginResourceHolder.addClassLoader(ireaderClassLoader);
                }
            }

            // Caches are cleared and the plugin is recorded before updateResources, because the
            // rebuild adds APKs from the recorded keys and pathinfos.
            clearTintContextCache();
            recordLoadedPlugin(pluginName, manifest, pathInfo);
            updateResources();
            return true;
        }

    }

    /**
     * 预加载指定插件的dex
     *
     * @param pluginName
     */
    public static void preLoadDexFile(String pluginName)
    {
        // Does nothing unless the holder's loader is an IreaderClassLoader. Entries are scanned
        // from count-1 down to 0, skipping indexes beyond the array, and only the first match at
        // the highest index has ensureInit called.
        if (APPUtil.IS_DEBUG)
        {
            LOG.I("hycoon", "preLoadDexFile  》》》》》》》》》》" + pluginName);
        }
        ClassLoader classLoader = PluginResourceHolder.getClassLoaderOrNull();
        if (classLoader == null)
        {
            return;
        }
        if ((classLoader instanceof IreaderClassLoader))
        {
            IreaderClassLoader ireaderClassLoader = (IreaderClassLoader) classLoader;

            PluginClassLoader[] pluginClassLoaders = ireaderClassLoader.getClassLoaders();
            int count = ireaderClassLoader.getClassLoaderCount();
            if (pluginClassLoaders == null)
            {
                return;
            }
            for (int i = count - 1; i >= 0; i--)
            {
                if (i < pluginClassLoaders.length)
                {
                    if (pluginClassLoaders[i] != null && pluginName.equals(pluginClassLoaders[i].getPluginId()))
                    {
                        pluginClassLoaders[i].ensureInit();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Same scan as the single-plugin version, but ensureInit is called on every non-null entry
     * within count and the array length.
     */
    public static void preLoadDexFile()
    {
        ClassLoader classLoader = PluginResourceHolder.getClassLoaderOrNull();
        if (classLoader == null)
        {
            return;
        }
        if ((classLoader instanceof IreaderClassLoader))
        {
            IreaderClassLoader ireaderClassLoader = (IreaderClassLoader) classLoader;

            PluginClassLoader[] pluginClassLoaders = ireaderClassLoader.getClassLoaders();
            int count = ireaderClassLoader.getClassLoaderCount();
            if (pluginClassLoaders == null)
            {
                return;
            }
            for (int i = count - 1; i >= 0; i--)
            {
                if (i < pluginClassLoaders.length)
                {
                    if (pluginClassLoaders[i] != null)
                    {
                        pluginClassLoaders[i].ensureInit();
                    }
                }
            }
        }

    }


    /**
     * 记录assets的cookie
     *
     * @param context
     */
    public static void loadAssetCookieNames(Context context)
    {
        // Cookies are 1-based, so indexes run from 1 to the block count inclusive. The list is
        // cleared first, so repeated calls do not accumulate, and duplicate paths are skipped. If
        // a reflective call throws, the error is logged and the list keeps what was added before
        // it.
        try
        {
            assetCookieNames.clear();
            AssetManager assets = context.getAssets();

            Method getStringBlockCount = Util.getMethod(assets.getClass(), "getStringBlockCount");
            Method getCookieName = Util.getMethod(assets.getClass(), "getCookieName", int.class);

            int cookieCount = 0;
            if (getStringBlockCount != null && assets != null)
            {
                // 获取cookie的值
                cookieCount = (Integer) getStringBlockCount.invoke(assets);
            }
            for (int i = 1; i <= cookieCount; ++i)
            {
                String assetPath = (String) getCookieName.invoke(assets, i);
                if (!assetCookieNames.contains(assetPath))
                {
                    assetCookieNames.add(assetPath);
                }
            }

        } catch (Throwable e)
        {
            LOG.E("PluginManager", e.getMessage());
        }
    }

    /**
     * 设置共享framework的资源
     *
     * @param resources
     */
    public static void addSharedAssetPaths(Resources resources, AssetManager assetManager)
    {
        // On API 21 to 27, every cookie path of the given resources that is not a base path and
        // does not contain "pluginweb" or "hotfix" is copied into the target AssetManager,
        // preferring addAssetPathAsSharedLibrary over addAssetPath. Plugin and hotfix APKs are
        // left out because updateResources adds loaded ones itself. On API 28 and above, only the
        // WebView package's sourceDir is added. Below API 21, nothing is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            try
            {
                ArrayList<String> cookieNames = new ArrayList<String>();
                AssetManager assets = resources.getAssets();
                Method getStringBlockCount = Util.getMethod(assets.getClass(), "getStringBlockCount");
                Method getCookieName = Util.getMethod(assets.getClass(), "getCookieName", int.class);
                Method addAssetPathAsSharedLibrary = Util.getMethod(assets.getClass(), "addAssetPathAsSharedLibrary", String.class);
                // Methods are looked up on the source AssetManager's class but invoked on the
                // target; both are AssetManager instances.
                int cookieCount = (Integer) getStringBlockCount.invoke(assets);
                for (int i = 1; i <= cookieCount; ++i)
                {
                    String name = (String) getCookieName.invoke(assets, i);
                    if (TextUtils.isEmpty(name))
                    {
                        continue;
                    }
                    if (assetCookieNames.contains(name) || name.contains("pluginweb") || name.contains("hotfix"))
                    {
                        continue;
                    }
                    cookieNames.add(name);
                }
                if (cookieNames.size() > 0)
                {
                    if (addAssetPathAsSharedLibrary != null)
                    {
                        for (String path : cookieNames)
                        {
                            //通过addAssetPathAsSharedLibrary去加载asset资源
                            addAssetPathAsSharedLibrary.invoke(assetManager, new Object[]{path});
                        }
                    } else
                    {
                        Method addAssetPath = Util.getMethod(assets.getClass(), "addAssetPath", String.class);
                        for (String path : cookieNames)
                        {
                            addAssetPath.invoke(assetManager, new Object[]{path});
                        }
                    }
                }
            } catch (Throwable e)
            {
                LOG.e(e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            try
            {
                ClassLoader baseClassLoader = mBaseClassLoader;
                Class webViewFactoryClass = baseClassLoader.loadClass("android.webkit.WebViewFactory");
                Method getLoadedPackageInfo = webViewFactoryClass.getDeclaredMethod("getLoadedPackageInfo");
                //调用WebViewFactory.getLoadedPackageInfo()获取WebView的包信息
                PackageInfo webViewPackageInfo = (PackageInfo) getLoadedPackageInfo.invoke(null);
                // A null package info adds nothing, and the fallback below runs only when
                // something in this block throws.
                if (webViewPackageInfo != null && webViewPackageInfo.applicationInfo != null)
                {
                    String sourceDir = webViewPackageInfo.applicationInfo.sourceDir;

                    AssetManager assets = resources.getAssets();
                    Method addAssetPathAsSharedLibrary = Util.getMethod(assets.getClass(), "addAssetPathAsSharedLibrary", String.class);
                    if (addAssetPathAsSharedLibrary != null)
                    {
                        addAssetPathAsSharedLibrary.invoke(assetManager, new Object[]{sourceDir});
                    } else
                    {
                        Method addAssetPath = Util.getMethod(assets.getClass(), "addAssetPath", String.class);
                        addAssetPath.invoke(assetManager, new Object[]{sourceDir});
                    }
                }
            } catch (Throwable e)
            {
                // The fallback matches the assigned package identifiers against two fixed system
                // APK paths, and adds each matching path whose file exists.
                try
                {
                    AssetManager assets = resources.getAssets();
                    Method addAssetPathAsSharedLibrary = Util.getMethod(assets.getClass(), "addAssetPathAsSharedLibrary", String.class);
                    Method getAssignedPackageIdentifiers = Util.getMethod(assets.getClass(), "getAssignedPackageIdentifiers");
                    if (getAssignedPackageIdentifiers != null)
                    {
                        Object packageIdentifiers = getAssignedPackageIdentifiers.invoke(assets);
                        if (packageIdentifiers != null)
                        {
                            SparseArray<String> identifiers = (SparseArray<String>) packageIdentifiers;
                            HashMap<String, String> webviewApkPath = new HashMap<>();
                            webviewApkPath.put("com.google.android.webview", "/system/app/WebViewGoogle/WebViewGoogle.apk");
                            webviewApkPath.put("com.android.webview", "/system/app/webview/webview.apk");
                            if (webviewApkPath.size() > 0)
                            {
                                for (int i = 0; i < identifiers.size(); i++)
                                {
                                    if (webviewApkPath.containsKey(identifiers.valueAt(i)))
                                    {
                                        String apkPath = webviewApkPath.get(identifiers.valueAt(i));
                                        if (FILE.isExist(apkPath))
                                        {
                                            if (addAssetPathAsSharedLibrary != null)
                                            {
                                                addAssetPathAsSharedLibrary.invoke(assetManager, new Object[]{apkPath});
                                            } else
                                            {
                                                Method addAssetPath = Util.getMethod(assets.getClass(), "addAssetPath", String.class);
                                                addAssetPath.invoke(assetManager, new Object[]{apkPath});
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable ex)
                {
                    LOG.e(ex);
                }
            }
        }
    }

    public static Double getBookStoreVersion()
    {
        // Returns null if the bookstore entry has been removed from the default table.
        return defaultPlugins.get("pluginwebdiff_bookstore_shortstory");
    }

    public static HashMap<String, Double> getDefaultPlugin()
    {
        return defaultPlugins;
    }

    /**
     * Builds {"17": [{"id": name, "version": v}, ...]} from the default table, leaving out the
     * config plugin. When the array ends up empty, the "17" key is omitted and an empty object is
     * returned. null is returned only when the default table is null.
     */
    public static JSONObject getDefaultPluginJson()
    {
        HashMap<String, Double> defaultPlugins = getDefaultPlugin();
        if (defaultPlugins != null)
        {
            JSONObject obj = new JSONObject();
            Set<String> pluginNames = defaultPlugins.keySet();

            JSONArray plugins = new JSONArray();
            JSONObject plugin;

            for (String pluginName : pluginNames)
            {
                if ("pluginwebdiff_config_shortstory".equals(pluginName))
                {
                    continue;
                }
                plugin = new JSONObject();
                try
                {
                    plugin.put(PLUGIN_ID, pluginName);
                    plugin.put(PLUGIN_VERSION, defaultPlugins.get(pluginName));
                } catch (JSONException e)
                {
                    LOG.E("log", e.getMessage());
                }
                plugins.add(plugin);

            }
            if (plugins.size() > 0)
            {
                try
                {
                    obj.put(String.valueOf(17), plugins);
                } catch (JSONException e)
                {
                    LOG.E("log", e.getMessage());
                }
            }

            return obj;
        }
        return null;
    }

    /**
     * Does nothing unless hotfix_class is in the installed list. When no crash time is recorded,
     * the current time is written. For example, a stored 1000 and a current 61000 give 60000 ms,
     * so hotfix_class is uninstalled. A stored value that is not a number makes Long.valueOf throw
     * out of this method.
     */
    public static void onCrash(Context context)
    {
        ConcurrentHashMap<String, Plug_Manifest> plugins = getInstalledPlugin();
        if (plugins.get("hotfix_class") == null)
        {
            return;
        }
        long lastCrashTime;
        long newCrashTime = System.currentTimeMillis();
        String record = Util.readString(PluginUtil.getCrashTimeFilePath(context));
        if (TextUtils.isEmpty(record))
        {
            Util.writeString(PluginUtil.getCrashTimeFilePath(context), String.valueOf(newCrashTime));
        } else
        {
            lastCrashTime = Long.valueOf(record);
            long duration = newCrashTime - lastCrashTime;
            // A second crash within 120000 ms (1000 * 60 * 2) of the recorded one uninstalls
            // hotfix_class. The timestamp is not updated then, so the window keeps counting
            // from the earlier crash. A zero or negative gap is treated as a fresh start.
            if (duration > 0 && duration < 1000 * 60 * 2l)
            {
                PluginLauncher.getPlugin("hotfix_class").uninstall();
            } else
            {
                Util.writeString(PluginUtil.getCrashTimeFilePath(context), String.valueOf(newCrashTime));
            }
        }
    }
}
