/*
 * A test first calls startApp, then drives the app and waits with await, which keeps running the
 * Robolectric main looper while background work goes on. Broadcasts records intents from
 * construction until close, and of and last pick them out by action and the pluginId extra.
 * rangesServed, get and bytes query StubServerHelper's server directly over HttpURLConnection.
 */
package app.download2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.idea.ActionObservable;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.plugin2.PluginInstaller;
import plugin.update.PluginUpdateManager;
import stubserver.StubServerHelper;

/**
 * Shared by the download tests: the app as a new process of it starts (IReaderApplication installs
 * the bundled plugins on the pool; the download registry and the update manager are created anew,
 * as the singletons of a new process are), the stand-in server, and the app's broadcasts.
 */
public final class DownloadTestSupport {

    /** The stand-in's base host, reached through the JVM proxy settings like the app's base URLs. */
    public static final String BASE = "https://base.example";

    private DownloadTestSupport() {
    }

    public static void startApp() throws Exception {
        // The server is started, the plugin pool is waited on, and then the work queued on the
        // main looper runs.
        StubServerHelper.ensureStarted();
        PluginProcess.awaitPool(60_000);
        shadowOf(Looper.getMainLooper()).idle();
        // downloads and installs an earlier test's app started (e.g. its main screen's update sync)
        // are let finish first, so they don't land in this one
        PluginDownloadManager earlier = PluginDownloadManager.instance;
        // Watches the instance captured above, which is still the earlier test's, and the
        // installer's queue; only after that are the singletons cleared.
        await("earlier downloads", () -> (earlier == null || !earlier.hasActiveTasks()) && !installing());
        PluginDownloadManager.instance = null;
        PluginUpdateManager.instance = null;
    }

    /**
     * True while the installer still has pending tasks; the size is read inside the
     * PluginInstaller class monitor.
     */
    static boolean installing() {
        synchronized (PluginInstaller.class) {
            return PluginInstaller.getInstance().pendingTasks.size() > 0;
        }
    }

    /** Waits (running the main looper) until the condition holds, failing after 20 s. */
    public static void await(String what, BooleanSupplier condition) {
        // The deadline is checked against wall-clock time before each round, so a condition that
        // never holds fails the test through assertTrue.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Each round advances the looper's clock by 50 ms, running posted and delayed work,
            // then sleeps 20 ms of real time so background threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Range headers the stand-in got for a file path, oldest first ("" for none). */
    public static List<String> rangesServed(String path) throws Exception {
        // The server answers with a JSON array of strings.
        JSONArray a = new JSONArray(get(StubServerHelper.baseUrl() + "/download/ranges?path=" + path));
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A failing status makes getInputStream throw, which fails the test; the connection is
        // closed in finally either way.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    public static byte[] bytes(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        } finally {
            c.disconnect();
        }
    }

    /** Records the app's broadcasts of the given actions. */
    public static final class Broadcasts extends ActionObservable.ActionReceiver {
        public final List<Intent> intents = new ArrayList<>();

        public Broadcasts(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String a : actions) {
                filter.addAction(a);
            }
            // Registered in the constructor, so recording starts at once; close must be called to
            // stop it.
            ActionManager.registerBroadcastReceiver(this, filter);
        }

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            intents.add(intent);
        }

        public synchronized List<Intent> of(String action, String pluginId) {
            List<Intent> list = new ArrayList<>();
            for (Intent i : intents) {
                // Both the action and the pluginId extra must match; an intent without that extra
                // never matches.
                if (action.equals(i.getAction()) && pluginId.equals(i.getStringExtra("pluginId"))) {
                    list.add(i);
                }
            }
            return list;
        }

        public synchronized Intent last(String action, String pluginId) {
            List<Intent> list = of(action, pluginId);
            // The newest matching intent, or null when none has arrived.
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }

        public void close() {
            ActionManager.unregisterBroadcastReceiver(this);
        }
    }
}
