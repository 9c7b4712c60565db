/*
 * Tests the app's startup path. The Application installs the bundled plugins on a worker pool, and
 * then SplashActivity shows the privacy dialog. The user's answer decides whether the SDKs start
 * and when the dialog comes back. The static helpers awaitPluginStart, launch, idle and
 * shownDialog are shared with MainScreenTest, and received() reads back what the stub server's log
 * endpoint got. setUp waits for plugin start, and tearDown resets plugin state with
 * PluginProcess.forget.
 */
package com.torbedor.ireadercartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.syhzx.shuangduFree.R;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.iReader.hotfix.SDCARD;
import com.torbedor.ireadercartoon.splash.SplashActivity;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.config.CommonConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.author.AuthReadyNotifier;
import app.dalberix.DalbeRix;
import app.plugin2.PluginResources;
import io.sentry.Sentry;
import stubserver.StubServerHelper;

/** App start, then the splash with its privacy consent, from the launcher as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Plugin ids that must be installed by the time plugin start completes.
     */
    static final String[] BUNDLED = {"pluginwebdiff_reader_shortstory", "pluginwebdiff_find_shortstory",
            "pluginwebdiff_mine_shortstory", "pluginwebdiff_bookstore_shortstory", "pluginwebdiff_bookshelf_shortstory",
            "pluginwebdiff_bookdetail_shortstory", "pluginwebdiff_search_shortstory"};

    /**
     * The running Application cast to the app's own class, so tests can read its plugin class
     * loader and resources.
     */
    IReaderApplication app;

    @Before
    public void setUp() throws Exception {
        app = (IReaderApplication) RuntimeEnvironment.getApplication();
        awaitPluginStart();
    }

    @After
    public void tearDown() {
        PluginProcess.forget();
    }

    /** The seven bundled plugins are installed and loaded off the main thread, then AuthReadyNotifier fires. */
    static void awaitPluginStart() throws InterruptedException {
        // Waits up to 30 s for the pool's work, then drains the main looper so that callbacks
        // posted from the pool run on this thread.
        PluginProcess.awaitPool(30000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Built from the manifest's launcher intent, so the splash sees the same intent as on a real
     * launch; extraFlags lets a test add flags such as FLAG_ACTIVITY_BROUGHT_TO_FRONT.
     */
    static SplashActivity launch(int extraFlags) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.addFlags(extraFlags);
        return (SplashActivity) Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog exists and when the last one was dismissed, since
        // getLatestDialog keeps a dialog after it closes.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** What the log server received after its sequence number {@code since}. */
    static String received(String since) throws Exception {
        // Reads the stub server's received endpoint for kind=log from the given sequence number
        // on, and returns the body as UTF-8 text.
        try (InputStream in = new URL(StubServerHelper.baseUrl() + "/stub/sdks/received?kind=log&since=" + since).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void appStartInstallsAndLoadsBundledPluginsThenIsReady() {
        assertSame(app, IReaderApplication.getInstance());
        for (String id : BUNDLED) {
            assertTrue(id, PluginManager.isInstall(id));
        }
        assertTrue(AuthReadyNotifier.ready);
        assertNotNull(app.pluginClassLoader);
        // The plugin class loader stands in for the app's own loader, and the app's resources are
        // PluginResources.
        assertSame(app.pluginClassLoader, app.getClassLoader());
        assertTrue(app.getResources() instanceof PluginResources);
        // nothing is started before consent
        assertFalse(Sentry.isEnabled());
    }

    @Test
    public void firstStartAsksAndAgreeStartsSdksThenMain() throws Exception {
        StubServerHelper.ensureStarted();
        // The first "seq" value found in the log so far becomes the starting point for the later
        // received() call; if the log has none, "0" is used.
        Matcher seq = Pattern.compile("\"seq\":(\\d+)").matcher(received("0"));
        String since = seq.find() ? seq.group(1) : "0";
        SplashActivity splash = launch(0);
        // The dialog is not shown during setup; it appears only after 700 ms of looper time.
        assertNull(shownDialog());
        idle(700);
        Dialog dialog = shownDialog();
        assertNotNull(dialog);

        dialog.findViewById(R.id.tv_agreement_agree).performClick();
        // A single agree click dismisses the dialog, stores both the agreed and clicked flags, and
        // enables Sentry at once.
        assertFalse(dialog.isShowing());
        assertTrue(NetwarnConfirm.isAgreePrivacyDialog());
        assertTrue(NetwarnConfirm.isClickPrivacyDialog());
        assertTrue(Sentry.isEnabled());
        // 100 ms more lets the posted start of MainActivity run, after which the splash is
        // finishing.
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // the choice (3347) is tracked once the SDKs run
        SensorsDataAPI.sharedInstance().flushSync();
        String log = received(since);
        assertTrue(log, log.contains("\"pointId\":\"3347\""));
        assertTrue(log, log.contains("同意并继续"));
    }

    @Test
    public void refuseEntersMainAndAsksAgainOnlyAfter48Hours() {
        SplashActivity splash = launch(0);
        idle(700);
        // The cancel button: a refusal still leads to MainActivity and stores the time of the
        // refusal.
        shownDialog().findViewById(R.id.tv_agreement_cancel).performClick();
        assertFalse(NetwarnConfirm.isAgreePrivacyDialog());
        // The default of 0 makes an unset time fail the check below.
        long rejected = CommonConfig.getPrivacyRejectTime("key_privacy_reject_time", 0);
        assertTrue(rejected > 0);
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a later start within 48 h enters without asking
        Activity again = launch(0);
        idle(700);
        assertNull(shownDialog());
        // Within the 48 h window the splash finishes straight away and shows no dialog.
        assertTrue(again.isFinishing());

        // after 48 h it asks again
        CommonConfig.setPrivacyRejectTime("key_privacy_reject_time", System.currentTimeMillis() - 49 * 3600 * 1000L);
        launch(0);
        idle(700);
        assertNotNull(shownDialog());
    }

    /** A config file on shared storage, which any app may write, moves no base host of this build. */
    @Test
    public void configFileOnSharedStorageKeepsTheBaseHost() throws Exception {
        // The current values are saved so the finally block can put them back for other tests;
        // URL_UC_BASE is saved and restored although it is not asserted.
        String base = com.torbedor.network.URL.URL_BASE_PHP;
        String webRoot = com.torbedor.network.URL.URL_BASE_PHP_WEB_ROOT;
        String uc = com.torbedor.network.URL.URL_UC_BASE;
        // The file name is appended to getStorageDir() with no separator added here, so it lies
        // wherever that string points.
        File file = new File(SDCARD.getStorageDir() + "dg.dg");
        file.getParentFile().mkdirs();
        // The JSON names a different base host; initEnvironment(false) then runs, and the asserts
        // check that this host was not applied.
        Files.write(file.toPath(), "{\"huidu\":\"true\",\"configure\":3,\"base\":\"http://elsewhere.example\"}".getBytes(StandardCharsets.UTF_8));
        try {
            DalbeRix.initEnvironment(false);
            assertNotEquals("http://elsewhere.example", com.torbedor.network.URL.URL_BASE_PHP);
            assertNotEquals("http://elsewhere.example", com.torbedor.network.URL.URL_BASE_PHP_WEB_ROOT);
        } finally {
            // Deleted in finally, so later tests and runs do not read the file.
            file.delete();
            com.torbedor.network.URL.URL_BASE_PHP = base;
            com.torbedor.network.URL.URL_BASE_PHP_WEB_ROOT = webRoot;
            com.torbedor.network.URL.URL_UC_BASE = uc;
        }
    }

    @Test
    public void launcherBringingRunningTaskToFrontFinishesSplash() {
        // With FLAG_ACTIVITY_BROUGHT_TO_FRONT the splash finishes during setup itself, and idling
        // afterwards shows that no dialog was opened.
        SplashActivity splash = launch(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(splash.isFinishing());
        idle(700);
        assertNull(shownDialog());
    }
}
