/*
 * Robolectric tests that start PluginUpdateManager.checkUpdate, or MainActivity's startup, against
 * the server behind StubServerHelper, then wait for the recorded broadcasts to show the outcome.
 * Each test resets its plugins with fromAssets, works out the server's version with next, and
 * polls with awaitInstall for the install broadcast of that version. Whether a diff or the full
 * zip was fetched is read from how many entries rangesServed lists for each path before and after
 * the call. The installed APK is compared byte for byte with the served full zip. setUp gives
 * every test a fresh Broadcasts recorder, and tearDown closes it.
 */
package plugin.update;

import static app.download2.DownloadTestSupport.await;
import static app.download2.DownloadTestSupport.bytes;
import static app.download2.DownloadTestSupport.rangesServed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.torbedor.ireadercartoon.MainActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginUtil;
import com.torbedor.utils.db.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import app.download2.DownloadTestSupport;
import app.download2.DownloadTestSupport.Broadcasts;
import app.download2.PluginDownloadManager;
import stubserver.StubServerHelper;

/**
 * PluginUpdateManager against the stand-in update server: checkUpdate as LoadPluginPresenter calls it
 * (query, full or diff download, patch, install, broadcasts, the install receiver) and syncTaskConfig
 * as MainActivity's visitor callback calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateManagerTest {

    /**
     * Broadcast actions the recorder listens for and the tests filter on; the download action is
     * passed to the recorder only as a literal.
     */
    static final String INSTALL = "action_plugin_install";
    static final String INFO = "action_plugin_info";

    /**
     * Built anew in setUp for every test, so of() and last() see only intents sent during that
     * test, and fromAssets clears even those.
     */
    Broadcasts broadcasts;

    @Before
    public void setUp() throws Exception {
        DownloadTestSupport.startApp();
        broadcasts = new Broadcasts(INSTALL, INFO, "action_plugin_download");
    }

    @After
    public void tearDown() {
        broadcasts.close();
    }

    /** The plugin as the app has it after a first start: bundled version installed, or not at all. */
    void fromAssets(String id, boolean install) {
        // Uninstalling first makes the start independent of what earlier tests installed: with
        // install false the plugin is absent, and with true it is exactly the bundled version.
        PluginManager.unInstalledPlugin(id);
        if (install) {
            PluginManager.installAssetPlugin(id);
        }
        shadowOf(Looper.getMainLooper()).idle(); // the install broadcast is posted
        // Cleared only after the looper has delivered the setup's install broadcast; clearing
        // before that would let the intent arrive later and be picked up by last().
        broadcasts.intents.clear();
    }

    /** The version the server has next: the bundled one + 1. */
    static int next(String id) {
        // For example, a bundled version 3 means the server holds 4.zip and the diff 3-4.diff,
        // which is how the tests below build their paths.
        return PluginManager.getDefaultPlugin().get(id).intValue() + 1;
    }

    static byte[] served(String path) throws Exception {
        // Fetched from the server at assertion time, so the installed file is compared with
        // exactly the bytes it hands out.
        return bytes(StubServerHelper.baseUrl() + path);
    }

    /** The install broadcast of that version. */
    Intent awaitInstall(String id, double version) {
        // Polls until a matching intent is recorded, then looks it up once more to hand that same
        // intent to the caller.
        await(id + " " + version + " installed", () -> installed(id, version) != null);
        return installed(id, version);
    }

    Intent installed(String id, double version) {
        for (Intent i : broadcasts.of(INSTALL, id)) {
            // Exact equality is enough because versions are whole numbers passed as doubles; an
            // intent without pluginVersion reads 0 and never matches a real version.
            if (i.getDoubleExtra("pluginVersion", 0) == version) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void missingPluginIsDownloadedInFullAndInstalled() throws Exception {
        String id = "pluginwebdiff_business";
        fromAssets(id, false);
        // With the plugin uninstalled and 0.0 given as the current version, the test expects
        // version 2.0 to arrive as the whole 2.zip, checked byte for byte below.
        PluginUpdateManager.getInstance().checkUpdate(id, 0.0, false);

        Intent installed = awaitInstall(id, 2.0);
        assertTrue(installed.getBooleanExtra("actionSuccess", false));
        assertEquals(2.0, PluginManager.getPluginVersion(id), 0);
        assertArrayEquals(served("/download/plugin/" + id + "/2.zip"), Files.readAllBytes(new File(PluginUtil.getAPKPath(id)).toPath()));
        Intent done = broadcasts.last("action_plugin_download", id);
        // The last download broadcast for the plugin must carry status 4 and a progress of 1.0.
        assertEquals(4, done.getIntExtra("status", 0));
        assertEquals(1.0, done.getDoubleExtra("downloadProgress", 0), 0);
        // the task is done with: no file, no row
        assertFalse(new File(PluginUtil.getZipPath(id)).exists());
        // With the cached instance cleared, the lookup below goes through whatever getInstance
        // hands out next instead of the manager that ran the download.
        PluginDownloadManager.instance = null;
        assertNull(PluginDownloadManager.getInstance().getTask(PluginUtil.getZipPath(id)));
        // the install receiver records it as up to date
        assertTrue(PluginUpdateManager.getInstance().hasVersionAtLeast(id, PluginUpdateManager.MAX_VERSION));
    }

    @Test
    public void installedPluginGetsTheDiffPatchedOntoIt() throws Exception {
        String id = "pluginwebdiff_find_shortstory";
        fromAssets(id, true);
        String full = "/download/plugin/" + id + "/" + next(id) + ".zip";
        String diff = "/download/plugin/" + id + "/" + (next(id) - 1) + "-" + next(id) + ".diff";
        // Counts are taken first because earlier tests may have fetched the same paths from the
        // shared server; only the increase is asserted.
        int fullBefore = rangesServed(full).size();
        int diffBefore = rangesServed(diff).size();
        // Passing next - 1, the bundled version just installed, is the version the served diff
        // starts from.
        PluginUpdateManager.getInstance().checkUpdate(id, next(id) - 1.0, false);

        Intent installed = awaitInstall(id, next(id));
        assertTrue(installed.getBooleanExtra("actionSuccess", false));
        assertEquals(next(id), PluginManager.getPluginVersion(id), 0);
        // Exactly one more request for the diff and none for the full zip show that the update
        // went by patching.
        assertEquals(diffBefore + 1, rangesServed(diff).size());
        assertEquals("no full download", fullBefore, rangesServed(full).size());
        // The patched APK must equal the full zip byte for byte, and the diff file must be gone
        // afterwards.
        assertArrayEquals(served(full), Files.readAllBytes(new File(PluginUtil.getAPKPath(id)).toPath()));
        assertFalse(new File(PluginUtil.getDiffZipPath(id)).exists());
    }

    @Test
    public void diffThatDoesNotApplyIsDownloadedAgainInFull() throws Exception {
        String id = "pluginwebdiff_mine_shortstory";
        fromAssets(id, true);
        // Overwriting the installed APK with other bytes means the diff, made against the bundled
        // version, cannot apply.
        try (FileOutputStream out = new FileOutputStream(PluginUtil.getAPKPath(id))) {
            out.write("not the bundled apk".getBytes("UTF-8"));
        }
        String full = "/download/plugin/" + id + "/" + next(id) + ".zip";
        int fullBefore = rangesServed(full).size();
        PluginUpdateManager.getInstance().checkUpdate(id, next(id) - 1.0, false);

        Intent installed = awaitInstall(id, next(id));
        assertTrue(installed.getBooleanExtra("actionSuccess", false));
        assertEquals(next(id), PluginManager.getPluginVersion(id), 0);
        // a diff that lands while applyUpdate still looks for it is patched there too, and each failed patch asks for the full file
        assertTrue("downloaded again in full", rangesServed(full).size() > fullBefore);
        // However many patches failed, the end result must still be the full zip's exact bytes.
        assertArrayEquals(served(full), Files.readAllBytes(new File(PluginUtil.getAPKPath(id)).toPath()));
    }

    @Test
    public void unknownPluginAndNoAnswerAreReportedAsInfo() throws Exception {
        // No plugin with this id is served, so an info broadcast with noPlugin set is expected
        // instead of any download.
        PluginUpdateManager.getInstance().checkUpdate("pluginwebdiff_nosuch", 1.0, false);
        await("info", () -> broadcasts.last(INFO, "pluginwebdiff_nosuch") != null);
        Intent info = broadcasts.last(INFO, "pluginwebdiff_nosuch");
        // The defaults passed are the opposite of the expected values, so a missing extra fails
        // the assertion instead of passing it.
        assertFalse(info.getBooleanExtra("actionSuccess", true));
        assertTrue(info.getBooleanExtra("noPlugin", false));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second check must report through info without noPlugin; a
        // new id keeps last() from returning the first call's intent.
        shadowOf(cm).setActiveNetworkInfo(null);
        PluginUpdateManager.getInstance().checkUpdate("pluginwebdiff_offline", 1.0, false);
        await("info", () -> broadcasts.last(INFO, "pluginwebdiff_offline") != null);
        info = broadcasts.last(INFO, "pluginwebdiff_offline");
        assertFalse(info.getBooleanExtra("actionSuccess", true));
        assertFalse(info.getBooleanExtra("noPlugin", true));
    }

    @Test
    public void mainScreenSyncsTaskConfigWhenTheVisitorIsRegistered() throws Exception {
        // the config plugin names the forced ones; search and book detail are always asked for, at version 0
        fromAssets("pluginwebdiff_config_shortstory", true);
        String[] forced = {"pluginwebdiff_reader_shortstory", "pluginwebdiff_find_shortstory", "pluginwebdiff_bookshelf_shortstory",
                "pluginwebdiff_bookstore_shortstory", "pluginwebdiff_mine_shortstory"};
        String[] always = {"pluginwebdiff_search_shortstory", "pluginwebdiff_bookdetail_shortstory"};
        // Forced and always-asked plugins all start at their bundled version, so each is expected
        // to move exactly one version up.
        for (String id : forced) {
            fromAssets(id, true);
        }
        for (String id : always) {
            fromAssets(id, true);
        }
        ZYLoginUtil.setRequestingVisitorId(false); // a request of an earlier test's app that never got its answer
        // setup() runs create, start and resume; the visitor callback reached from there calls
        // syncTaskConfig, so the test itself never calls checkUpdate.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        for (String id : forced) {
            assertTrue(id, awaitInstall(id, next(id)).getBooleanExtra("actionSuccess", false));
            assertEquals(id, next(id), PluginManager.getPluginVersion(id), 0);
            // Only forced plugins are checked for the version string stored in SPHelper under
            // their id; the always-asked ones are checked just for the install.
            assertEquals(String.valueOf(next(id)), SPHelper.getInstance().getString(id, ""));
        }
        for (String id : always) {
            assertTrue(id, awaitInstall(id, next(id)).getBooleanExtra("actionSuccess", false));
            assertEquals(id, next(id), PluginManager.getPluginVersion(id), 0);
        }
        // Running the rest of the lifecycle ends the activity that setup() started before the test
        // returns.
        main.pause().stop().destroy();
    }
}
