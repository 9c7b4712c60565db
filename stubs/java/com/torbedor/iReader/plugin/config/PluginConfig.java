/*
 * Stand-in for the config plugin's PluginConfig (pluginwebdiff_config_shortstory), whose APK is not
 * here. The host reaches it only by reflection through the application's class loader, after
 * PluginManager.loadDiffPlugin("pluginwebdiff_config_shortstory") (DyncEnterManager,
 * PluginUpdateManager). It tells which plugin page a url opens, and which plugins must be updated.
 */
package com.torbedor.iReader.plugin.config;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.plugin.plugin.dync.PluginHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PluginConfig {

    /** Host page url "page://main/<class>" of a tab -> the plugin that holds that page. */
    private static final HashMap<String, String> TAB_PLUGINS = new HashMap<>();

    static {
        TAB_PLUGINS.put("com.torbedor.ireadercartoon.ui.fragment.FindFragment", "pluginwebdiff_find_shortstory");
        TAB_PLUGINS.put("com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment", "pluginwebdiff_bookshelf_shortstory");
        TAB_PLUGINS.put("com.torbedor.ireadercartoon.ui.fragment.BookLibraryFragment", "pluginwebdiff_bookstore_shortstory");
        TAB_PLUGINS.put("com.torbedor.ireadercartoon.ui.fragment.MineFragment", "pluginwebdiff_mine_shortstory");
    }

    /**
     * "plugin://<id>[:version]/<page>?..." opens that page of that plugin (an empty page is the
     * plugin's main class); "page://main/<tab page class>" opens the tab page of its plugin. Any
     * other url (http, other host pages) is not a plugin page: null.
     */
    public static PluginHolder queryPluginFromUrl(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String page = path.startsWith("/") ? path.substring(1) : path;
        PluginHolder holder = new PluginHolder();
        holder.bundle = bundle;
        if ("plugin".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getAuthority())) {
            holder.mPluginId = uri.getHost();
            holder.mPluginVersion = uri.getPort() > 0 ? uri.getPort() : 0;
            holder.mPageName = page;
            return holder;
        }
        if ("page".equalsIgnoreCase(uri.getScheme()) && "main".equalsIgnoreCase(uri.getAuthority()) && TAB_PLUGINS.containsKey(page)) {
            holder.mPluginId = TAB_PLUGINS.get(page);
            holder.mPageName = page.substring(page.lastIndexOf('.') + 1);
            return holder;
        }
        return null;
    }

    /**
     * Plugins whose installed version is sent in the forced-update sync.
     */
    public static ArrayList<String> getForceUpdatePlugins() {
        return new ArrayList<>(Arrays.asList("pluginwebdiff_reader_shortstory", "pluginwebdiff_find_shortstory",
                "pluginwebdiff_bookshelf_shortstory", "pluginwebdiff_bookstore_shortstory", "pluginwebdiff_mine_shortstory"));
    }
}
