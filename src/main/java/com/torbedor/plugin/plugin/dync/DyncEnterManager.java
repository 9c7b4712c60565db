package com.torbedor.plugin.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.fragment.app.Fragment;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.base.load.LoadPluginFragment;
import com.torbedor.base.web.BaseWebFragment;
import com.torbedor.plugin.module.ModuleManager;
import com.torbedor.plugin.module.idriver.IModule;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import java.lang.reflect.Method;
import java.net.URI;

import app.plugin2.InstallablePlugin;
import plugin.update.PluginLauncher;
import plugin.update.PluginRouter;
import plugin.update.PluginUpdateManager;

/**
 * <pre>
 * 此类把整个插件化体系的入口作为封装入口，整合不同的插件化框架
 * </pre>
 */
public final class DyncEnterManager {

    public final static String BUNDLE_KEY_NOT_FULLSCREEN = "BUNDLE_KEY_NOT_FULLSCREEN";
    public final static String BUNDLE_KEY_NOT_FULLSCREEN_TITLE = "BUNDLE_KEY_NOT_FULLSCREEN_TITLE";
    public final static String BUNDLE_KEY_SKIP_START_ACTIVITY = "BUNDLE_KEY_SKIP_START_ACTIVITY";

    public final static String PLUGIN_SCHEME = "plugin";
    public final static String PAGE_SCHEME = "page";
    public final static String HTTP_SCHEME = "http";
    public final static String HTTPS_SCHEME = "https";

    public static ArrayMap<String, String> fragmentClassNames = new ArrayMap<>();
    static {
        fragmentClassNames.put("DalbeRixFragment", "com.torbedor.ireadercartoon.dg.DalbeRixFragment");
    }


