/*
 * Keeps process-wide route tables that map path strings to Activity, Fragment and provider
 * classes, and to plain strings. The tables are filled by the add methods and, on a missed lookup,
 * by loading a plugin's mapping class. init stores the application, creates a main-thread Handler
 * and runs the generated initializer once; navigation and runInMainThread depend on those static
 * fields, so init must come first. build, getFragment, getProvider and navigation look up a path,
 * and on a miss call initPlugin, which loads the mapping class through the classLoader set by
 * initPlugin(ClassLoader, RouterInitCallback), calls its map() and lets the caller look again. If
 * no mapping class is found and a RouterInitCallback is set, initPlugin records the plugin id, and
 * build returns a Postcard carrying it.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torbedor.router.stub.TorbedorRouterInit;

import plugin.update.PluginLauncher;

import java.util.HashMap;
import java.util.Map;

/**
 * 整个项目一个就够了
 */
public class Router {

    /**
     * Router全局上下文对象
     */
    public static Application mContext;

    /**
     * Returns null until init has run.
     */
    public static Application getApplication() {
        return mContext;
    }

    /**
     * LogCat tab
     */
    public static final String TAG = "ARouter";
    /**
     * 字符串的值 必须跟Plugin的key 一致
     */
    public static final String MAIN = "main";
    /**
     * 服务端 跟Plugin的key 一致
     */
    public static final String PLUGIN = "plugin";
    /**
     * Plugin mappings are loaded as this package plus ".TorbedorRouterMapping_" plus the plugin
     * name. For example, "/plugin/foo/x" loads TorbedorRouterMapping_foo.
     */
    public static final String ROUTE_CLASS_PACKAGE = "com.torbedor.router.stub";
    /**
     * Bound to the main looper in init; runInMainThread posts work through it.
     */
    public static Handler mHandler;
    /**
     * 缓存 key=path  value=Class 类
     */
    public Map<String, Class<? extends Activity>> routeMap;
    /**
     * Fragment routes: build checks them only after the Activity table.
     */
    public Map<String, Class<? extends Fragment>> routeFragmentMap;
    /**
     * Provider classes: getProvider creates a new instance of one for each call.
     */
    public Map<String, Class<? extends IProvider>> providerMap;
    /**
     * navigation treats a path as bound only when its value here is non-empty.
     */
    public Map<String, String> pathMap;

    /**
     * 加载插件的类加载器
     */
    public ClassLoader classLoader;
    /**
     * Reset to "" at the start of every build, and set by initPlugin when a plugin's mapping class
     * cannot be loaded but a callback exists.
     */
    public static String pluginId;
    /**
     * 插件加载回调，主要用于插件化框架操作
     */
    public RouterInitCallback routerInitCallback;
    /**
     * Set only after the initializer returns, so if the initializer throws, a later init runs it
     * again.
     */
    public boolean loaded;

    /**
     * Must be called before any lookup that can reach the path-based initPlugin, which loads
     * mapping classes through this loader.
     */
    public void initPlugin(ClassLoader classLoader, RouterInitCallback routerInitCallback) {
        this.classLoader = classLoader;
        this.routerInitCallback = routerInitCallback;
    }

    public Router() {
        routeMap = new HashMap<>();
        routeFragmentMap = new HashMap<>();
        providerMap = new HashMap<>();
        pathMap = new HashMap<>();
    }

