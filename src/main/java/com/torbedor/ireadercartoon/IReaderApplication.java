/*
 * Sets up the process-wide application object for a host that loads features from plugins. In
 * attachBaseContext it fills static build info and wires the router, the main handler and a plugin
 * delegate; in onCreate it initialises storage, networking, login and the plugin managers. Plugin
 * loading reports back through the PluginResourceHolder delegate, which stores a plugin class
 * loader and swaps the static appResources. The overridden getClassLoader, getResources, getAssets
 * and getTheme read that shared state, so later lookups go through whatever was last set. onCreate
 * relies on attachBaseContext having already created mainHandler and filled the static build
 * fields, which the framework's call order provides.
 */
package com.torbedor.ireadercartoon;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.torbedor.base.APP;
import com.torbedor.iReader.hotfix.HotfixManager;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.ireadercartoon.delivery.DeliveryManager;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.network.URL;
import com.torbedor.plugin.module.ModuleManager;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.router.annotation.Module;
import com.torbedor.router.annotation.Modules;
import com.torbedor.router.api.Router;
import com.torbedor.router.api.RouterInitCallback;
import com.torbedor.ui.smartrefresh.SmartRefreshLayout;
import com.torbedor.ui.smartrefresh.api.RefreshFooter;
import com.torbedor.ui.smartrefresh.api.RefreshLayout;
import com.torbedor.ui.smartrefresh.footer.common.CommonRefreshFooter;
import com.torbedor.ui.smartrefresh.header.material.MaterialHeader;
import com.torbedor.ui.smartrefresh.listener.DefaultRefreshFooterCreator;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.PATH;
import com.torbedor.utils.ZYConfig;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.db.SPHelper;
import com.torbedor.utils.db.SPHelperTemp;
import com.torbedor.utils.mmkv.KVStorage;
import com.torbedor.utils.threadpool.ThreadPool;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import helper.PluginHelper;
import helper.SdkInitializer;

import app.plugin.PluginResourceHolder;

import app.plugin2.PluginResources;

import app.author.AuthReadyNotifier;
import app.dalberix.DalbeRix;

@Module("shuangduFree")
@Modules({"shuangduFree", "base"})
public class IReaderApplication extends MultiDexApplication {
    public static final String TAG = "IReaderApplication";
    public static String appPackageName = "com.syhzx.shuangduFree";
    public static IReaderApplication instance = null;
    public Handler mainHandler;
    public Thread mainThread;
    public ZYConfig buildConfig = ZYConfig.RELEASE;
    // Written by the delegate's onAddClassLoader and read by getClassLoader; volatile so a loader
    // set on one thread is seen by getClassLoader on any other.
    public volatile ClassLoader pluginClassLoader = null;// 插件加载类加载器
    // Set only by the delegate's onRemoveResources and handed back by its getHostResources.
    public volatile Resources pluginResources;// 插件加载资源
    // Null until the delegate or updateAppResources supplies one; while null, getResources and
    // getAssets fall back to the framework's own.
    public static volatile Resources appResources;//插件宿主的resources,当插件加载后发生变化
    public PluginHelper pluginHelper = null;
    // Last Resources that getTheme pushed into the contexts; a mismatch with getResources()
    // triggers the swap again.
    public Resources cachedResources = null;

