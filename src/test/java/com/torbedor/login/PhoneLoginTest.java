/*
 * Tests phone login with an SMS code against the server StubServerHelper starts, using the
 * LoginFlows helpers to tap, type and read the SMS. The listener passed to openLogin and the
 * ZYLoginUtil callback registered in setUp both write into one events list, including the phone
 * number where there is one. One test checks how the get-code button refuses each bad input in
 * turn. Another moves the clock past the resend countdown and then logs in. A third sends a wrong
 * code and then backs out, which must end in a single cancel event. tearDown calls endApp and
 * unregisters the callback.
 */
package com.torbedor.login;

import static com.torbedor.login.LoginFlows.newPhone;
import static com.torbedor.login.LoginFlows.openLogin;
import static com.torbedor.login.LoginFlows.requestCode;
import static com.torbedor.login.LoginFlows.smsCode;
import static com.torbedor.login.LoginFlows.tap;
import static com.torbedor.login.LoginFlows.typeCode;
import static com.torbedor.login.LoginFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.torbedor.login.activity.ZYGetCodeActivity;
import com.torbedor.login.activity.ZYLoginActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerHelper;

/**
 * Phone login with an SMS code: ZYLoginUtil.login → ZYLoginActivity → ZYGetCodeActivity, against
 * the stand-in login server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private final List<String> events = new ArrayList<>();
    private final ZYAuthorListener listener = new ZYAuthorListener() {
        @Override
        public void onSucceed(ZYPlatformMedia type, int actionType, ZYUserInfo info) {
            // Adds the phone number from the user info, so the entry can be matched against the
            // number that was typed.
            events.add("succeed " + type + " " + info.phone);
        }

        @Override
        public void onCancel(ZYPlatformMedia type) {
            events.add("cancel " + type);
        }
    };
    private final ZYLoginUtil.Callback callback = new ZYLoginUtil.Callback() {
        @Override
        public void onLogin(ZYUserInfo info) {
            // Also logs the number, to show the global callback saw the same user.
            events.add("onLogin " + info.phone);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLoginOut() {
        }
    };
    private Activity host;

    @BeforeClass
    public static void server() {
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ZYLoginUtil.register(callback);
    }

    @After
    public void tearDown() {
        LoginFlows.endApp();
        ZYLoginUtil.unregister(callback);
    }

    @Test
    public void getCodeRefusesEachBadInputInTurn() {
        ZYLoginActivity login = openLogin(host, listener);
        EditText phone = login.findViewById(R.id.login_phone_edit);

        // An empty phone field is the first check the button makes.
        tap(login, R.id.login_get_code);
        assertEquals("手机号不可为空", ShadowToast.getTextOfLatestToast());

        // Eleven digits, but the format check rejects them; numbers from newPhone, which start
        // with 139, pass.
        phone.setText("12345678901");
        tap(login, R.id.login_get_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        phone.setText(newPhone());
        tap(login, R.id.login_get_code);
        // A valid number with the agreement unticked is refused next.
        assertEquals("需同意隐私协议才能获取验证码哦", ShadowToast.getTextOfLatestToast());

        tap(login, R.id.login_check_box);
        // Ticking the box marks the get-code button as selected.
        assertTrue(login.getCodeView.isSelected());
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network is the last refusal.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(login, R.id.login_get_code);
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        // None of the refused taps opened the code screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rightCodeLogsInAfterCountdownAndResend() {
        String phone = newPhone();
        ZYLoginActivity login = openLogin(host, listener);
        ZYGetCodeActivity code = requestCode(login, phone);
        assertEquals("验证码已发送至" + phone, code.phoneTip.getText().toString());
        // The countdown starts at 30 s, with the button disabled.
        assertEquals("30s", code.resendButton.getText().toString());
        assertFalse(code.resendButton.isEnabled());
        String first = smsCode(phone);

        // Moves 31 s forward, one second past the countdown; waitFor runs the looper so the
        // timer's ticks fire.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        waitFor("the countdown", () -> code.resendButton.isEnabled());
        assertEquals("重新获取验证码", code.resendButton.getText().toString());
        tap(code, R.id.get_code_time_tip);
        // After a resend the button is disabled again, and the SMS on the server has a new code.
        waitFor("the second SMS", () -> !code.resendButton.isEnabled() && !first.equals(smsCode(phone)));

        typeCode(code, smsCode(phone));
        waitFor("the login", code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertTrue(ZYLoginUtil.isLogin());
        assertEquals(phone, ZYLoginUtil.getPhoneNum());
        assertEquals("phone", ZYLoginUtil.getLoginType());
        // The events list is the failure message, so a miss shows what did arrive.
        assertTrue(events.toString(), events.contains("succeed SMS " + phone));
        assertTrue(events.toString(), events.contains("onLogin " + phone));

        // Hands the code screen's OK result to the login screen, which must then finish.
        shadowOf(login).receiveResult(code.getIntent(), Activity.RESULT_OK, shadowOf(code).getResultIntent());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeShowsServerMessageAndBackCancels() {
        String phone = newPhone();
        ZYLoginActivity login = openLogin(host, listener);
        ZYGetCodeActivity code = requestCode(login, phone);
        // Picks a code that is surely wrong: 000000, or 111111 when 000000 is the real one.
        typeCode(code, smsCode(phone).equals("000000") ? "111111" : "000000");
        // The refusal arrives as a toast carrying the server's message.
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(code.isFinishing());
        assertFalse(ZYLoginUtil.isLogin());
        // The input is emptied after a refusal, so the next code is typed fresh.
        assertEquals("", code.codeView.input.getText().toString());

        // Backing out of the code screen and then the login screen must log only the listener's
        // SMS cancel.
        code.onBackPressed();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(List.of("cancel SMS"), events);
    }
}
