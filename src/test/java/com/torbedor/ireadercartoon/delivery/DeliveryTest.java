/*
 * Runs MainActivity and the cartoon reader against the stub server's delivery endpoints.
 * register() stores a record for this device's p1 id, and requests() reads back every delivery
 * request the server got for it, so tests compare counts against a baseline. Before each test, the
 * lifecycle tracker, the ActivityStack list and DeliveryManager's static fields are reset by hand,
 * because the process keeps them across app starts. After each test it waits for network calls to
 * finish and restores the packaged channel and URLs. Retry timers are fired by advancing looper
 * time, while network results are polled with SdkTestSupport.waitFor.
 */
package com.torbedor.ireadercartoon.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.ireadercartoon.MainActivity;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.readBasics.net.network.NetworkClient;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.Device;
import com.torbedor.utils.DeviceInfor;
import com.torbedor.utils.ZYUrlParamUtil;
import com.torbedor.utils.config.CommonConfig;
import com.torbedor.utils.db.SPHelperTemp;
import com.torbedor.utils.event.SensorDataManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.author.AuthReadyNotifier;
import helper.SdkTestSupport;
import okhttp3.Dispatcher;
import stubserver.StubServerHelper;

/**
 * Delivery data from the running app against the stand-in base server: the main screen fetches the
 * device's delivery record, switches the channel and opens the delivered book once through the
 * reader plugin, whose callbacks come back through the delivery provider; failed fetches are
 * retried after 1, 3, 6, 10, 30, 60 and 120 s, and a return to the foreground fetches again.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    /**
     * The channel the build ships with, captured before a test changes Device.CUSTOMER_ID and
     * restored in endApp.
     */
    private String packagedChannel;
    /** The install id p1 the app sends: the stand-in keeps this device's delivery record under it. */
    private String device;

    @BeforeClass
    public static void server() {
        StubServerHelper.ensureStarted();
    }

    @Before
    public void startApp() throws Exception {
        // Allows up to 60 s for the plugin installs; the assertion fails with a clear message if
        // they did not finish.
        PluginProcess.awaitPool(60_000);
        assertTrue("the bundled plugins are installed", AuthReadyNotifier.ready);
        SdkTestSupport.forgetEarlierApps();
        // The test process hosts many app starts; the activity tracker and the delivery state
        // belong to the first one, so each test starts them as a new process would.
        AppLifecycleManager.manager = null;
        // manager is nulled first so that getInstance builds a new tracker registered with the
        // current application.
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // mActivities is private and is reached by reflection; clearing it removes activities left
        // over from earlier tests.
        Field activities = ActivityStack.class.getDeclaredField("mActivities");
        activities.setAccessible(true);
        ((List<?>) activities.get(ActivityStack.getInstance())).clear();
        // Field names mapped to the values DeliveryManager starts with; a renamed field fails here
        // with NoSuchFieldException, and set(null, ...) only works on static fields.
        Map<String, Object> fresh = new HashMap<>();
        fresh.put("detailsStatus", DeliveryManager.INIT);
        fresh.put("currentIndex", 0);
        fresh.put("mBean", null);
        fresh.put("runnable", null);
        fresh.put("handler", null);
        for (Map.Entry<String, Object> e : fresh.entrySet()) {
            Field f = DeliveryManager.class.getDeclaredField(e.getKey());
            f.setAccessible(true);
            f.set(null, e.getValue());
        }
        packagedChannel = Device.CUSTOMER_ID;
        // Read after the reset, so the record is registered under the same id the app will send.
        device = ZYUrlParamUtil.getP1();
    }

    @After
    public void endApp() {
        // Waits so that answers to this test's requests do not land in the next test; resetURL
        // then rebuilds the URLs from the restored channel.
        SdkTestSupport.waitFor("requests in flight", DeliveryTest::netIdle);
        Device.CUSTOMER_ID = packagedChannel;
        DeviceInfor.resetURL(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deliveredBookOpensOnceThenTheTabFollowsAndTheChannelStays() throws Exception {
        // Registers channel 120001, book B4321 and the bookmall tab, which shows up below as page
        // 2.
        register("channel_id=120001&resourceId=B4321&shortTab=bookmall");
        // Baseline count: this test's requests start at index before.
        int before = requests().length();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent open = awaitReader();
        assertEquals("B4321", open.getStringExtra("cartoonId"));
        assertTrue(open.getBooleanExtra(DeliveryManager.FROM_DELIVERY, false));
        // The default of 0 in the getter means a missing extra fails this check against -1.
        assertEquals(-1, open.getIntExtra("key_open_position", 0));
        // The first request still carries the packaged channel as p2; its answer then switches
        // Device.CUSTOMER_ID to 120001 and stores it.
        assertEquals(packagedChannel, requests().getJSONObject(before).getString("p2"));
        assertEquals("120001", Device.CUSTOMER_ID);
        assertEquals("120001", SPHelperTemp.getInstance().getString(DeliveryManager.KEY_TOU_FANG_CHANNEL_ID, null));
        // Not marked as opened until the reader actually opens the book.
        assertFalse(new JSONObject(CommonConfig.getDeliveryDataConfig(CommonConfig.KEY_DELIVERY_DATA, "")).getBoolean("isOpened"));

        // the reader opens it: saved as opened, and the main screen goes to the delivery's tab
        ActivityController<ActivityCartoon> reader = Robolectric.buildActivity(ActivityCartoon.class, open).setup();
        // Idling lets the reader's callbacks reach MainActivity and the saved delivery data.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.get().viewPager.getCurrentItem());
        JSONObject saved = new JSONObject(CommonConfig.getDeliveryDataConfig(CommonConfig.KEY_DELIVERY_DATA, ""));
        assertEquals("B4321", saved.getString("bookId"));
        assertTrue(saved.getBoolean("isOpened"));
        reader.pause().stop().destroy();
        main.pause().stop().destroy();

        // the next start (its application applies the stored channel first) fetches again with the
        // new channel and does not open the book again
        Device.CUSTOMER_ID = packagedChannel;
        DeliveryManager.performTouFangMode();
        assertEquals("120001", Device.CUSTOMER_ID);
        Robolectric.buildActivity(MainActivity.class).setup();
        // This test has made two requests by now, at index before and before + 1.
        SdkTestSupport.waitFor("the next start's request", () -> requests().length() >= before + 2 && netIdle());
        assertEquals("120001", requests().getJSONObject(before + 1).getString("p2"));
        // The saved data says isOpened, so the second answer starts no reader.
        assertNull(nextReader());
    }

    @Test
    public void failedFetchIsRetriedAfter1To120sThenAgainInTheForeground() throws Exception {
        // fail=8 makes the server answer 503 to eight requests: the first fetch and all seven
        // retries, as checked below.
        register("channel_id=120002&resourceId=B77&shortTab=bookshelf&fail=8");
        int before = requests().length();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitRequests(before + 1);
        // Delays in seconds between retries; counted from the first failure they fire at 1, 4, 10,
        // 20, 50, 110 and 230 s.
        int[] delays = {1, 3, 6, 10, 30, 60, 120};
        for (int i = 0; i < delays.length; i++) {
            Handler handler = DeliveryManager.INSTANCE.getHandler();
            assertTrue("retry " + (i + 1) + " waits", handler.hasCallbacks(DeliveryManager.INSTANCE.getRunnable()));
            // One millisecond short of each delay the retry is still pending; the last millisecond
            // fires it, and request number i + 2 must then arrive.
            idle(delays[i] * 1000L - 1);
            assertTrue(handler.hasCallbacks(DeliveryManager.INSTANCE.getRunnable()));
            idle(1);
            awaitRequests(before + i + 2);
        }
        // the eighth failure ends the retries
        idle(600_000);
        assertTrue(netIdle());
        JSONArray seen = requests();
        assertEquals(before + 8, seen.length());
        for (int i = before; i < seen.length(); i++) {
            assertEquals(503, seen.getJSONObject(i).getInt("status"));
        }
        // The channel is unchanged because no answer succeeded.
        assertEquals(packagedChannel, Device.CUSTOMER_ID);
        assertNull(nextReader());

        // back from the background it fetches again, now with an answer
        main.pause().stop();
        main.start().resume();
        assertEquals("B77", awaitReader().getStringExtra("cartoonId"));
        assertEquals(200, requests().getJSONObject(before + 8).getInt("status"));
        assertEquals("120002", Device.CUSTOMER_ID);
    }

    @Test
    public void readerReportsAreTrackedAndABookThatFailedToOpenOpensAtTheNextFetch() throws Exception {
        SdkTestSupport.agree();
        long seq = SdkTestSupport.lastSeq();
        // fail=1 fails only the first request, so the retry after 1 s succeeds.
        register("channel_id=120003&resourceId=B90&shortTab=bookshelf&fail=1");
        int before = requests().length();

        // the first fetch fails; the user leaves before the retry brings the answer, so the reader
        // has no page to open it from and reports the failure
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitRequests(before + 1);
        // MainActivity is destroyed before the retry fires, so the answer arrives with no activity
        // to open the reader from, although the channel is still applied.
        main.pause().stop().destroy();
        // 1000 ms reaches the first retry's 1 s delay.
        idle(1000);
        awaitRequests(before + 2);
        assertEquals("120003", Device.CUSTOMER_ID);
        assertNull(nextReader());
        assertFalse(new JSONObject(CommonConfig.getDeliveryDataConfig(CommonConfig.KEY_DELIVERY_DATA, "")).getBoolean("isOpened"));

        // the next fetch opens it, the reader jumps to it and reports it opened
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(ActivityCartoon.class, awaitReader()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // shortTab=bookshelf selects page 1, where bookmall selected page 2 in the first test.
        assertEquals(1, again.viewPager.getCurrentItem());

        // Events are sent now and then polled; only those with this session's id are kept, keyed
        // as "request_id result", for example "103 fail".
        SensorDataManager.sendSensorDataNow();
        String session = SensorDataManager.getSessionId();
        Map<String, JSONObject> steps = new HashMap<>();
        SdkTestSupport.waitFor("the reader's reports", () -> {
            JSONArray items = SdkTestSupport.received("log", seq);
            for (int i = 0; i < items.length(); i++) {
                JSONObject event = items.optJSONObject(i).optJSONObject("event");
                JSONObject p = event.optJSONObject("properties");
                if ("task_launch_active".equals(event.optString("event")) && session.equals(p.optString("session_id"))) {
                    steps.put(p.optInt("request_id") + " " + p.optString("ad_request_result"), p);
                }
            }
            return steps.containsKey("103 success") && steps.containsKey("103 fail") && steps.containsKey("100 success");
        });
        // The 103 failure comes from the answer that arrived with no activity, and the 103 success
        // records the open_book_active position.
        assertEquals("no activity", steps.get("103 fail").getString("error_msg"));
        assertEquals("open_book_active", steps.get("103 success").getString("position"));
    }

    // ------------------------------------------------------------------ helpers

    private static boolean netIdle() {
        // Idle means okhttp's dispatcher has no running or queued calls; calls made outside this
        // client are not counted.
        Dispatcher d = NetworkClient.getInstance().okHttpClient.dispatcher();
        return d.runningCallsCount() == 0 && d.queuedCallsCount() == 0;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the stand-in has seen n requests of this device and the app has handled the answers. */
    private void awaitRequests(int n) {
        SdkTestSupport.waitFor(n + " delivery requests", () -> requests().length() >= n && netIdle());
        // Requires exactly n, so an extra request the test did not expect fails here.
        assertEquals(n, requests().length());
    }

    /** The reader page started since the last call, or null. */
    private static Intent nextReader() {
        // Drains the looper, then takes started intents from the application's shadow until one is
        // for the reader; other started activities are discarded on the way.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (ActivityCartoon.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static Intent awaitReader() {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] found = new Intent[1];
        SdkTestSupport.waitFor("the delivered book to open", () -> (found[0] = nextReader()) != null);
        return found[0];
    }

    private void register(String record) throws Exception {
        // Proxy.NO_PROXY keeps any system proxy setting away from the stub server calls.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServerHelper.baseUrl() + "/stub/delivery/register")
                .openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // A form body of device=<p1>&record; the record's parameters are sent as given,
            // without encoding.
            out.write(("device=" + device + "&" + record).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the status.
        assertEquals(200, c.getResponseCode());
    }

    private JSONArray requests() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServerHelper.baseUrl()
                    + "/stub/delivery/requests?device=" + device).openConnection(Proxy.NO_PROXY);
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("requests");
            }
        } catch (Exception e) {
            // Wrapped as unchecked, so requests() can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }
}