    static {
        // 必须在使用前设置才能生效
        SmartRefreshLayout.setDefaultRefreshInitializer((context, layout) -> {
            // Runs for each SmartRefreshLayout created afterwards; a static initializer puts it in
            // place before any activity can inflate a refresh layout, because the application
            // class is loaded first.
            layout.setEnableAutoLoadMore(true);//是否启用自动加载更多
            layout.setEnableOverScrollDrag(false);//是否启用越界拖动（仿苹果效果）
            layout.setEnableOverScrollBounce(true);//是否启用越界回弹
            layout.setEnableLoadMoreWhenContentNotFull(true);//是否在列表不满一页时候开启上拉加载功能
            layout.setEnableScrollContentWhenRefreshed(true);//是否在刷新完成时滚动列表显示新的内容
            //可以全局统一设置主题颜色
            layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
            layout.setFooterMaxDragRate(4);
            layout.setFooterHeight(45);
        });
        // Each new layout gets a MaterialHeader, and the content moves along with the header while
        // it is pulled.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            //指定为 MaterialHeader，刷新头部跟随内容偏移
            layout.setEnableHeaderTranslationContent(true);
            return new MaterialHeader(context);
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                //指定为 CommonRefreshFooter
                return new CommonRefreshFooter(context);
            }
        });
    }


    // Hard-codes the static build and module version fields; it is called from attachBaseContext,
    // so IS_DEBUG is already set when onCreate passes it to LOG.init and NetworkClient.init.
    private void initAppInfo() {
        APPUtil.APPLICATION_ID = "com.syhzx.shuangduFree";
        APPUtil.PLGUIN_API_VERSION = 7720200;
        APPUtil.VERSION_CODE = 77219;
        APPUtil.VERSION_NAME = "1.0.4";
        APPUtil.INNER_VERSION_CODE = "17721905";
        APPUtil.IS_DEBUG = false;
        APPUtil.IS_TOUFANG = false;
        APPUtil.VERSION_MINE = 106;
        APPUtil.VERSION_BOOKSTORE = 109;
        APPUtil.VERSION_BOOKSHELF = 107;
        //阅读器
        APPUtil.VERSION_READER = 114;
        APPUtil.VERSION_BOOKDETAILS = 104;
        APPUtil.VERSION_SEARCH = 104;
        APPUtil.VERSION_FIND = 102;


        APPUtil.IS_DG_CONFIG = false;
        APPUtil.CUSTOMER_ID = "118216";
        // Assigned before PATH.init() runs in onCreate.
        PATH.FOLDER_NAME = "iReader";
    }

    // Returns the instance set in attachBaseContext; null if called before the framework attaches
    // the application.
    public static IReaderApplication getInstance() {
        return instance;
    }

    // Non-static inner Handler built with the no-argument constructor in attachBaseContext, so it
    // binds to the main thread's Looper; every message is forwarded unchanged to HandlerUtil.
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            HandlerUtil.handleMessage(msg);
        }
    }

    private void initKVStorage() {
        KVStorage.init(this);
    }


    // Gives ModuleManager a callback that forwards install and diff-load requests to PluginManager
    // and loads classes through this application's getClassLoader, which returns the plugin loader
    // once one is set.
    private void initModuleManager() {
        ModuleManager.instance().setPluginManagerCallback(new ModuleManager.PluginManagerCallback() {

            @Override
            public void installAssetPlugin(String pluginName) {
                PluginManager.installAssetPlugin(pluginName);
            }

            @Override
            public Class<?> loadClass(String className) throws ClassNotFoundException {
                return IReaderApplication.this.getClassLoader().loadClass(className);
            }

            @Override
            public void loadDiffPlugin(String pluginName) {
                PluginManager.loadDiffPlugin(pluginName);
            }
        });
    }

    /**
     * 请use 此方法更新资源
     *
     * @param res
     */
    public synchronized static void updateAppResources(Resources res) {
        boolean isPlugin = false;

        if (appResources instanceof PluginResources) {
            isPlugin = true;
        }

        if (res instanceof PluginResources) {
            isPlugin = true;
        }

        // Replaces the shared Resources under the class lock, the same lock getCurrentResources
        // takes.
        appResources = res;
    }

    public synchronized static Resources getCurrentResources() {
        return appResources;
    }

    // Unlike getCurrentResources, this read takes no lock and relies on the field being volatile.
    public static Resources getAppResources() {
        return appResources;
    }

    // Writes without the class lock and returns the argument, so a caller can assign and use it in
    // one expression; the delegate's onAddResources uses this path.
    public static Resources setAppResources(Resources appResources) {
        IReaderApplication.appResources = appResources;
        return appResources;
    }

    @Override
    public void attachBaseContext(Context base) {
        // The base context must be attached before anything below calls getResources, getAssets or
        // getClassLoader, which fall back to it.
        super.attachBaseContext(base);

        Router.getInstance().init(this);

        instance = this;

        APP.setContext(this);
        ContextUtils.init(this);
        // attachBaseContext runs on the main thread, so this handler posts to the main Looper; the
        // same handler is shared with APP and HandlerUtil.
        APP.setCurrentHandler(mainHandler = new MessageHandler());
        HandlerUtil.setCurrentHandler(mainHandler);
        initAppInfo();
        // Delegate through which plugin code hands in Resources and class loaders; what it stores
        // becomes visible through this class's overridden getResources, getAssets and
        // getClassLoader.
        PluginResourceHolder.setDelegate(new PluginResourceHolder.PluginDelegate() {
            @Override
            public void onAddResources(Resources res) {
                setAppResources(res);
            }

            @Override
            public void onAddClassLoader(ClassLoader classLoader) {
                pluginClassLoader = classLoader;
                // Registers the new loader with the router; the callback below decides how a
                // plugin id is opened.
                Router.getInstance().initPlugin(classLoader, new RouterInitCallback() {
                    @Override
                    public void initPlugin(String pluginId, Bundle bundle) {
                        // A known id, installed or default, is loaded in place only when it starts
                        // with pluginweb, and one specific id is installed from assets first;
                        // other known ids do nothing here. An unknown id is routed to
                        // LoadPluginFragment with the bundle's path as url and version 0.
                        if (PluginManager.getInstalledPlugin().containsKey(pluginId) || PluginManager.getDefaultPlugin().containsKey(pluginId)) {
                            if (pluginId.startsWith("pluginweb")) {
                                if ("pluginwebdiff_business".equals(pluginId)) {
                                    PluginManager.installAssetPlugin(pluginId);
                                }
                                PluginManager.loadDiffPlugin(pluginId);
                            }
                        } else {
                            Router.getInstance().build("/main/base/LoadPluginFragment").withString("url", bundle.getString("path")).withString("pluginId", pluginId).withDouble("pluginVersion", 0).with(bundle).navigation(APP.getCurrActivity());
                        }
                    }
                });
            }

            @Override
            public AssetManager getAssetManager() {
                return IReaderApplication.this.getAssets();
            }

            @Override
            public void onRemoveResources(Resources res) {
                // The Resources passed on removal are kept and later returned by getHostResources.
                pluginResources = res;
            }

            @Override
            public Resources getPluginResources() {
                // Returns the shared appResources, which onAddResources last set.
                return IReaderApplication.getAppResources();
            }

            @Override
            public Resources getHostResources() {
                return pluginResources;
            }

            @Override
            public ClassLoader getClassLoader() {
                return pluginClassLoader;
            }
        });

        disableHiddenApiWarning();
    }

    // Uses reflection on framework internals to mark the hidden-API warning as already shown for
    // the current ActivityThread. Each block has its own try, so a failure in one, such as a
    // missing class or field on the running Android version, is only logged and the other still
    // runs. The first block only makes one constructor accessible and does nothing further with
    // it.
    public void disableHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Throwable th) {
            LOG.e(th);
        }
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null, new Object[]{});
            Field field = activityThreadClass.getDeclaredField("mHiddenApiWarningShown");
            field.setAccessible(true);
            field.setBoolean(activityThread, true);
        } catch (Throwable th) {
            LOG.e(th);
        }
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    // Posts to mainHandler unless the caller is on mainThread. mainThread is only set in onCreate,
    // so before that the check is always true and the runnable is posted even from the main
    // thread; after onCreate a main-thread caller runs it at once.
    public final void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() != this.mainThread) {
            this.mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }


    @Override
    public AssetManager getAssets() {
        // Follows the swapped Resources, so asset reads go through appResources once it is set.
        if (getCurrentResources() == null) {
            return super.getAssets();
        }
        return getCurrentResources().getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        // Once a plugin loader is registered, every getClassLoader call, including ModuleManager's
        // loadClass and the reader setup in MainActivity, goes through it.
        if (pluginClassLoader != null) {
            return pluginClassLoader;
        }
        return super.getClassLoader();
    }

    @Override
    public Resources getResources() {
        if (getCurrentResources() == null) {
            return super.getResources();
        }
        // When the shared Resources differ from the base context's, they are written into its
        // mResources field so code reading the base context sees the same object; later calls then
        // find them equal and skip the write.
        if (super.getResources() != getCurrentResources()) {
            PluginPath.setField(getBaseContext(), "mResources", getCurrentResources());
        }
        return getCurrentResources();
    }

    @Override
    public Object getSystemService(String name) {
        // The framework inflater has its mContext field pointed at this application, so inflation
        // uses this context and its overridden getResources.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflate = (LayoutInflater) super.getSystemService(name);
            inflate.cloneInContext(this);
            PluginPath.setField(inflate, "mContext", this);
            return inflate;
        } else {
            // Any failure while looking up another service is swallowed and reported as null, so
            // callers must handle a null result.
            try {
                return super.getSystemService(name);
            } catch (Throwable th) {
                return null;
            }
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized on the application so two threads cannot interleave the field swaps below.
        synchronized (this) {
            Resources resources = getResources();
            // Only when the Resources differ from those last cached are both contexts updated and
            // their mTheme cleared, so the theme returned is not one built from the old Resources;
            // repeated calls with unchanged Resources skip this.
            if (resources != null && cachedResources != resources) {
                // 更新baseContext
                cachedResources = resources;
                PluginHelper.setField(getBaseContext(), "mResources", resources);
                PluginHelper.setField(getBaseContext(), "mTheme", null);

                // 更新applicationContext
                PluginHelper.setField(this, "mResources", resources);
                PluginPath.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    @Override
    public void onCreate() {
        // Order matters here: LOG and NetworkClient read APPUtil.IS_DEBUG from initAppInfo,
        // buildConfig must come from DalbeRix before the login and platform utilities receive it,
        // and mainThread is only set partway down, so runOnMainThread posts every runnable until
        // then.
        super.onCreate();
        HotfixManager.init(this);
        APP.setContext(this);

        LOG.init(APPUtil.IS_DEBUG);

        pluginHelper = new PluginHelper(this);
        APPUtil.setHandler(mainHandler);
        SPHelper.getInstance().init();
        SPHelperTemp.getInstance().init();
        //读取配置文件到内存的
        initKVStorage();
        PATH.init();
        DalbeRix.initEnvironment(false);
        buildConfig = DalbeRix.getConfig();
        NetworkClient.init(this, APPUtil.IS_DEBUG);
        NetworkClient.getInstance().setBaseUrl(URL.URL_BASE_PHP);
        ZYLoginUtil.init(buildConfig);
        ZYPlatformUtil.initConfig(buildConfig);
        // Further SDKs are initialised only after NetwarnConfirm reports that the privacy dialog
        // was clicked.
        if (NetwarnConfirm.isClickPrivacyDialog()) {
            SdkInitializer.init(this);
        }
        HotfixManager.init(this);
        PluginManager.init(this);
        // Both static flags are set together so code checking either one sees onCreate as reached.
        APPUtil.mCalledOnCreate = APP.mCalledOnCreate = true;
        mainThread = Thread.currentThread();
        AppLifecycleManager.getInstance().init(this);
        // On each move to the foreground an init event is sent with the visitor id; when the id is
        // empty nothing is sent.
        AppLifecycleManager.getInstance().register(new AppLifecycleManager.Callback() {
            @Override
            public void onForeground() {
                if (!TextUtils.isEmpty(ZYLoginUtil.getVisitorId())) {
                    APP.launchInitAppEvent(ZYLoginUtil.getVisitorId(), false);
                }
            }

            @Override
            public void onBackground() {

            }
        });

        //默认加载libUiControl库
        System.loadLibrary("UiControl");
        // Runs off the main thread, so it may still be in progress while the rest of onCreate and
        // the first activity start. Each of the seven plugin ids goes through install, diff load
        // and dex preload in that order, and AuthReadyNotifier is told only after all of them have
        // returned.
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                PluginManager.installAssetPlugin("pluginwebdiff_reader_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_reader_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_reader_shortstory");

                PluginManager.installAssetPlugin("pluginwebdiff_find_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_find_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_find_shortstory");

                PluginManager.installAssetPlugin("pluginwebdiff_mine_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_mine_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_mine_shortstory");

                PluginManager.installAssetPlugin("pluginwebdiff_bookstore_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_bookstore_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_bookstore_shortstory");

                PluginManager.installAssetPlugin("pluginwebdiff_bookshelf_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_bookshelf_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_bookshelf_shortstory");

                PluginManager.installAssetPlugin("pluginwebdiff_bookdetail_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_bookdetail_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_bookdetail_shortstory");

                PluginManager.installAssetPlugin("pluginwebdiff_search_shortstory");
                PluginManager.loadDiffPlugin("pluginwebdiff_search_shortstory");
                PluginManager.preLoadDexFile("pluginwebdiff_search_shortstory");

                AuthReadyNotifier.notifyReady();

            }
        });
        initModuleManager();
        //投放模式
        DeliveryManager.performTouFangMode();
    }
}
