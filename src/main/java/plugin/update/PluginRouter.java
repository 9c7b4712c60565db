/*
 * Maps a URL to the plugin that should serve it, either as a PluginHolder to open or as a String
 * array describing it. A fixed, ordered list of route handlers is consulted first: the first
 * handler whose match returns a positive priority builds the result and receives that priority.
 * Plugin-scheme URLs that no handler claims are parsed generically: the host is the plugin id, the
 * port is the version, and the path without its leading slash is the page. Two cases override the
 * generic result: a club-detail key and the bookstore's BookStoreFragment page.
 */
package plugin.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.plugin.plugin.dync.PluginHolder;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

import java.util.ArrayList;

import app.route.ConfigRouteHandler;
import app.route.ReaderRouteHandler;
import app.route.FindRouteHandler;
import app.route.MineRouteHandler;
import app.route.PluginRouteHandler;
import app.route.BookShelfRouteHandler;
import app.route.BookDetailRouteHandler;
import app.route.SearchRouteHandler;
import app.route.BookStoreRouteHandler;

/**
 * 插件路由器：根据URL路由到对应插件
 */
public final class PluginRouter {

    /** 协议前缀 */
    public static final String SCHEME_PLUGIN = "plugin";
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_PAGE = "page";

    /** URL 参数名：插件版本号 */
    public static final String KEY_PLUGIN_VERSION = "plugin_version";

    @Deprecated
    public static final int LEGACY_ZERO = 0;

    public static final int MAX_PRIORITY = Integer.MAX_VALUE;

    /**
     * Shared and built once; order matters because findHolder and resolveUrls stop at the first
     * handler with a positive match, so an earlier handler wins when two match the same URL.
     */
    public static final ArrayList<PluginRouteHandler> handlers = new ArrayList<>();

    static {
        handlers.add(new FindRouteHandler());
        handlers.add(new BookShelfRouteHandler());
        handlers.add(new BookStoreRouteHandler());
        handlers.add(new MineRouteHandler());
        handlers.add(new ReaderRouteHandler());
        handlers.add(new SearchRouteHandler());
        handlers.add(new BookDetailRouteHandler());
        handlers.add(new ConfigRouteHandler());
    }

    /**
     * 获取所有已启用 Handler 的名字列表
     */
    public static ArrayList<String> getEnabledHandlerNames() {
        // Collects plugin ids of the handlers reporting isEnabled, in registration order.
        ArrayList<String> names = new ArrayList<>();
        for (PluginRouteHandler handler : handlers) {
            if (handler.isEnabled()) {
                names.add(handler.getPluginId());
            }
        }
        return names;
    }

    /**
     * 获取当前内核的 versionCode，失败时返回 -1
     */
    public static int getVersionCode() {
        // Reads the host app's own versionCode; -1 covers both a missing context and a lookup
        // failure, and it compares below the 660 threshold used by the plugin-scheme parsers.
        Context ctx = ContextUtils.getContext();
        if (ctx != null) {
            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (Exception e) {
                LOG.E("iReader_log", "Could not get versionCode:" + e);
            }
        }
        return -1;
    }

    /**
     * 查找并创建持有者
     */
    public static PluginHolder findHolder(String url, Uri uri, Bundle bundle) {
        // A zero or negative priority means no match, so the loop moves on; null is returned when
        // nothing matches.
        if (TextUtils.isEmpty(url) || uri == null) {
            return null;
        }
        for (PluginRouteHandler handler : handlers) {
            int priority = handler.match(url, uri);
            if (priority > 0) {
                return handler.createHolder(url, uri, bundle, priority);
            }
        }
        return null;
    }

    /**
     * 查找插件信息
     */
    public static String[] resolveUrls(String url, Uri uri) {
        // Unlike findHolder this does not check url or uri itself; resolveUrl only calls it with a
        // parsed uri.
        for (PluginRouteHandler handler : handlers) {
            int priority = handler.match(url, uri);
            if (priority > 0) {
                return handler.resolve(url, uri, priority);
            }
        }
        return null;
    }


    /**
     * page:// 协议路由解析，当前始终返回 null
     */
    public static String[] resolvePageUrl(String url, Uri uri) {
        String pageName = uri.getPath();
        if (pageName.length() > 0) {
            pageName = pageName.substring(1, pageName.length());
        }
        return null;
    }

    /**
     * 根据URL创建持有者
     */
    public static PluginHolder createHolder(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String type = uri.getScheme();
            // Registered handlers get the first chance for every scheme; the generic plugin-scheme
            // parse runs only when none of them matches.
            PluginHolder holder = findHolder(url, uri,bundle);
            if (holder != null) {
                return holder;
            }
            // 若没有找到对应的 pluginId，则使用通用方法解析
            if (SCHEME_PLUGIN.equalsIgnoreCase(type)) {
                return createPluginHolder(url, uri, bundle);
            } else {
                return null;
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return null;
        }
    }

