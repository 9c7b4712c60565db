/*
 * Lets a router ask each plugin route whether it takes a url and, if it does, turn that url into a
 * PluginHolder. The priority returned by match must then be passed to createHolder or resolve,
 * because resolve reads the version and the page differently for each kind. A MATCH_PAGE priority
 * relies on hostPage being set, which match guarantees. Whether a plugin takes part is read from
 * PluginManager again on every match.
 */
package app.route;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.dync.PluginHolder;

/**
 * Host-side route for one plugin, used by PluginRouter when the config plugin cannot answer.
 * It matches "plugin://<pluginId>[:version]/<page>" and, for a tab plugin, the host's page url
 * "page://main/<tab page class>". A plugin that is neither bundled nor installed matches nothing.
 */
public abstract class PluginRouteHandler {

    /** "plugin://<pluginId>/..." */
    public static final int MATCH_PLUGIN = 1;
    /** "page://main/<tab page class>" */
    public static final int MATCH_PAGE = 2;

    public final String pluginId;
    /** Full class name of the tab page the host asks for by page url, or null. */
    public final String hostPage;

    protected PluginRouteHandler(String pluginId, String hostPage) {
        this.pluginId = pluginId;
        this.hostPage = hostPage;
    }

    public String getPluginId() {
        return pluginId;
    }

    public boolean isEnabled() {
        return PluginManager.getDefaultPlugin().containsKey(pluginId) || PluginManager.isInstall(pluginId);
    }

    /**
     * The version asked for when the url names none: the version bundled with the app, or 0.
     */
    public String getDefaultVersion() {
        Double version = PluginManager.getDefaultPlugin().get(pluginId);
        // Unboxing makes the conditional a double, so a plugin that is not bundled gives "0.0" and
        // a bundled 2.0 gives "2.0"; createHolder parses either one back.
        return String.valueOf(version == null ? 0 : version);
    }

    /**
     * Returns MATCH_PLUGIN or MATCH_PAGE, or 0 when this handler does not take the url.
     */
    public int match(String url, Uri uri) {
        if (!isEnabled()) {
            return 0;
        }
        String scheme = uri.getScheme();
        // The scheme is compared without regard to case, but the host comparison is
        // case-sensitive.
        if ("plugin".equalsIgnoreCase(scheme) && pluginId.equals(uri.getHost())) {
            return MATCH_PLUGIN;
        }
        if (hostPage != null && "page".equalsIgnoreCase(scheme) && "main".equalsIgnoreCase(uri.getAuthority())
                && ("/" + hostPage).equals(uri.getPath())) {
            return MATCH_PAGE;
        }
        return 0;
    }

    public PluginHolder createHolder(String url, Uri uri, Bundle bundle, int priority) {
        String[] resolved = resolve(url, uri, priority);
        PluginHolder holder = new PluginHolder();
        holder.mPluginId = resolved[0];
        holder.mPluginVersion = Double.parseDouble(resolved[1]);
        holder.mPageName = resolved[2];
        holder.bundle = bundle;
        return holder;
    }

    /**
     * @return [0] pluginId, [1] version, [2] page, [3] extra
     */
    public String[] resolve(String url, Uri uri, int priority) {
        String version = priority == MATCH_PLUGIN && uri.getPort() > 0 ? String.valueOf(uri.getPort()) : getDefaultVersion();
        String page;
        if (priority == MATCH_PAGE) {
            // Keeps only the simple class name:
            // "com.torbedor.ireadercartoon.ui.fragment.FindFragment" gives "FindFragment".
            page = hostPage.substring(hostPage.lastIndexOf('.') + 1);
        } else {
            page = uri.getPath();
            if (!TextUtils.isEmpty(page)) {
                // Drops the leading slash, so "/a/b" becomes "a/b"; a missing or empty path is
                // left as it is.
                page = page.substring(1);
            }
        }
        return new String[]{pluginId, version, page, null};
    }
}
