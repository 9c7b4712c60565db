/*
 * Waits until the app's shared thread pool has drained, and resets the plugin runtime's static
 * state so the next HotfixManager.init and PluginManager.init rebuild everything from disk. Tests
 * call awaitPool after the Application exists so background installs finish first. They call
 * forget before a simulated restart and in teardown.
 */
package com.torbedor.plugin.plugin;

import com.torbedor.iReader.hotfix.HotfixManager;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.iReader.hotfix.SDCARD;
import com.torbedor.ireadercartoon.IReaderApplication;
import com.torbedor.utils.threadpool.ThreadPool;

import java.util.concurrent.ThreadPoolExecutor;

import app.plugin2.PluginHost;
import app.plugin2.PluginLauncher;

/**
 * Test helper. The plugin runtime keeps its process state in statics (installed and loaded
 * plugins, the plugin path and SD card check, the merged Resources that IReaderApplication hands
 * out). Robolectric makes a new Application and data dir for every test but keeps those statics,
 * so the next Application would start with the previous one's plugins and Resources (a
 * PluginResources whose host fallback is itself). forget() drops that state, as a new process
 * would start.
 */
public final class PluginProcess {

    private PluginProcess() {
    }

    /**
     * Waits (at most timeoutMillis) until the app's pool has no work left, such as the bundled
     * plugins that IReaderApplication.onCreate installs and loads there.
     */
    public static void awaitPool(long timeoutMillis) {
        // The cast assumes ThreadPool.getExecutor returns a ThreadPoolExecutor. Checking both the
        // active count and the queue catches a task that is still running after the queue has
        // emptied.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPool.getExecutor();
        long end = System.currentTimeMillis() + timeoutMillis;
        // On timeout the method returns quietly, and the caller goes on with work that may not be
        // finished.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }

    public static void forget() {
        IReaderApplication.appResources = null;
        PluginPath.sInsidePluginPath = null;
        SDCARD.isHasSdcard = -1;
        PluginManager.installedPlugins = null;
        PluginManager.loadedDiffPlugins = null;
        PluginManager.loadedPluginPathInfos = null;
        PluginManager.isIniteInstallPlugins = false;
        PluginManager.hotFixInitialized = false;
        // These two maps are emptied in place, while the fields above are set back to null or to
        // their start values.
        PluginLauncher.registry.clear();
        PluginHost.pluginCache.clear();
        HotfixManager.mAllPluginList = null;
        HotfixManager.mHotFixpluginList = null;
    }
}
