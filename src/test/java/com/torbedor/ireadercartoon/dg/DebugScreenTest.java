/*
 * Drives the debug screen through the running app under Robolectric and checks what it shows,
 * saves and clears. Each test first waits for the plugin install pool and snapshots the URL and
 * Device statics that the screen rewrites. It then starts a bare host activity, whose started
 * intents startedDebugActivity reads back, checks and builds. The save test replays the next start
 * by calling DalbeRix.initEnvironment itself, checks the rewritten statics, reopens the screen and
 * clears it. restore puts every touched static back after each test, so later tests in the same
 * JVM start from release settings.
 */
package com.torbedor.ireadercartoon.dg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.ireadercartoon.R;
import com.torbedor.ireadercartoon.plugin.PluginRely;
import com.torbedor.ireadercartoon.ui.activity.ActivityContainer;
import com.torbedor.network.URL;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.Device;
import com.torbedor.utils.ZYConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.author.AuthReadyNotifier;
import app.dalberix.DalbeRix;
import urlconfig.UrlConfig;

/**
 * The debug screen from the running app: opened by PluginRely and by its route, its settings
 * saved (the app then exits) and applied by the next start's DalbeRix.initEnvironment, cleared,
 * and the list of the installed plugins' manifests.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    /**
     * The host typed into the screen. After initEnvironment it must become URL.URL_BASE_PHP
     * unchanged, and its host part must become the UrlConfig host.
     */
    private static final String CUSTOM_HOST = "http://127.0.0.1:18443";

    private Activity activity;
    /**
     * Values taken in startApp before any test step runs; restore writes them back.
     */
    private String baseUrl, ucBase, webRoot, channel, innerVersion;

    @Before
    public void startApp() throws Exception {
        // Blocks for up to 60 000 ms on the pool that installs the bundled plugins, so the ready
        // flag checked next has its final value.
        PluginProcess.awaitPool(60_000);
        assertTrue("the bundled plugins are installed", AuthReadyNotifier.ready);
        baseUrl = URL.URL_BASE_PHP;
        ucBase = URL.URL_UC_BASE;
        webRoot = URL.URL_BASE_PHP_WEB_ROOT;
        channel = Device.CUSTOMER_ID;
        innerVersion = Device.APP_UPDATE_VERSION;
        // The test process hosts many app starts; the activity tracker is bound to the first one.
        AppLifecycleManager.manager = null;
        // Initialising again with this test's application binds the tracker to the current app
        // start.
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A bare Activity is enough as the host, because its shadow records every intent it starts
        // and startedDebugActivity reads them from there.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What the settings changed lives in statics, which outlive this test's app in the JVM. */
    @After
    public void restore() {
        URL.URL_BASE_PHP = baseUrl;
        URL.URL_UC_BASE = ucBase;
        URL.URL_BASE_PHP_WEB_ROOT = webRoot;
        Device.CUSTOMER_ID = channel;
        Device.APP_UPDATE_VERSION = innerVersion;
        // The chained assignment sets both urlType and topic to RELEASE.
        DalbeRix.urlType = DalbeRix.topic = DalbeRix.EnvType.RELEASE;
        DalbeRix.config = ZYConfig.RELEASE;
        DalbeRix.customHost = "";
        DalbeRix.loginIgnore = false;
        // Forgets the kill recorded by the save test, so wasKilled starts out false in the next
        // test.
        ShadowProcess.clearKilledProcesses();
    }

    private DalbeRixActivity startedDebugActivity() {
        // getNextStartedActivity takes the intent off the queue, so each call needs a new start
        // before it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DalbeRixActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the views exist and findViewById finds them.
        return Robolectric.buildActivity(DalbeRixActivity.class, intent).setup().get();
    }

    private static SharedPreferences debugPrefs() {
        // Opens the same file in the same mode the screen writes to, so the test sees exactly what
        // save and clear leave behind.
        return RuntimeEnvironment.getApplication().getSharedPreferences(DalbeRix.SP_FILE, Context.MODE_PRIVATE);
    }

    @Test
    public void openedByPluginRelyAndByItsRoute() throws Exception {
        PluginRely.openDalbeRix();
        DalbeRixActivity debug = startedDebugActivity();
        TextView base = debug.findViewById(R.id.dalberix_base_url);
        // The base-URL label only has to contain the current URL, so any text around it does not
        // matter.
        assertTrue(base.getText().toString().contains(URL.URL_BASE_PHP));
        assertEquals(Device.CUSTOMER_ID, ((EditText) debug.findViewById(R.id.dalberix_channel)).getText().toString());
        // Because restore put release settings back, release is the checked environment.
        assertEquals(R.id.dalberix_env_release, debug.mFragment.mEnvGroup.getCheckedRadioButtonId());

        // The second way in: DyncEnterManager resolves the route and returns true when it started
        // something. Here it opens an ActivityContainer that holds the fragment, not
        // DalbeRixActivity.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "page://main/DalbeRixFragment", null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The cast makes the test fail with ClassCastException if the route resolves to any other
        // fragment.
        DalbeRixFragment page = (DalbeRixFragment) Robolectric.buildActivity(ActivityContainer.class, intent).setup().get().mFragment;
        assertEquals(Device.CUSTOMER_ID, page.mChannelView.getText().toString());
    }

    @Test
    public void savedSettingsApplyAtTheNextStartAndClearDropsThem() {
        PluginRely.openDalbeRix();
        DalbeRixActivity debug = startedDebugActivity();
        // Picks sandbox, a channel and a custom host, then saves; all three are checked again
        // after the replayed start.
        debug.findViewById(R.id.dalberix_env_sandbox).performClick();
        ((EditText) debug.findViewById(R.id.dalberix_channel)).setText("123456");
        ((EditText) debug.findViewById(R.id.dalberix_custom_host)).setText(CUSTOM_HOST);
        debug.findViewById(R.id.dalberix_save).performClick();
        assertEquals(debug.getString(R.string.dalberix_saved_debug), ShadowToast.getTextOfLatestToast());

        // The app exits after 200 ms, so that the next start applies them.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // Moves the main looper's clock 300 ms, which is 100 ms past the exit delay, so the posted
        // kill runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(debug.isFinishing());
        // The saved environment is read back as an int, with 0 used when the key is missing.
        assertEquals(DalbeRix.EnvType.SANDBOX, debugPrefs().getInt(DalbeRix.KEY_URL_TYPE, 0));

        // The next start (IReaderApplication.onCreate).
        DalbeRix.initEnvironment(false);
        // The custom host overrides URL_BASE_PHP, while URL_UC_BASE still takes the sandbox value
        // and the config becomes SANDBOX.
        assertEquals(CUSTOM_HOST, URL.URL_BASE_PHP);
        assertEquals("127.0.0.1", UrlConfig.getInstance().getHost());
        assertEquals("https://sandbox.example", URL.URL_UC_BASE);
        assertEquals("123456", Device.CUSTOMER_ID);
        assertEquals(ZYConfig.SANDBOX, DalbeRix.getConfig());

        // Clear, from the screen opened again.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginRely.openDalbeRix();
        DalbeRixActivity again = startedDebugActivity();
        // The reopened screen fills its fields with the saved settings.
        assertEquals(CUSTOM_HOST, again.mFragment.mCustomHostView.getText().toString());
        assertEquals(R.id.dalberix_env_sandbox, again.mFragment.mEnvGroup.getCheckedRadioButtonId());
        again.findViewById(R.id.dalberix_clear).performClick();
        assertEquals(again.getString(R.string.dalberix_cleared_debug), ShadowToast.getTextOfLatestToast());
        // Clear must leave the whole preferences file empty, not just remove the keys set here.
        assertTrue(debugPrefs().getAll().isEmpty());
    }

    @Test
    public void pluginsInfoListsTheInstalledManifests() {
        // The plugins list uses the same DalbeRixActivity as the debug screen.
        PluginRely.openPluginsInfo();
        DalbeRixActivity info = startedDebugActivity();
        // The list's first child is the container of the rows, and it holds one row per installed
        // manifest.
        ViewGroup rows = (ViewGroup) ((ViewGroup) info.findViewById(R.id.plugins_info_list)).getChildAt(0);
        assertEquals(PluginManager.getInstalledPlugin().size(), rows.getChildCount());
        // Requires at least 7 rows, so an empty installed map cannot pass the size check above.
        assertTrue(rows.getChildCount() >= 7);

        Plug_Manifest reader = PluginManager.getInstalledPlugin().get("pluginwebdiff_reader_shortstory");
        TextView readerRow = null;
        // Finds the row by the manifest's toString text; there is no break, so if two rows had the
        // same text the last one would be kept.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.ipil_text_view);
            if (text.getText().toString().equals(reader.toString())) {
                readerRow = text;
            }
        }
        assertTrue("the reader plugin's manifest is listed", readerRow != null);
        Spanned shown = (Spanned) readerRow.getText();
        // The row text is styled, with exactly two foreground-colour spans over it.
        assertEquals(2, shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        // The last row has no divider below it.
        assertEquals(View.INVISIBLE, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.ipil_divider).getVisibility());
        // With rows present, the empty-state view is gone.
        assertEquals(View.GONE, info.findViewById(R.id.plugins_info_empty).getVisibility());
    }
}
