/*
 * Tests DownloadScheduler's automatic-download and plugin-sync paths, and DownloadListLoader,
 * against the HTTP server at BASE. Before each scheduler call the test sets the network type
 * through the ConnectivityManager shadow, because automatic starts happen only on Wi-Fi. setUp
 * registers free space for the storage directory. Plugin installs are observed through
 * action_plugin_install broadcasts, and download progress through the status in
 * PluginDownloadManager's task info.
 */
package app.download3;

import static app.download2.DownloadTestSupport.BASE;
import static app.download2.DownloadTestSupport.await;
import static app.download2.DownloadTestSupport.bytes;
import static app.download2.DownloadTestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torbedor.iReader.hotfix.SDCARD;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download2.DownloadListLoader;
import app.download2.DownloadTestSupport;
import app.download2.PluginDownloadManager;
import app.download2.PluginInfo;
import app.download4.DownloadUtil;
import app.plugin.PackageUtil;

/**
 * DownloadScheduler (automatic downloads on Wi-Fi only, plugin list sync) and DownloadListLoader
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadSchedulerTest {

    DownloadTestSupport.Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.startApp();
        // Receives plugin install broadcasts and is closed after each test.
        broadcasts = new DownloadTestSupport.Broadcasts("action_plugin_install");
        ShadowStatFs.registerStats(SDCARD.getStorageDir(), 262144, 262144, 262144); // 1 GB free
    }

    @After
    public void tearDown() {
        broadcasts.close();
    }

    /**
     * Replaces the active network with a connected one of the given type; later scheduler calls
     * see that type.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void automaticDownloadWaitsForWifi() throws Exception {
        PluginInfo info = DownloadUtil.parseDownloadTask(new JSONObject()
                .put("downloadurl", BASE + "/download/file/pluginwebdiff_ctad.apk").put("filename_apk", "auto.apk")
                .put("packagename", "com.example.auto").put("versioncode", 1).put("size", "1K"));
        info.silent = true;
        // Added but not started, so only the scheduler can start it.
        PluginDownloadManager.getInstance().addTask(info);
        String path = info.getFilePath();

        network(ConnectivityManager.TYPE_MOBILE);
        DownloadScheduler.startAutoDownload();
        // On mobile data the scheduler leaves the task not started.
        assertEquals(0, PluginDownloadManager.getInstance().getInfo(path).downloadInfo.downloadStatus);

        network(ConnectivityManager.TYPE_WIFI);
        DownloadScheduler.startAutoDownload();
        await("downloaded", () -> PluginDownloadManager.getInstance().getInfo(path).downloadInfo.downloadStatus == 4);
        // The length is compared with a fresh fetch of the same URL.
        assertEquals(bytes(BASE + "/download/file/pluginwebdiff_ctad.apk").length, new File(path).length());
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // silent: not handed to the installer
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pluginListFromTheServerIsDownloadedAndInstalled() throws Exception {
        String id = "pluginwebdiff_common";
        // Uninstalled first, so the query for version 0 offers an update and the install broadcast
        // is new.
        PluginManager.unInstalledPlugin(id);
        JSONObject entry = new JSONObject(get(BASE + "/plugin/update/query?plugin_id=" + id + "&plugin_version=0")).getJSONObject("body");
        double version = entry.getDouble("version");

        // The entry is passed as a one-element JSON array string.
        DownloadScheduler.syncPluginsFromJson(new JSONArray().put(entry).toString());
        await("installed", () -> {
            for (Intent i : broadcasts.of("action_plugin_install", id)) {
                // Only an install broadcast carrying the queried version counts, so older
                // broadcasts for the same id are ignored.
                if (i.getDoubleExtra("pluginVersion", 0) == version) {
                    return true;
                }
            }
            return false;
        });
        assertEquals(version, PluginManager.getPluginVersion(id), 0);
        // After the install no type-8 task is left; the manager may answer either null or an empty
        // list.
        assertTrue(PluginDownloadManager.getInstance().getInfosByType(8) == null
                || PluginDownloadManager.getInstance().getInfosByType(8).isEmpty());
    }

    @Test
    public void appBelowTheVersionIsNotAtLeastItOnceLookedUp() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.old";
        app.versionCode = 1;
        shadowOf(context.getPackageManager()).installPackage(app);
        // For installed version 1 checked against 5, the two lookups must disagree.
        assertTrue(PackageUtil.isVersionLower(context, app.packageName, 5)); // the lookup DownloadScheduler does first
        assertFalse(PackageUtil.isVersionAtLeast(context, app.packageName, 5));
    }

    @Test
    public void downloadListIsLoaded() throws Exception {
        List<Object[]> results = new ArrayList<>();
        // The callback may arrive off the test thread, so results is locked while await polls its
        // size.
        DownloadListLoader loader = new DownloadListLoader((type, list) -> {
            synchronized (results) {
                results.add(new Object[]{type, list});
            }
        });
        loader.loadListMode(7, true);
        await("list", () -> results.size() == 1);
        // The first callback argument is 1 for a loaded list and 0 for a failed one.
        assertEquals(1, results.get(0)[0]);
        PluginInfo find = null;
        for (PluginInfo i : (ArrayList<PluginInfo>) results.get(0)[1]) {
            if ("pluginwebdiff_find_shortstory".equals(i.pluginId)) {
                find = i;
            }
        }
        // The served version is the default plugin version plus one, e.g. default 3 gives version
        // 4 and ".../4.zip". This throws if the entry was not in the list.
        int next = PluginManager.getDefaultPlugin().get(find.pluginId).intValue() + 1;
        assertEquals(7, find.type);
        assertEquals(next, find.version, 0);
        assertTrue(find.silent);
        // Plugin downloads are stored under a path keyed by plugin id.
        assertEquals(FileDownloadConfig.getDownloadFullPath(find.pluginId), find.getFilePath());
        assertEquals(BASE + "/download/plugin/" + find.pluginId + "/" + next + ".zip", find.url);
        // The parsed total size matches the zip the server actually sends.
        assertEquals(bytes(find.url).length, find.downloadInfo.fileTotalSize);

        // An unknown list path reports 0 with no list.
        loader.loadUrl(BASE + "/download/nosuchlist?bookId=", 3);
        await("error", () -> results.size() == 2);
        assertEquals(0, results.get(1)[0]);
        assertNull(results.get(1)[1]);
    }

    static int status(PluginInfo info) {
        return PluginDownloadManager.getInstance().getInfo(info.getFilePath()).downloadInfo.downloadStatus;
    }

    @Test
    public void automaticDownloadOnWifiTakesEntriesWithoutSizeOrExtra() throws Exception {
        // Neither task carries a usable total size, and the scheduler must still start both on
        // Wi-Fi.
        PluginInfo sized = DownloadUtil.parseDownloadTask(new JSONObject()
                .put("downloadurl", BASE + "/download/file/pluginwebdiff_ctad.apk").put("filename_apk", "nosize.apk")
                .put("packagename", "com.example.nosize").put("versioncode", 1).put("size", ""));
        PluginInfo bare = new PluginInfo(6, "", BASE + "/download/file/pluginwebdiff_ctad.apk", "", "noextra.apk", "", 1, "", true);
        for (PluginInfo info : new PluginInfo[]{sized, bare}) {
            new File(info.getFilePath()).delete();
            info.silent = true;
            PluginDownloadManager.getInstance().addTask(info);
        }
        network(ConnectivityManager.TYPE_WIFI);
        DownloadScheduler.startAutoDownload();
        await("downloaded", () -> status(sized) == 4 && status(bare) == 4);
    }

    @Test
    public void listedDownloadsWithoutSizeStartOnWifi() throws Exception {
        // A type-7 task is started through scheduleList rather than startAutoDownload.
        PluginInfo listed = new PluginInfo(7, "", BASE + "/download/file/pluginwebdiff_ctad.apk", "", "listed.apk", "", 1, "", true);
        new File(listed.getFilePath()).delete();
        PluginDownloadManager.getInstance().addTask(listed);
        network(ConnectivityManager.TYPE_WIFI);
        DownloadScheduler.scheduleList(new ArrayList<>(List.of(listed)));
        await("downloaded", () -> status(listed) == 4);
    }

    @Test
    public void pendingPluginUpdateWithoutExtraIsDownloadedAndHandedToTheInstaller() throws Exception {
        String id = "pluginwebdiff_search_shortstory";
        PluginManager.unInstalledPlugin(id);
        JSONObject entry = new JSONObject(get(BASE + "/plugin/update/query?plugin_id=" + id + "&plugin_version=0")).getJSONObject("body");
        // The plugin directory is created first, so the zip path's parent exists.
        new File(PluginUtil.getPlugDir(id)).mkdirs();
        PluginInfo info = new PluginInfo(8, PluginUtil.getZipPath(id), entry.getString("downloadUrl"), "", id, "", entry.getDouble("version"), "", true);
        info.silent = true;
        PluginDownloadManager.getInstance().addTask(info);
        // The task is never started here; verifyPendingPlugins must find it, download it and
        // install it.
        DownloadScheduler.verifyPendingPlugins();
        await("install", () -> !broadcasts.of("action_plugin_install", id).isEmpty());
    }
}
