/*
 * Acts as the host-side PluginCallback for plugins and keeps the shared per-id cache of
 * PluginContext objects. m() is the main entry point: with no id it returns the application
 * context, otherwise it returns the cached PluginContext or builds, initializes and caches a new
 * one. removeFromCache and clearCache drop an entry so the next m() builds a fresh context.
 * isPluginReady and isInstalledLocally combine the cache with file checks. Most callback methods
 * are empty or return fixed values, and a few forward to utility classes for the package, screen
 * or path.
 */
package app.plugin2;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.callback.PluginCallback;
import app.event.PluginEvent;
import app.plugin.PackageUtil;
import app.task.PluginTask;
import app.task.PluginTaskListener;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.FILE;
import com.torbedor.utils.PATH;
import com.torbedor.utils.ScreenUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PluginHost implements PluginCallback, Serializable {

    /**
     * Static, so every PluginHost instance and the static helpers see the same id-to-context map.
     */
    public static HashMap<String, PluginContext> pluginCache = new HashMap<>();
    public static final String rsaPublicKeyOne = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB";
    public static final String rsaPublicKeyTwo = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB";
    public static final String rsaPublicKeyThree = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNmfyIOtU73DFoqN7XHuo9hnBPGVOitnaVf91YNrXwTJLl7pxmRWA0OEd2RWNC/1ajL4Afal4l8kfMMkfLk5ZW884DS6RUiB0rDbvR9B0+3nsEBOfMae7AazP4bj5RlL8SE6trQ/jZqiSa/zHrkAw0viKpIZGB73/4V8GiMITW3QIDAQAB";
    public String pluginId = null;

    /**
     * With no id, m() returns the application context, and G() passes null to s.
     */
    public PluginHost() {

    }

    /**
     * Lets the same class serve one plugin. The id selects the cache entry that m() returns.
     */
    public PluginHost(String pluginId) {
        this.pluginId = pluginId;
    }

    /*
     * plugin directory
     */
    @Override
    public String s(String pluginId) {
        return PluginUtil.getPlugDir(pluginId);
    }

    /*
     * inside plugin path
     */
    @Override
    public String g(String pluginId) {
        return PATH.getInsidePluginPath();
    }

    /*
     * Returns the host context when no plugin is set, otherwise the cached (or newly created) plugin context
     */
    @Override
    public Context m() {
        Context context = null;
        // Both a null and an empty id mean "no plugin" here.
        if (TextUtils.isEmpty(pluginId)) {
            context = ContextUtils.getContext();
        } else {
            context = pluginCache.get(pluginId);

            if (context == null) {
                // Older versions of a web plugin are cleaned before its context is built. The cast
                // needs the registry entry to be a InstallablePlugin, which getPlugin creates when
                // none exists.
                if (PluginUtil.isWebPlugin(pluginId)) {
                    InstallablePlugin plugin = (InstallablePlugin) PluginLauncher.getPlugin(pluginId);
                    plugin.cleanOldPlugins();
                }
                // initPlugin runs before the put, so an exception during initialization leaves
                // nothing in the cache.
                context = new PluginContext(ContextUtils.getContext());
                ((PluginContext) context).initPlugin(pluginId);
                pluginCache.put(pluginId, (PluginContext) context);
            }
        }

        return context;
    }

    /*
     * Drops the cached PluginContext so the plugin is loaded again on next use
     */
    public static void removeFromCache(String pluginId) {
        // Ignores null or empty ids. Removing an id that is not cached does nothing.
        if (!TextUtils.isEmpty(pluginId)) {
            pluginCache.remove(pluginId);
        }
    }

    /*
     * True when no plugin is given, or its context is cached and its APK exists
     */
    public static boolean isPluginReady(String pluginId) {
        boolean noPlugin = TextUtils.isEmpty(pluginId);
        if (noPlugin)
            return true;
        PluginContext pluginContext = pluginCache.get(pluginId);
        // A cached context alone is not enough. The APK file must still exist, so deleted files
        // make the plugin not ready even though it is cached.
        if (pluginContext != null && FILE.isExist(PluginUtil.getAPKPath(pluginId))) {
            return true;
        }
        return false;
    }

    public void clearCache() {
        removeFromCache(pluginId);
    }

    /*
     * Like isPluginReady, but also requires the plugin's lib directory
     */
    public boolean isInstalledLocally() {
        boolean noPlugin = TextUtils.isEmpty(pluginId);
        if (noPlugin)
            return true;
        PluginContext pluginContext = pluginCache.get(pluginId);
        if (pluginContext != null && FILE.isExist(PluginUtil.getAPKPath(pluginId))) {
            // Adds a third condition: the plugin's lib directory must exist as a directory.
            String libPath = PluginUtil.getLibFileInside(pluginId);
            if (FILE.isDirExist(libPath))
                return true;
        }
        return false;
    }

    /**
     * This and the other callbacks below that return null or do nothing leave those requests
     * unhandled by this host.
     */
    @Override
    public Drawable y(Context context, int progressViewType, String style,
            String progressBarImgUrl, String logoImgUrl,
            Drawable btnProgressDrawable, View upDetailView) {
        return null;
    }

    @Override
    public void n(String pluginId, int from, String retUrl) {

    }

    @Override
    public void i(Fragment f, int request_id) {

    }

    @Override
    public Drawable z(PluginTask task) {
        return null;
    }

    @Override
    public PluginTask[] o(String whereSql) {
        return null;
    }

    @Override
    public void q(String id) {

    }

    @Override
    public PluginTask a(int type, String value) {
        return null;
    }

    /**
     * Returns a constant true.
     */
    @Override
    public boolean d() {
        return true;
    }

    @Override
    public Drawable f(Context context, int preProgressIconID,
            String bgUrl, String maskBgUrl, String dynamicIconUrl) {
        return null;
    }

    @Override
    public void b(String pluginId) {

    }

    @Override
    public void H(String pluginId, int statusCode) {

    }

    @Override
    public String D(String book_id) {
        return "";
    }

    @Override
    public void r(PluginTask task, PluginTaskListener mListener) {
    }

    @Override
    public void h(Fragment f) {
    }

    @Override
    public void w(String pluginId, HashMap<String, String> readPopsInfo,
            boolean isPressed_Add2shetuan) {
    }

    @Override
    public void B(String pluginId, String versionName) {

    }

    @Override
    public void C(String pluginId, int isUntil, String msg) {

    }

    @Override
    public void u(String pluginId) {

    }

    @Override
    public void x(String pluginId, HashMap<String, String> pushinfos) {

    }

    @Override
    public void A(int pluginId,
            String pkgname,
            int versionCode,
            String versionName,
            boolean isForce,
            HashMap<String, Object> extra) {

    }

    @Override
    public boolean F(String pkgname) {
        // Asks PackageUtil whether a package with this name is installed on the device.
        return PackageUtil.isInstalled(ContextUtils.getContext(), pkgname);
    }

    @Override
    public String e(String xml) {
        // Returns the input unchanged.
        return xml;
    }

    @Override
    public int k() {
        // Returns the screen height from ScreenUtils. t() below returns the width.
        return ScreenUtils.getScreenHeight(ContextUtils.getContext());
    }

    @Override
    public int t() {
        return ScreenUtils.getScreenWidth(ContextUtils.getContext());
    }

    @Override
    public String G() {
        // Returns the plug directory for this host's own pluginId.
        return s(pluginId);
    }

    @Override
    public boolean p(String filePath) {
        // Starts the APK install through PackageUtil and returns true whatever that call does.
        PackageUtil.installApk(ContextUtils.getContext(), filePath);
        return true;
    }

    @Override
    public int l() {
        // Returns the fixed value 206.
        return 206;
    }

    @Override
    public void E(int type, String pkgname) {

    }

    @Override
    public void j(PluginEvent event) {
    }

    @Override
    public void c(Activity a) {

    }

    @Override
    public String v() {
        // Returns the fixed string "unknown".
        return "unknown";
    }

    @Override
    public boolean isLoginSuccess() {
        return false;
    }
}
