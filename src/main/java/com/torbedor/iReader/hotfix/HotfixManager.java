/*
 * Reads the installed-plugin list file, builds a Plug_Manifest for every listed plugin, and picks
 * out the hotfix plugins that apply to the running app. It then puts one HotfixClassLoader,
 * holding every picked APK, into the parent slot of the application's class loader. Standard
 * parent-first delegation then asks that loader before the app's own classes. The static maps are
 * shared state: readInstalledHotfix replaces both on every call, and loadHotfixPluginClassLoader
 * and getAllPluginList rely on that refresh.
 */
package com.torbedor.iReader.hotfix;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HotfixManager {
    /**
     * Set only by init; getApplication returns null until init has run.
     */
    public static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }


    /**
     * 热修复包加入到 classloader中
     */
    public static void init(Application application) {
        sApplication = application;
        loadHotfixPluginClassLoader(application);
    }


    /**
     * 读取 所有插件列表
     *
     * @param application
     * @return
     */
    public static HashMap<String, Plug_Manifest> getAllPluginList(Application application) {
        // The list is null only until the first read, and every later readInstalledHotfix call,
        // including the one inside init, replaces it with a fresh map.
        if (mAllPluginList == null) {
            readInstalledHotfix(application);
        }
        return mAllPluginList;
    }


    /**
     * 将 HotfixClassLoader 设置为 application classloader 的 parent
     *
     * @param application
     */
    public synchronized static void loadHotfixPluginClassLoader(Application application) {
        // Rereads the list file on every call. A missing, empty or unparsable file yields an empty
        // map, and the class loader chain is then left untouched.
        HashMap<String, Plug_Manifest> map = readInstalledHotfix(application);
        if (map == null || map.size() == 0) {
            return;
        }

        // This is the loader that the hotfix loader will wrap. After an earlier successful call,
        // it is already a HotfixClassLoader.
        ClassLoader parent = application.getClassLoader().getParent();
        HotfixClassLoader hotfixClassLoader = null;
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            // If an earlier call or an earlier plugin of this loop already made the HotfixClassLoader,
            // each APK is added to it instead of stacking a second loader.
            if (parent instanceof HotfixClassLoader) {
                hotfixClassLoader = (HotfixClassLoader) parent;
                hotfixClassLoader.addAPKPath(PluginPath.getAPKPath(key), PluginPath.getLibFileInside(key),
                        PluginPath.getPathInfo(key));
            } else {
                ArrayList<String> paths = new ArrayList<>();
                String pathInfo = PluginPath.getPathInfo(key);
                paths.add(pathInfo);
                hotfixClassLoader = new HotfixClassLoader(PluginPath.getAPKPath(key, pathInfo),
                        PluginPath.getDexCacheParentDirectPath(), PluginPath.getLibFileInside(key), paths, parent);
                // Example: with keys hotfixA and hotfixB and no earlier loader, the first key met
                // creates the loader with a one-path list. This assignment sends the second key to
                // addAPKPath. HashMap iteration order decides which key comes first.
                parent = hotfixClassLoader;
            }
        }
        // Gives the hotfix loader a reference to the app loader it will sit under.
        hotfixClassLoader.setOrgAPKClassLoader(application.getClassLoader());
        // The parent field is rewritten by reflection only after all APKs are added, so no class
        // can resolve through a half-filled loader.
        PluginPath.setField(application.getClassLoader(), "parent", hotfixClassLoader);
    }



    /**
     * Every plugin in the list file, keyed by id. mHotFixpluginList holds only the hotfix subset
     * that readInstalledHotfix also returns.
     */
    public static HashMap<String, Plug_Manifest> mAllPluginList;
    public static HashMap<String, Plug_Manifest> mHotFixpluginList;





    /***
     * @param context
     * 读取所有已经安装的插件列表，返回其中的热修复插件
     */
    public static HashMap<String, Plug_Manifest> readInstalledHotfix(Context context) {
        // Fresh maps are made first, so a missing file leaves both empty. A failure partway
        // through leaves only the entries added before it.
        mHotFixpluginList = new HashMap<>();
        mAllPluginList = new HashMap<>();
        String path = PluginPath.getInstalledPluginListFilePath();
        File file = new File(path);
        if (file.exists()) {
            try {
                // fis
                InputStream fis = new FileInputStream(file);
                // outputstream

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                int b = 0;
                // readed_len
                int len = 0;
                // The loop ends when read returns -1 at end of file, and also on a 0-byte read.
                // len counts the bytes, so an empty file skips parsing.
                while (0 < (b = fis.read(buf, 0, 512))) {
                    baos.write(buf, 0, b);
                    len += b;
                }
                fis.close();
                baos.close();
                if (len > 0) {
                    // The file is expected to be a UTF-8 JSON array of objects, each with an "id"
                    // and an optional "meta" string.
                    String content = new String(baos.toByteArray(), "UTF-8");
                    JSONArray jsons = JSON.parseArray(content);
                    if (jsons != null) {
                        for (int i = 0, size = jsons.size(); i < size; i++) {
                            JSONObject jsonObj = jsons.getJSONObject(i);
                            String id = jsonObj.getString("id");
                            String plugMeta = jsonObj.getString("meta");
                            Plug_Manifest meta = null;
                            if (!TextUtils.isEmpty(plugMeta)) {
                                meta = new Plug_Manifest(plugMeta);
                            }
                            // meta is null only when the list entry has no meta text, because the
                            // constructor never yields null. In that case the manifest comes from
                            // assets/plugin.meta inside the plugin's APK.
                            if (meta == null) {
                                String json = PluginPath.unzipFileStringByRegForPlug(PluginPath.getAPKPath(id),
                                        "assets/plugin.meta");
                                meta = new Plug_Manifest(json);
                            }
                            // Non-hotfix plugins are stored here too. For a duplicate id, the
                            // later entry wins.
                            mAllPluginList.put(id, meta);

                            // A hotfix needs a non-empty id starting with "hotfix" and must also
                            // pass PluginPath.isSupportPlugin.
                            if (!TextUtils.isEmpty(id) && id.startsWith("hotfix") &&
                                    PluginPath.isSupportPlugin(meta)) {
                                try {
                                    String hostPackage = context.getPackageName();
                                    ArrayList<String> otherPackages = meta.getPackageNames();
                                    // The host package must appear in the manifest's packageNames,
                                    // so an empty list excludes the plugin.
                                    if (otherPackages != null && (hostPackage.length() > 0) &&
                                            otherPackages.contains(hostPackage)) {
                                        mHotFixpluginList.put(id, meta);
                                    }
                                } catch (Throwable e) {
                                    // If the package check throws, the plugin is still included.
                                    mHotFixpluginList.put(id, meta);
                                }
                            }

                        }
                    }
                }

            } catch (Exception e) {
                // Any exception stops the loop, and the remaining entries are not read.
                e.printStackTrace();
            }
        }
        return mHotFixpluginList;
    }
}
