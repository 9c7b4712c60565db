/*
 * Checks that Sentry, OAID and analytics stay off until the privacy dialog is agreed to, and that
 * reports and events reach the servers afterwards. Each test records lastSeq before it acts and
 * only looks at what the server received after that mark, so traffic from earlier tests is never
 * counted. setUp and tearDown both clear the SDK statics, which outlive each test's Application.
 * Helpers filter events by the analytics session, so only this app start's events are read.
 */
package helper;

import static helper.SdkTestSupport.agree;
import static helper.SdkTestSupport.lastSeq;
import static helper.SdkTestSupport.received;
import static helper.SdkTestSupport.waitFor;
import static helper.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;

import com.syhzx.shuangduFree.R;
import com.torbedor.base.APP;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.ireadercartoon.splash.SplashActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.Device;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.event.SensorDataManager;
import com.torbedor.utils.event.SensorEventUtil;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.monitor.SentryReporter;
import io.sentry.Sentry;
import stubserver.StubServerHelper;

/**
 * Crash reporting and analytics start only once the privacy dialog has been answered; then crash
 * reports and events reach the stand-in Sentry and log servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    @BeforeClass
    public static void server() {
        // Starts the server once for the class; received and lastSeq connect to it.
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing before each test as well as after covers state left by test classes that run
        // earlier.
        SdkTestSupport.forgetEarlierApps();
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.forgetEarlierApps();
    }

    /** Events of one analytics session (the SDK start of one app) after seq, by name. */
    private static Map<String, JSONObject> events(long seq, String session) {
        // When an event name repeats, the later event replaces the earlier one.
        Map<String, JSONObject> byName = new HashMap<>();
        JSONArray items = received("log", seq);
        for (int i = 0; i < items.length(); i++) {
            JSONObject event = items.optJSONObject(i).optJSONObject("event");
            // Keeps only events from this session, so events from other app starts in the same JVM
            // are ignored.
            if (session.equals(event.optJSONObject("properties").optString("session_id"))) {
                byName.put(event.optString("event"), event);
            }
        }
        return byName;
    }

    private static boolean sentryHas(long seq, String text) {
        // A plain text search over every sentry item after seq, used with unique markers so no
        // other report can match.
        return received("sentry", seq).toString().contains(text);
    }

    @Test
    public void nothingRunsBeforeThePrivacyDialogIsAnsweredEverythingAfter() throws Exception {
        long seq = lastSeq();
        String marker = "before-consent-" + UUID.randomUUID();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs the splash activity's delayed main-thread work so the privacy dialog is showing.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog", dialog);

        // The dialog is up (its popup event already tracked): nothing has started.
        assertFalse(Sentry.isEnabled());
        assertFalse(OAIDHelper.isInited);
        // These probes are sent before consent and carry a unique marker. Later checks show the
        // marker never reached either server.
        SentryReporter.captureMessage(marker);
        SensorEventUtil.trackEvent("sdks_probe", new JSONObject().put("marker", marker));
        SensorDataManager.sendSensorDataNow();

        // Agreeing starts the SDKs right away, which the three checks that follow rely on.
        dialog.findViewById(R.id.tv_agreement_agree).performClick();
        assertTrue(NetwarnConfirm.isAgreePrivacyDialog());
        assertTrue(Sentry.isEnabled());
        assertTrue(OAIDHelper.isInited);

        SensorDataManager.sendSensorDataNow();
        String session = SensorDataManager.getSessionId();
        // The session id is read after consent, so only events from the new session are looked at.
        waitFor("the choice event", () -> events(seq, session).containsKey("click_window"));
        JSONObject choice = events(seq, session).get("click_window");
        assertEquals("3347", choice.getJSONObject("properties").getString("pointId"));
        // The popup event from before consent is not part of this session.
        assertFalse(events(seq, session).containsKey("pop_window"));
        assertFalse(received("log", seq).toString().contains(marker));
        // Flushes first, so a queued pre-consent message would already have been sent by the time
        // the marker is checked.
        Sentry.flush(10_000);
        assertFalse(sentryHas(seq, marker));
        // Tears down the splash activity so it does not carry over into later tests.
        splash.pause().stop().destroy();
    }

    @Test
    public void crashReportsCarryTheUserTheDeviceAndTheChannel() throws Exception {
        // Clears the in-progress flag so a new visitor id request goes out, then waits for the id
        // that the username field is checked against.
        ZYLoginUtil.setRequestingVisitorId(false);
        ZYLoginUtil.tryToGetVisitorId();
        waitFor("a visitor id", () -> !ZYLoginUtil.getVisitorId().isEmpty());
        long seq = lastSeq();
        // Consent comes after seq so the reports below all fall after the mark.
        agree();
        String id = UUID.randomUUID().toString();
        SentryReporter.captureException(new IllegalStateException("crash-" + id));
        SentryReporter.captureMessage("note-" + id);
        Sentry.flush(10_000);
        waitFor("both reports", () -> sentryHas(seq, "crash-" + id) && sentryHas(seq, "note-" + id));

        JSONArray items = received("sentry", seq);
        int found = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject event = items.getJSONObject(i).getJSONObject("event");
            String text = event.toString();
            // Skips reports from this run that are neither of the two sent above.
            if (!text.contains("crash-" + id) && !text.contains("note-" + id)) {
                continue;
            }
            found++;
            if (text.contains("crash-" + id)) {
                assertEquals("IllegalStateException",
                        event.getJSONObject("exception").getJSONArray("values").getJSONObject(0).getString("type"));
            } else {
                assertEquals("note-" + id, event.getJSONObject("message").getString("formatted"));
            }
            assertEquals(ZYLoginUtil.getVisitorId(), event.getJSONObject("user").getString("username"));
            assertEquals(Build.MODEL, event.getJSONObject("contexts").getJSONObject("device").getString("model"));
            assertEquals(Device.CUSTOMER_ID, event.getJSONObject("tags").getString("channelid"));
            assertEquals("AMarket:publish", event.getString("environment"));
        }
        // Exactly the exception and the message, each checked for user, device model, channel and
        // environment.
        assertEquals(2, found);
    }

    @Test
    public void reportedErrorCarriesItsTypeAndLevel() throws Exception {
        long seq = lastSeq();
        agree();
        String id = UUID.randomUUID().toString();
        SentryReporter.reportError("error-" + id, "net_fail");
        Sentry.flush(10_000);
        waitFor("the error report", () -> sentryHas(seq, "error-" + id));
        JSONArray items = received("sentry", seq);
        for (int i = 0; i < items.length(); i++) {
            JSONObject event = items.getJSONObject(i).getJSONObject("event");
            // Only the report with this test's id is checked.
            if (event.toString().contains("error-" + id)) {
                assertEquals("net_fail", event.getJSONObject("tags").getString("error_event_type"));
                assertEquals("error", event.getString("level"));
            }
        }
    }

    @Test
    public void eventsWaitInTheQueueUntilTheAppGoesToTheBackground() throws Exception {
        // The test process hosts many app starts; the lifecycle tracker is bound to the first one.
        AppLifecycleManager.manager = null;
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Application app = agree();
        long seq = lastSeq();
        String user = "u" + UUID.randomUUID().toString().substring(0, 8);

        // The SDK itself sends 6 s after the first queued event; the flush at background comes first.
        long firstEvent = System.currentTimeMillis();
        SensorEventUtil.trackEvent("sdks_probe", new JSONObject().put("n", 1));
        APP.launchInitAppEvent(user, false);
        String session = SensorDataManager.getSessionId();
        // Nothing has been sent while the app is still in the foreground.
        assertTrue(events(seq, session).isEmpty());

        // Stopping the only activity puts the app in the background, which triggers the flush.
        screen.pause().stop();
        waitUntil(firstEvent + 5_500, "the events flushed at background",
                () -> events(seq, session).keySet().containsAll(List.of("sdks_probe", "$SignUp", "init_app")));
        Map<String, JSONObject> events = events(seq, session);
        JSONObject probe = events.get("sdks_probe");
        JSONObject signUp = events.get("$SignUp");
        JSONObject init = events.get("init_app");
        // The sign-up event links the earlier anonymous id (the probe's distinct_id) to the new
        // user id.
        assertEquals(probe.getString("distinct_id"), signUp.getString("original_id"));
        assertEquals(user, signUp.getString("distinct_id"));
        assertEquals(user, init.getString("distinct_id"));
        // Passing false to launchInitAppEvent gives start_type "hot".
        assertEquals("hot", init.getJSONObject("properties").getString("start_type"));
        JSONObject props = probe.getJSONObject("properties");
        assertEquals(1, props.getInt("n"));
        assertEquals("", props.getString("page_key"));
        assertEquals("shuangdu_app", props.getString("$project"));
        assertEquals(app.getPackageName(), props.getString("app_id"));
        assertEquals(com.torbedor.utils.DeviceInfor.getDeviceId(), props.getString("device_id"));
        screen.destroy();
    }
}