    public static Router getInstance() {
        return instance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    public static final Router instance = new Router();

    /**
     * 初始化
     */
    public void init(Application application) {
        if (loaded)
            return;
        mContext = application;
        mHandler = new Handler(Looper.getMainLooper());
        TorbedorRouterInit.init();

        loaded = true;
    }

    /**
     * A null map is ignored, and entries that share a key replace the earlier routes.
     */
    public void add(Map<String, Class<? extends Activity>> map) {
        if (map != null) {
            routeMap.putAll(map);
        }
    }

    public void add(String key, Class<? extends Activity> value) {
        routeMap.put(key, value);
        String.valueOf("add: routeMap=" + routeMap);
    }

    public void addFragment(String key, Class<? extends Fragment> value) {
        routeFragmentMap.put(key, value);

        String.valueOf("add: routeMap=" + routeMap);
    }

    public void addProvider(String key, Class<? extends IProvider> value) {
        providerMap.put(key, value);
        String.valueOf("add: routeMap=" + routeMap);
    }

    public void addPath(String key, String value) {
        pathMap.put(key, value);
    }

    public Map<String, Class<? extends Activity>> getMap() {
        return routeMap;
    }

    public Postcard build(String path) {
        return build(path, null);
    }

    /**
     * Tries one plugin load on a miss, then creates a new instance with the no-arg constructor;
     * returns null when there is still no route or creating the instance fails.
     */
    public Fragment getFragment(String path) {
        Class<? extends Fragment> target = routeFragmentMap.get(path);
        if (target == null) {
            initPlugin(path);
            target = routeFragmentMap.get(path);
        }
        if (target != null) {
            try {
                return target.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Object getProvider(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // Reads the shared instance's table, which is the same map when this method is called on
        // the singleton.
        Map<String, Class<? extends IProvider>> providerMap = Router.getInstance().getProviderMap();
        Class<? extends IProvider> target = providerMap.get(path);
        if (target == null) {
            initPlugin(path);
            target = providerMap.get(path);
        }
        if (target != null) {
            try {
                return target.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Map<String, Class<? extends IProvider>> getProviderMap() {
        return providerMap;
    }

    public Postcard build(String path, RouterCallback callback) {
        pluginId = "";
        // A plugin load is tried only when the path is in neither the Activity table nor the
        // Fragment table.
        if (routeMap.get(path) == null && routeFragmentMap.get(path) == null) {
            //尝试加载插件
            initPlugin(path);
        }
        String className = "";
        int type = -1; // 1 Activity 2 Fragment
        // If a path is in both tables, the Activity route wins.
        if (routeMap.get(path) != null) {
            type = PluginLauncher.TYPE_ACTIVITY;
            className = routeMap.get(path).getName();
        } else if (routeFragmentMap.get(path) != null) {
            type = PluginLauncher.TYPE_FRAGMENT;
            className = routeFragmentMap.get(path).getName();
        }
        final Uri uri = Uri.parse(path);
        // An unresolved path gets a Postcard with no class name, carrying routerInitCallback and
        // any pluginId that initPlugin set, so the caller can load the plugin and retry.
        if (TextUtils.isEmpty(className)) {
            // 这里只作处理className ==null的情况，其他的用户自行处理
            return new Postcard(uri, null, callback, routerInitCallback, pluginId);
        }
        return new Postcard(uri, className, callback, type);
    }

    /**
     * The path is expected as "/key/value/..."; for "/plugin/foo/x", split gives
     * ["plugin","foo","x"], key is "plugin", and the class loaded is
     * com.torbedor.router.stub.TorbedorRouterMapping_foo.
     */
    private void initPlugin(String path) {
        try {
            String[] split = path.substring(1).split("/");
            String key = split[0];
            final String value = split[1];
            if (TextUtils.equals(key, PLUGIN)) {
                Class<?> clazz = null;
                try {
                    clazz = classLoader.loadClass(ROUTE_CLASS_PACKAGE + ".TorbedorRouterMapping_" + value);
                } catch (ClassNotFoundException e) {
                }
                // If the class is missing and a callback is set, the id is recorded for build;
                // with no callback nothing happens and the lookup stays a miss.
                if (clazz == null) {
                    if (routerInitCallback != null) {
                        pluginId = value;
                        return;
                    }
                }
                if (clazz != null) {
                    // The mapping object is used only to call map(), after which the caller
                    // repeats its lookup.
                    IBinder iRouter = (IBinder) clazz.newInstance();
                    iRouter.map();
                }
            }
        } catch (IllegalAccessException | InstantiationException e) {
        }
    }

    /**
     * Two checks run in turn: pathMap must hold a non-empty value for the path (after at most one
     * plugin load), then getProvider must return an instance; either failure shows a toast and
     * returns null.
     */
    public <T> T navigation(final Class<? extends T> provider, String path) throws NoRouteFoundException {
        if (TextUtils.isEmpty(pathMap.get(path))) {
            initPlugin(path);
            if (TextUtils.isEmpty(pathMap.get(path))) {
                // The toast is routed through runInMainThread, so a call from a worker thread
                // still shows it on the main thread.
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "Class not bind router \n ClassName = [" + provider.getSimpleName() + "]", Toast.LENGTH_LONG).show();

                    }
                });
                return null;
            }
        }

        Object target = getProvider(path);
        if (target == null) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "There's no route matched!\n Path = [" + path + "]", Toast.LENGTH_LONG).show();
                }
            });
        }
        // The cast is unchecked, so a provider of the wrong type only fails later, where the
        // caller uses the result as T.
        return target == null ? null : (T) target;
    }


    /**
     * On the main thread the runnable runs at once; from any other thread it is posted to mHandler
     * and runs later, after this method returns.
     */
    private void runInMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
