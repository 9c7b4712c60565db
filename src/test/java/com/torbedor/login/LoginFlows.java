/*
 * Static helpers that account tests use to drive the login screens as a user would, to read the
 * server's test side over HTTP, and to put the test process back in order after each test. stub is
 * the base of smsCode, weChatCode and the waits: it fetches a path from StubServerHelper's server
 * and turns a 404 into null. launchNext builds whatever activity the app started last, and tap
 * moves the clock forward so each tap gets past the double-tap guard. endApp must run after every
 * test, because the plugin runtime and the last-tap time live in statics that outlast a single app
 * start.
 */
package com.torbedor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;

import com.torbedor.login.activity.ZYGetCodeActivity;
import com.torbedor.login.activity.ZYLoginActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.view.VerificationCodeView;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.utils.Util;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import helper.SdkTestSupport;
import stubserver.StubServerHelper;

/**
 * Test helper for the account screens: drives them as a user does and plays the parts outside
 * the app (the phone that receives the SMS, WeChat) through the stand-in login server's test side.
 */
public final class LoginFlows {

    private LoginFlows() {
    }

    /** A mobile number no other test uses. */
    public static String newPhone() {
        // "139" followed by eight digits padded with zeros: nextInt(100_000_000) gives 0 to 99 999
        // 999, so 4521 becomes 13900004521.
        return "139" + String.format("%08d", new Random().nextInt(100_000_000));
    }

    /** Runs the main looper (network answers arrive there) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 60 s of wall-clock time from now.
        SdkTestSupport.waitUntil(System.currentTimeMillis() + 60_000, what, condition);
    }

    /**
     * After a test: lets the app's background work (the bundled plugins' install on the pool)
     * end, then drops the process state that statics keep (plugin runtime, double-tap guard), so
     * the next test's app starts like a new process.
     */
    public static void endApp() {
        PluginProcess.awaitPool(60_000);
        // forget runs only after the pool has drained, so no install is still running on the state
        // it drops.
        PluginProcess.forget();
        // the double-tap guard's last tap time is process state too (the test clock restarts)
        try {
            // The field is private, so reflection is used; it is static, so null is the target.
            Field last = Util.class.getDeclaredField("sLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // Fails loudly if the field is missing or cannot be written.
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app started, created and shown. */
    public static <T extends Activity> ActivityController<T> launchNext(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName()
                + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A tap, past the app's double-tap guard. */
    public static void tap(Activity activity, int id) {
        // Moves Robolectric's clock one second forward before each tap, so Util's last tap looks
        // old enough.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran, so a tap on a view with no
        // listener fails.
        assertTrue(view.performClick());
    }

    /** GET on the stand-in server's test side; null for 404. */
    public static JSONObject stub(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StubServerHelper.baseUrl() + pathAndQuery)
                    .openConnection(Proxy.NO_PROXY);
            // Only 404 becomes null; any other failure is thrown again as IllegalStateException.
            if (c.getResponseCode() == 404) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                // Reads the whole body as UTF-8 and parses it as one JSON object.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The code in the last SMS the phone received. */
    public static String smsCode(String phone) {
        JSONObject sms = stub("/__stub/login/sms?phone=" + phone);
        assertNotNull("no SMS for " + phone, sms);
        // optString gives an empty string when the answer has no code field.
        return sms.optString("code");
    }

    /** WeChat installed on the device (a version that signs in and pays). */
    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.setLongVersionCode(0x28000000);
        // Registers the package with the shadow package manager, so the app's lookup for
        // com.tencent.mm finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** WeChat's server issues a sign-in code for its user openId. */
    public static String weChatCode(String openId) {
        return stub("/__stub/login/wechat/code?openid=" + openId).optString("code");
    }

    /** Types into the code boxes. */
    public static void typeCode(ZYGetCodeActivity activity, String code) {
        VerificationCodeView view = activity.findViewById(R.id.get_code_verification_view);
        // Puts the whole code into the view's input field in one call.
        view.input.setText(code);
    }

    /** ZYLoginUtil.login from the host: the login screen it opens. */
    public static ZYLoginActivity openLogin(Activity host, ZYAuthorListener listener) {
        ZYLoginUtil.login(host, listener);
        return launchNext(ZYLoginActivity.class).get();
    }

    /** Types the phone, ticks the agreement, asks for the code: the code screen, its SMS sent. */
    public static ZYGetCodeActivity requestCode(ZYLoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
        tap(login, R.id.login_check_box);
        tap(login, R.id.login_get_code);
        ZYGetCodeActivity code = launchNext(ZYGetCodeActivity.class).get();
        // Ready only when the server holds the SMS and the resend button shows a countdown ending
        // in "s".
        waitFor("the SMS", () -> stub("/__stub/login/sms?phone=" + phone) != null
                && code.resendButton.getText().toString().endsWith("s"));
        return code;
    }

    /** A phone login through the screens, to the end. */
    public static void loginByPhone(Activity host, String phone) {
        ZYGetCodeActivity code = requestCode(openLogin(host, null), phone);
        typeCode(code, smsCode(phone));
        // Both must hold: the code screen is finishing and the login state is set.
        waitFor("the login", () -> code.isFinishing() && ZYLoginUtil.isLogin());
    }

}
