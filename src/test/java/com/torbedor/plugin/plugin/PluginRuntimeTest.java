/*
 * Each test starts with setUp, which waits for onCreate's background installs, keeps the host
 * Resources and calls startProcess. startProcess puts back the class loader and Resources that
 * earlier loads swapped in, clears the statics, wipes the plugin directory if asked and reruns
 * both inits. The tests then install, load, download or uninstall plugins and check the files on
 * disk, the installed-list JSON, the broadcasts collected by receiver, and the merged class loader
 * and Resources. tearDown drains the main looper so pending broadcasts reach receiver before it is
 * unregistered, then forgets the state.
 */
package com.torbedor.plugin.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.hotfix.HotfixManager;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.ireadercartoon.IReaderApplication;
import com.torbedor.ireadercartoon.R;
import com.torbedor.utils.Util;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.idea.ActionObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.plugin.PluginResourceHolder;
import app.plugin2.FileUtil;
import app.plugin2.PluginContext;
import app.plugin2.PluginHost;
import app.plugin2.InstallablePlugin;
import app.plugin2.PluginLauncher;
import app.plugin2.PluginResources;

/**
 * The plugin runtime as IReaderApplication drives it (HotfixManager.init, PluginManager.init, then
 * installAssetPlugin / loadDiffPlugin / preLoadDexFile per plugin), on the stand-in plugin APKs in
 * assets. Each test starts from a fresh process state: the runtime keeps its state in statics,
 * which outlive the Application that Robolectric makes for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRuntimeTest {

    /**
     * Ids of plugin APKs bundled in assets. FIND and SHELF load as diff plugins merged into the
     * host; TTS installs as a jar and gets its own PluginContext.
     */
    static final String FIND = "pluginwebdiff_find_shortstory";
    static final String SHELF = "pluginwebdiff_bookshelf_shortstory";
    static final String TTS = "plugin_tts";

    IReaderApplication app;
    /**
     * Captured before any plugin load replaces the app's Resources, so startProcess can restore
     * it.
     */
    Resources hostResources;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    final List<Intent> installs = new ArrayList<>();
    final ActionObservable.ActionReceiver receiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            installs.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = (IReaderApplication) RuntimeEnvironment.getApplication();
        // the seven bundled plugins onCreate installs on the pool
        PluginProcess.awaitPool(120000);
        hostResources = app.pluginResources; // the package's own, kept by PluginManager.init
        // Runs main-thread work that onCreate queued before the state is reset.
        shadowOf(Looper.getMainLooper()).idle();
        startProcess(true);
        // Registered after startProcess, so installs holds only broadcasts sent from this point
        // on.
        ActionManager.registerBroadcastReceiver(receiver, new IntentFilter("action_plugin_install"));
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        ActionManager.unregisterBroadcastReceiver(receiver);
        PluginProcess.forget(); // the next test's Application starts as a new process
    }

    /** A new process of the app, up to what IReaderApplication.onCreate does for the plugin runtime. */
    void startProcess(boolean wipe) {
        // A previous load may have swapped the package info's class loader and resources, so the
        // host's own are put back by reflection, along with the thread's context loader. Otherwise
        // init would build on the old merged objects. Both fields are null before the first load,
        // and the step is skipped then.
        if (PluginManager.mPackageInfo != null && PluginManager.mBaseClassLoader != null) {
            Util.setField(PluginManager.mPackageInfo, "mClassLoader", PluginManager.mBaseClassLoader);
            Util.setField(PluginManager.mPackageInfo, "mResources", hostResources);
            Thread.currentThread().setContextClassLoader(PluginManager.mBaseClassLoader);
        }
        Util.setFieldAllClass(app.getBaseContext(), "mResources", hostResources);
        PluginProcess.forget();
        if (wipe) {
            // listFiles gives null when the directory is missing, which the empty array covers.
            // The delete after deleteDirectory also removes plain files.
            File[] files = new File(PluginPath.getInsidePluginPath()).listFiles();
            for (File f : files == null ? new File[0] : files) {
                PluginUtil.deleteDirectory(f);
                f.delete();
            }
        }
        HotfixManager.init(app);
        PluginManager.init(app);
    }

    /** A plugin zip as the download of an update leaves it, at the place InstallablePlugin takes it from. */
    static InstallablePlugin download(String id, String meta) throws Exception {
        // The zip holds only assets/plugin.meta, with no code; that is enough for isAvailable and
        // the next start to read its version and version range.
        PluginUtil.createDir(PluginUtil.getPlugDir(id));
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(PluginUtil.getZipPath(id)))) {
            zip.putNextEntry(new ZipEntry("assets/plugin.meta"));
            zip.write(meta.getBytes("UTF-8"));
            zip.closeEntry();
        }
        return (InstallablePlugin) PluginLauncher.getPlugin(id);
    }

    /**
     * Builds manifest JSON. Tests pass "0" for a bound that must not restrict: a plugin with both
     * bounds "0" is still loaded at the next start.
     */
    static String meta(String id, String version, String min, String max) {
        return "{\"name\":\"t\",\"cfgName\":\"" + id + "\",\"version\":\"" + version + "\",\"minVersion\":\"" + min
                + "\",\"maxVersion\":\"" + max + "\",\"packageNames\":[\"com.syhzx.shuangduFree\"]}";
    }

    static String read(InputStream in) throws Exception {
        // Reads the whole stream as UTF-8 and closes it, even if the read fails.
        try (InputStream i = in) {
            return new String(i.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void installAssetPluginCopiesRecordsAndBroadcasts() throws Exception {
        // nothing loaded yet in this process
        assertEquals(0.0, PluginManager.getLoadPluginVersion(FIND), 0);
        // This exact string is what describeLoadedPlugin gives for a plugin that was never
        // installed or loaded.
        assertEquals(FIND + " --> noInstall///", PluginManager.describeLoadedPlugin(FIND));
        PluginManager.installAssetPlugin(FIND);
        // Lets the install broadcast, posted to the main looper, reach receiver before installs is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        String pathInfo = PluginUtil.getPathInfo(FIND);
        // The installed copy is named by the current pathInfo and must match the asset byte for
        // byte.
        File apk = new File(PluginUtil.getPlugDir(FIND), pathInfo + ".apk");
        try (InputStream bundled = app.getAssets().open(FIND + ".apk")) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        assertTrue(PluginManager.isInstall(FIND));
        assertEquals(102.0, PluginManager.getPluginVersion(FIND), 0);
        // The wipe in setUp removed onCreate's installs, so FIND is the only entry in the
        // installed-list array.
        JSONObject entry = JSON.parseArray(Util.readString(PluginManager.getInstalledListFilePath())).getJSONObject(0);
        assertEquals(FIND, entry.getString("id"));
        assertEquals(FIND, new Plug_Manifest(entry.getString("meta")).cfgName);
        assertEquals(1, installs.size());
        assertEquals(FIND, installs.get(0).getStringExtra("pluginId"));
        assertEquals(102.0, installs.get(0).getDoubleExtra("pluginVersion", 0), 0);
        assertTrue(installs.get(0).getBooleanExtra("actionSuccess", false));

        // installed at the bundled version: a second call leaves it alone
        PluginManager.installAssetPlugin(FIND);
        // An unchanged pathInfo shows the second call did not write a new copy.
        assertEquals(pathInfo, PluginUtil.getPathInfo(FIND));
        assertFalse(PluginManager.isInstall(SHELF));
        // A plugin that is not installed reports version 0.
        assertEquals(0.0, PluginManager.getPluginVersion(SHELF), 0);
    }

    @Test
    public void loadDiffPluginMergesClassLoaderAndResourcesThenUninstallTakesThemOut() throws Exception {
        // Read before any load, so the later check shows that host strings still resolve through
        // the merged Resources.
        String hostName = app.getString(R.string.app_name);
        for (String id : new String[]{FIND, SHELF}) {
            PluginManager.installAssetPlugin(id);
            assertTrue(PluginManager.loadDiffPlugin(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns false for a plugin that is not installed after the wipe in setUp.
        assertFalse(PluginManager.loadDiffPlugin("pluginwebdiff_business")); // not installed

        IreaderClassLoader loader = (IreaderClassLoader) app.getClassLoader();
        // One PluginClassLoader per loaded diff plugin, in load order; host classes still resolve
        // to the very same Class object.
        PluginClassLoader[] loaders = loader.getClassLoaders();
        assertEquals(2, loaders.length);
        assertEquals(FIND, loaders[0].getPluginId());
        assertEquals(PluginUtil.getAPKPath(FIND), loaders[0].apkPath);
        assertSame(IReaderApplication.class, loader.loadClass(IReaderApplication.class.getName()));

        assertTrue(app.getResources() instanceof PluginResources);
        // The app, its base context and PluginResourceHolder all share one PluginResources
        // instance.
        assertSame(app.getResources(), app.getBaseContext().getResources());
        assertSame(app.getResources(), PluginResourceHolder.getPluginResources());
        assertEquals(hostName, app.getString(R.string.app_name));
        Plug_Manifest merged = new Plug_Manifest(read(app.getAssets().open("plugin.meta")));
        // Both plugins ship a plugin.meta, and the merged assets may yield either one, so both
        // names are accepted.
        assertTrue(merged.cfgName, merged.cfgName.equals(FIND) || merged.cfgName.equals(SHELF));

        // Uninstall removes the install record, the loaded state, the plugin directory and its
        // class loader, leaving SHELF's plugin.meta as the one the assets return.
        assertTrue(PluginLauncher.getPlugin(FIND).uninstall());
        assertFalse(PluginManager.isInstall(FIND));
        assertFalse(PluginManager.isLoaded(FIND));
        assertFalse(new File(PluginUtil.getPlugDir(FIND)).exists());
        assertEquals(1, loader.getClassLoaderCount());
        assertEquals(SHELF, new Plug_Manifest(read(app.getAssets().open("plugin.meta"))).cfgName);
    }

    @Test
    public void newerDownloadIsKeptOverBundledCopyAndIncompatibleOneIsDroppedAtNextStart() throws Exception {
        // A download is available only above the bundled version: 102 is refused, 200 is taken.
        // SHELF at 300 is available at download time even though its minVersion is too high; that
        // range is checked at the next start.
        assertFalse(download(FIND, meta(FIND, "102", "0", "0")).isAvailable()); // not above the bundled 102
        assertTrue(download(FIND, meta(FIND, "200", "0", "0")).isAvailable());
        assertTrue(download(SHELF, meta(SHELF, "300", "99.0", "0")).isAvailable());
        String pathInfo = PluginUtil.getPathInfo(FIND);

        // false keeps the downloaded files on disk, as a restart would.
        startProcess(false);
        assertFalse(PluginManager.isInstall(SHELF)); // minVersion 99.0 is above this host
        assertEquals(200.0, PluginManager.getPluginVersion(FIND), 0);
        // FIND is the only plugin loaded at this start, so its loader is at index 0.
        PluginClassLoader loaded = ((IreaderClassLoader) app.getClassLoader()).getClassLoaders()[0];
        assertEquals(FIND, loaded.getPluginId());
        assertNull(loaded.dexClassLoader); // loaded at init, its dex opened on first use
        PluginManager.preLoadDexFile(FIND);
        assertNotNull(loaded.dexClassLoader);
        // With the newer 200 copy installed, the bundled 102 is not installed over it, so pathInfo
        // and the loaded version stay the same.
        PluginManager.installAssetPlugin(FIND);
        assertEquals(pathInfo, PluginUtil.getPathInfo(FIND));
        assertEquals(200.0, PluginManager.getLoadPluginVersion(FIND), 0);
    }

    @Test
    public void oldCopiesAreCleanedAfterAnInstall() throws Exception {
        InstallablePlugin tts = (InstallablePlugin) PluginLauncher.getPlugin(TTS);
        assertTrue(tts.isAvailable()); // no download: installed from assets
        assertOldCopyCleaned(tts);
        PluginManager.installAssetPlugin(FIND);
        InstallablePlugin find = (InstallablePlugin) PluginLauncher.getPlugin(FIND);
        assertTrue(find.install()); // already intact at the bundled version
        assertOldCopyCleaned(find);
    }

    static void assertOldCopyCleaned(InstallablePlugin plugin) throws Exception {
        // A file named like a copy at version "1" is created. createNewFile returning true shows
        // it did not exist before, so its removal proves cleanOldPlugins deleted it.
        File old = new File(InstallablePlugin.getPluginFile(plugin.pluginName, "1"));
        assertTrue(old.createNewFile());
        plugin.cleanOldPlugins();
        assertFalse(old.exists());
    }

    @Test
    public void deleteDirectoryRemovesTheDirectoryItself() throws Exception {
        // Two levels below the plugin dir, with a file inside, so the test shows the directory
        // itself goes, not only its contents.
        File dir = new File(PluginUtil.getPlugDir("plugin_x"), "sub");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a").createNewFile());
        assertTrue(new FileUtil().deleteDirectory(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void hotfixIsTakenOnlyInsideItsVersionRange() throws Exception {
        // this host is versionName 1.0.4
        assertTrue(download("hotfix_in", meta("hotfix_in", "1", "1.0.0", "1.0.9")).isAvailable());
        assertTrue(download("hotfix_old", meta("hotfix_old", "1", "0", "1.0.3")).isAvailable());
        assertTrue(download("hotfix_new", meta("hotfix_new", "1", "1.0.5", "0")).isAvailable());

        // Rerun after the downloads. All three are listed, but only hotfix_in's range 1.0.0–1.0.9
        // contains 1.0.4: hotfix_old ends at 1.0.3 and hotfix_new starts at 1.0.5.
        HotfixManager.init(app);
        assertEquals(3, HotfixManager.getAllPluginList(app).size());
        assertEquals(Collections.singleton("hotfix_in"), HotfixManager.mHotFixpluginList.keySet());
    }

    @Test
    public void manifestWithFilesAndEntriesSurvivesSerialization() throws Exception {
        // Both the fileList and enterlist sections are set; the toString comparison after Java
        // serialization checks every field together, and the entry lookup by "read" checks the map
        // itself.
        Plug_Manifest manifest = new Plug_Manifest("{\"name\":\"p\",\"fileList\":[{\"fileName\":\"a.so\",\"fileMD5\":\"m\"}],"
                + "\"enterlist\":{\"read\":\"a.B\"}}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(manifest);
        }
        Plug_Manifest copy = (Plug_Manifest) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(manifest.toString(), copy.toString());
        assertEquals("a.B", copy.getEnterClassName("read"));
    }

    @Test
    public void jarPluginGetsItsOwnContext() throws Exception {
        // A diff plugin is loaded first, so the application's loader and Resources are already
        // merged when TTS's context is built.
        PluginManager.installAssetPlugin(FIND);
        PluginManager.loadDiffPlugin(FIND);
        PluginManager.installAssetPlugin(TTS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(PluginUtil.getPlugDir(TTS), PluginUtil.getPathInfo(TTS) + ".jar").exists());

        PluginHost host = new PluginHost(TTS);
        // PluginHost.m() gives the plugin's PluginContext; a second host for the same id returns
        // the same instance.
        PluginContext context = (PluginContext) host.m();
        assertNotNull(context.getTheme()); // asked for before its resources
        assertSame(context, new PluginHost(TTS).m());
        assertTrue(PluginHost.isPluginReady(TTS));
        assertEquals(TTS, new Plug_Manifest(read(context.getAssets().open("plugin.meta"))).cfgName);
        // The plugin context takes the host's display density.
        assertEquals(app.getResources().getDisplayMetrics().density, context.getResources().getDisplayMetrics().density, 0);
        assertSame(IReaderApplication.class, context.getClassLoader().loadClass(IReaderApplication.class.getName()));
        PluginClassLoader[] loaders = ((IreaderClassLoader) app.getClassLoader()).getClassLoaders();
        // TTS's loader is appended last to the application's loader and points at TTS's APK path.
        assertEquals(TTS, loaders[loaders.length - 1].getPluginId());
        assertEquals(PluginUtil.getAPKPath(TTS), loaders[loaders.length - 1].apkPath);
        // the tts loader's parent is the application's loader, which now also holds it
        assertThrows(ClassNotFoundException.class, () -> app.getClassLoader().loadClass("com.torbedor.tts.Missing"));

        assertTrue(PluginLauncher.getPlugin(TTS).uninstall());
        // After uninstall the plugin is neither ready in PluginHost nor installed.
        assertFalse(PluginHost.isPluginReady(TTS));
        assertFalse(PluginManager.isInstall(TTS));
    }
}