    /**
     * Walks only the superclass chain of cs, never its interfaces, so clazz must be a class for a
     * match. An interface cs gets past the equality check only if it is clazz itself.
     */
    public static boolean isSubclassOf(Class cs, Class clazz) {
        if (cs == clazz) {
            return true;
        }

        if (cs == Object.class) {
            return !cs.isPrimitive();
        }

        // Arrays are compared by their component types, recursively.
        if (cs.isArray()) {
            if (cs.isArray() && isSubclassOf(cs.getComponentType(), clazz.getComponentType())) {
                return true;
            } else {
                return false;
            }
        }

        if (!cs.isInterface()) {
            Class superclass = cs.getSuperclass();
            for (; superclass != null; superclass = superclass.getSuperclass()) {
                if (superclass == clazz) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Loads the class through the application context's class loader. Fragment is tested before
     * Activity, and a class that is neither keeps the launcher's default type. Any failure, such
     * as an unknown class name, is logged and yields null.
     */
    public static PluginLauncher createEnter(String enterClassName, Bundle bundle) {
        try {
            PluginLauncher enter = new PluginLauncher();
            final ClassLoader classLoader = ContextUtils.getContext().getClassLoader();
            enter.targetClass = classLoader.loadClass(enterClassName);
            if (isSubclassOf(enter.targetClass, Fragment.class)) {
                enter.type = PluginLauncher.TYPE_FRAGMENT;
            } else if (isSubclassOf(enter.targetClass, Activity.class)) {
                enter.type = PluginLauncher.TYPE_ACTIVITY;
            }
            enter.extras = bundle;
            return enter;
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return null;
    }

    /**
     * Returns true even when activity is null and nothing is started. A parse failure or an Intent
     * that can't be handled (an exception from startActivity) returns false.
     */
    public static boolean openInBrowser(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (activity != null) {
                activity.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return false;
    }

    /**
     * 插件化体系
     * <p>
     * 此方法如果插件化体系没有，则返回空，尝试走业务框架的模拟插件化体系
     */
    public static PluginHolder queryPluginHolder(String uri, Bundle bundle) {
        // Stays null when the config diff plugin fails to load without throwing. Only an exception
        // falls through to PluginRouter.
        PluginHolder holder = null;

        try {
            if (PluginManager.loadDiffPlugin("pluginwebdiff_config_shortstory")) {
                final ClassLoader classLoader = ContextUtils.getContext().getClassLoader();
                Class<?> pluginConfig = classLoader.loadClass("com.torbedor.iReader.plugin.config.PluginConfig");
                // Calls the static queryPluginFromUrl(String, Bundle) by reflection, passing null
                // as the receiver.
                Method queryPluginFromUrl = pluginConfig.getDeclaredMethod("queryPluginFromUrl", String.class, Bundle.class);
                holder = (PluginHolder) queryPluginFromUrl.invoke(null, uri, bundle);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());

            // 尝试用全新的插件化体系去载入
            holder = PluginRouter.createHolder(uri, bundle);
        }
        return holder;
    }

    /**
     * Changes '/' or '|' in the name parameter to "%2B", but only for book-store plugin addresses.
     * Example: ".../BookStoreFragment?name=a/b&key=1" gives the slice "name=a/b", which becomes
     * "name=a%2Bb". Slashes take priority: when both characters appear, only the slashes are
     * replaced.
     */
    public static String fixBookStoreUrl(String oUri) {
        String pattern = "plugin://pluginwebdiff_bookstore/BookStoreFragment";
        String nameParam = "name=";
        String keyParam = "&key";
        if (oUri.startsWith(pattern)) {
            int index = oUri.indexOf(nameParam);
            int index1 = oUri.indexOf(keyParam);
            // Needs "&key" to appear after "name=". If "&key" is absent, index1 is -1 and the
            // address is returned unchanged.
            if (index >= 0 && index < index1) {
                String substring = oUri.substring(index, index1);
                if (!TextUtils.isEmpty(substring) && substring.contains("/")) {
                    String replace = substring.replace("/", "%2B");
                    // String.replace changes every occurrence of the slice in the whole address,
                    // not just the first.
                    oUri = oUri.replace(substring, replace);
                } else if (!TextUtils.isEmpty(substring) && substring.contains("|")) {
                    String replace = substring.replace("|", "%2B");
                    oUri = oUri.replace(substring, replace);
                }
            }
        }
        return oUri;
    }

    /**
     * Goes through the full resolution chain, so unlike getPluginFragment it can also return
     * built-in pages and web fragments.
     */
    public static Fragment getFragment(String uri, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("url")) {
            bundle.putString("url", uri);
        }
        PluginLauncher enter = queryEnterFromUrlInner(uri, bundle);
        if (enter != null) {
            return enter.createFragment();
        }
        return null;
    }

    public static PluginLauncher getPluginEnter(String uri, Bundle bundle) {
        PluginHolder holder = queryPluginHolder(uri, bundle);
        if (holder != null) {
            // Records an information event for the matched holder.
            holder.info();//信息打点
            PluginLauncher jumpData = null;
            if ("main".equals(holder.mPluginId)) { // main 说明是项目原有页面
                // A "main" plugin id refers to a page in the host app, so no install or version
                // checks happen and the class is loaded by name.
                jumpData = createEnter(holder.mPageName, holder.bundle);
            } else { // 是插件页面
                if (bundle != null && !TextUtils.isEmpty(holder.mExtra)) {
                    bundle.putString("extra", holder.mExtra);
                }

                // 更新相关bundle
                if(bundle != null && bundle.containsKey("plugin_version")){
                    // A plugin_version in the caller's bundle overrides the version the holder
                    // resolved.
                    holder.mPluginVersion = bundle.getInt("plugin_version");
                }

                // The MAX_VERSION sentinel means the latest version is required, so the update
                // manager must hold at least that version. Otherwise the installed version must be
                // at least the requested one: a request for 3 with 2 installed counts as not
                // installed.
                if (holder.mPluginVersion == PluginUpdateManager.MAX_VERSION) {
                    holder.mIsInstalled = PluginManager.isInstall(holder.mPluginId) && PluginUpdateManager.getInstance().hasVersionAtLeast(holder.mPluginId, holder.mPluginVersion);
                } else {// 需要检测版本号是否正确
                    holder.mIsInstalled = PluginManager.isInstall(holder.mPluginId) && holder.mPluginVersion <= PluginManager.getPluginVersion(holder.mPluginId);
                    if(!holder.mIsInstalled){
                        // Only this plugin gets an install attempt in place; the cast relies on
                        // the registry returning a InstallablePlugin for it.
                        if("pluginwebdiff_config_shortstory".equals(holder.mPluginId)) {
                            InstallablePlugin plugin = (InstallablePlugin) app.plugin2.PluginLauncher.getPlugin(holder.mPluginId);
                            holder.mIsInstalled = plugin.install();
                        }
                    }
                }

                // 没有安装，需要加载，展示动画界面
                if (!holder.mIsInstalled) {
                    // When the plugin is missing or outdated, the result is a loading screen
                    // rather than the page. It gets the plugin id, the version (stored as a
                    // double), and the original url when that key is absent.
                    jumpData = new PluginLauncher();
                    jumpData.targetClass = LoadPluginFragment.class;
                    jumpData.type = PluginLauncher.TYPE_FRAGMENT;
                    jumpData.extras = holder.bundle;
                    if (jumpData.extras == null) {
                        jumpData.extras = new Bundle();
                    }
                    if (!jumpData.extras.containsKey("url")) {
                        jumpData.extras.putString("url", uri);
                    }
                    jumpData.extras.putString("pluginId", holder.mPluginId);
                    jumpData.extras.putDouble("pluginVersion", holder.mPluginVersion);
                } else {// 否则加载插件Class
                    // Only an InstallablePlugin from the registry is loaded. Any other object, or
                    // null, leaves jumpData null.
                    Object plugin = app.plugin2.PluginLauncher.getPlugin(holder.mPluginId);
                    if (plugin instanceof InstallablePlugin) {
                        boolean loadPluginResult = false;
                        // 动态加载插件资源
                        if (holder.mPluginVersion == PluginUpdateManager.MAX_VERSION) {
                            // A sentinel version loads the newest diff plugin, and any other
                            // version loads the regular one. When loading fails, jumpData stays
                            // null.
                            loadPluginResult = PluginManager.loadLastVersionDiffPlugin(holder.mPluginId);
                        } else {
                            loadPluginResult = PluginManager.loadDiffPlugin(holder.mPluginId);
                        }
                        if (loadPluginResult) {
                            // 模块
                            if (ModuleManager.instance().isModule(holder.mPluginId)) {
                                // For a registered module, its own mapping of page name to entry
                                // class is used. The loaded manifest serves only as a fallback
                                // when the module lookup returns null.
                                final IModule module = ModuleManager.instance().getModule(holder.mPluginId);
                                if (module != null) {
                                    jumpData = createEnter(module.getEnterName(holder.mPageName), holder.bundle);
                                } else {
                                    final Plug_Manifest plug = PluginManager.getLoadedDiffPlugin().get(holder.mPluginId);
                                    if (plug != null) {
                                        jumpData = createEnter(plug.getEnterClassName(holder.mPageName), holder.bundle);
                                    }
                                }
                            } else {
                                final Plug_Manifest plug = PluginManager.getLoadedDiffPlugin().get(holder.mPluginId);
                                if (plug != null) {
                                    jumpData = createEnter(plug.getEnterClassName(holder.mPageName), holder.bundle);
                                }
                            }
                        }
                    }
                }
                if (jumpData != null) {
                    // The plugin id is stamped on every non-null result, whether it is the loading
                    // screen or the real entry.
                    jumpData.pluginId = holder.mPluginId;
                }
            }

            return jumpData;
        }
        return null;
    }

    public static Fragment getPluginFragment(String uri, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (!bundle.containsKey("url")) {
            bundle.putString("url", uri);
        }

        PluginLauncher enter = getPluginEnter(uri, bundle);
        if (enter != null) {
            return enter.createFragment();
        }
        return null;
    }

    public static String makePageUrl(String pageName) {
        return PAGE_SCHEME + "://main" + "/" + pageName;
    }
    public static String makePluginUrl(String url) {
        return PLUGIN_SCHEME + "://" + url;
    }

    /**
     * Null or empty input returns null at once.
     */
    public static PluginLauncher queryEnterFromUrlInner(String uri, Bundle bundle) {
        if (STR.isEmpty(uri)) return null;

        try {
            // All spaces are removed before parsing, because java.net.URI rejects them. The
            // cleaned string is also what the plugin lookup and the catch block see.
            uri = uri.replace(" ","");
            uri = fixBookStoreUrl(uri);

            URI uri_node = URI.create(uri);
            String scheme = uri_node.getScheme();
            // The plugin lookup always runs first, even for page and http addresses. The page
            // table and web fallbacks apply only when it returns null.
            PluginLauncher enter = getPluginEnter(uri, bundle);
            if (enter == null) {
                if (PAGE_SCHEME.equalsIgnoreCase(scheme)) {
                    String auth = uri_node.getAuthority();
                    String pageName = uri_node.getPath();
                    if (!STR.isEmpty(pageName)) { // 去掉path中前面/字符
                        // The leading slash is dropped, e.g. path "/DalbeRixFragment" becomes the
                        // key "DalbeRixFragment".
                        pageName = pageName.substring(1, pageName.length());
                    }
                    // Only the "main" authority is looked up in the table, and the host is matched
                    // without regard to case.
                    if ("main".equalsIgnoreCase(auth)) { // main 说明是项目原有页面
                        if (fragmentClassNames.containsKey(pageName)) {
                            enter = createEnter(fragmentClassNames.get(pageName), bundle);
                        }
                    }
                }
            }

            if (enter == null) { // 说明有问题的 URL 用 web 去打开
                // Any http or https address with no plugin match opens in the web fragment, using
                // the caller's bundle as its extras.
                if (HTTP_SCHEME.equalsIgnoreCase(scheme) || HTTPS_SCHEME.equalsIgnoreCase(scheme)) {
                    enter = new PluginLauncher();
                    enter.extras = bundle;
                    enter.type = PluginLauncher.TYPE_FRAGMENT;
                    enter.targetClass = BaseWebFragment.class;
                }
            }

            return enter;
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
            if (!TextUtils.isEmpty(uri) && uri.startsWith("http")) {
                PluginLauncher enter = new PluginLauncher();
                enter.extras = bundle;
                enter.type = PluginLauncher.TYPE_FRAGMENT;
                enter.targetClass = BaseWebFragment.class;
                return enter;
            }
        }
        return null;
    }

    public static boolean startActivityOrFragmentForResult(boolean newTask, Activity activity, String uri, Bundle bundle, int requestCode) {
        return startActivityOrFragmentForResult(newTask, activity, uri, bundle, requestCode, false);
    }

    public static boolean startActivityOrFragment(boolean newTask, Activity activity, String uri, Bundle bundle, boolean isFragmentStart) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // This overwrites any startWebFragment value already present. false makes the main entry
        // refuse to launch web fragments.
        bundle.putBoolean("startWebFragment", isFragmentStart);
        return startActivityOrFragmentForResult(newTask, activity, uri, bundle, -1);
    }

    public static boolean startActivityOrFragment(Activity activity, String uri, Bundle bundle) {
        // Uses a request code of -1 and a new task.
        return startActivityOrFragmentForResult(activity, uri, bundle, -1);
    }

    public static boolean startActivityOrFragment(Activity activity, String uri, Bundle bundle, boolean isFragmentStart) {
        return startActivityOrFragment(true, activity, uri, bundle, isFragmentStart);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String uri, Bundle bundle, int requestCode) {
        return startActivityOrFragmentForResult(true, activity, uri, bundle, requestCode);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String uri, Bundle bundle, int requestCode, boolean newActivity) {
        return startActivityOrFragmentForResult(true, activity, uri, bundle, requestCode, newActivity);
    }

    public static boolean startActivityOrFragmentForResult(boolean newTask, Activity activity, String uri, Bundle bundle, int requestCode, boolean newActivity) {
        if (uri != null && (uri.startsWith("http://") || uri.startsWith("https://")) && uri.toLowerCase().contains("launch=outside")) {
            return openInBrowser(activity, uri);
        }
        PluginLauncher enter;
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (uri != null) {
            // url and newActivity are filled in only when absent, so values the caller provides
            // win.
            if (!bundle.containsKey("url")) {
                bundle.putString("url", uri.replace(" ",""));
            }
        }
        if (!bundle.containsKey("newActivity")) {
            bundle.putBoolean("newActivity", newActivity);
        }
        // This passes the space-free form, the same cleaning queryEnterFromUrlInner does itself.
        enter = queryEnterFromUrlInner(uri == null ? null : uri.replace(" ",""), bundle);
        if (!TextUtils.isEmpty(uri)) {
            // is_full_screen is added to the shared bundle after resolution, right before launch.
            if (bundle != null && uri.contains("detail/index")) {
                bundle.putBoolean("is_full_screen", true);
            }
        }
        // Defaults to true when the key is missing. When it is false, a web fragment result is not
        // launched and false is returned.
        boolean startWebFragment = bundle.getBoolean("startWebFragment", true);
        if (startWebFragment) {
            return enter != null && enter.launchForResult(newTask, activity, requestCode);
        }
        if (enter != null && enter.targetClass != BaseWebFragment.class) {
            return enter.launchForResult(newTask, activity, requestCode);
        }
        return false;
    }
}