    /**
     * 解析跳转URL而返回数组
     */
    public static String[] resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri;
        String type;
        try {
            uri = Uri.parse(url);
            type = uri.getScheme();
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return null;
        }
        // http and https go only through the handlers, plugin through the generic parser, and page
        // to resolvePageUrl; any other scheme, or none, yields null.
        if (SCHEME_HTTP.equalsIgnoreCase(type) || SCHEME_HTTPS.equalsIgnoreCase(type)) {
            return resolveUrls(url, uri);
        } else if (SCHEME_PLUGIN.equalsIgnoreCase(type)) {
            return resolvePluginUrl(url, uri);
        } else if (SCHEME_PAGE.equalsIgnoreCase(type)) {
            return resolvePageUrl(url, uri);
        }
        return null;
    }

    /**
     * 创建Plugin host
     */
    public static PluginHolder createPluginHolder(String url, Uri uri, Bundle bundle) {
        try {
            String pluginId = uri.getHost();
            int port = uri.getPort();
            String pageName = uri.getPath();
            String key = uri.getQueryParameter("key");
            if (pageName.length() > 0) {
                pageName = pageName.substring(1, pageName.length());
            }
            // 按 host 查找已注册的 handler
            PluginRouteHandler handler = null;
            for (PluginRouteHandler h : handlers) {
                if (h.getPluginId().equals(pluginId)) {
                    handler = h;
                    break;
                }
            }
            // Uri.getPort returns -1 when no port is given, so the version falls back to the
            // matching handler's default version string, or to "0" when no handler has this id; a
            // non-numeric default makes parseDouble throw and the method returns null.
            String strPort = port > 0 ? String.valueOf(port) : (handler != null) ? handler.getDefaultVersion() : String.valueOf(0);
            double version = Double.parseDouble(strPort);
            // With a host versionCode of 660 or more and key "ch_readClub_detail", the page is
            // forced to ClubDetailFragment whatever the path says.
            if (getVersionCode() >= 660 && "ch_readClub_detail".equals(key)) {
                PluginHolder holder = new PluginHolder();
                holder.mPluginId = pluginId;
                holder.mPluginVersion = version;
                holder.mPageName = "ClubDetailFragment";
                holder.bundle = bundle;
                return holder;
            } else if (handler != null &&
                    handler.getPluginId().equals("pluginwebdiff_bookstore")) {
                if ("BookStoreFragment".equals(pageName)) {
                    // The bookstore page is built by its handler, which gets its own match
                    // priority for this URL; other pages of that plugin fall through to the
                    // generic holder.
                    return handler.createHolder(url, uri, bundle,handler.match(url,uri));
                }
            }
            PluginHolder holder = new PluginHolder();
            holder.mPluginId = pluginId;
            holder.mPluginVersion = version;
            holder.mPageName = pageName;
            holder.bundle = bundle;
            return holder;
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            return null;
        }
    }

    /**
     * plugin:// 协议路由解析
     * @return string [0] = pluginId , string [1] = version , string [2] = page
     */
    public static String[] resolvePluginUrl(String url, Uri uri) {
        try {
            String pluginId = uri.getHost();
            int port = uri.getPort();
            String pageName = uri.getPath();
            String key = uri.getQueryParameter("key");
            if (pageName.length() > 0) {
                pageName = pageName.substring(1, pageName.length());
            }
            // 按 host 查找已注册的 handler
            PluginRouteHandler handler = null;
            for (PluginRouteHandler h : handlers) {
                if (h.getPluginId().equals(pluginId)) {
                    handler = h;
                    break;
                }
            }
            // Here the version stays a string and is never parsed, so a non-numeric default passes
            // through unchanged.
            String strPort = port > 0 ? String.valueOf(port) : (handler != null) ? handler.getDefaultVersion() : String.valueOf(0);
            if (getVersionCode() >= 660 && "ch_readClub_detail".equals(key)) {
                return new String[]{pluginId, strPort, "ClubDetailFragment", ""};
            } else if (handler != null && handler.getPluginId().equals("pluginwebdiff_bookstore")) {
                if ("BookStoreFragment".equals(pageName)) {
                    return handler.resolve(url, uri,handler.match(url,uri));
                }
            }
            return new String[]{pluginId, strPort, pageName, null};
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            // Any exception, such as one from a null path, is logged and turns into null rather
            // than a partial array.
            return null;
        }
    }
}
