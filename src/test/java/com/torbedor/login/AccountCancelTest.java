/*
 * Runs account cancellation from start to finish for a phone user and a WeChat user, against the
 * server that StubServerHelper starts once per class. Three recorders write into one events list:
 * the author listener given to ZYLoginUtil.cancel, the ZYLoginUtil callback registered in setUp,
 * and a receiver for the "account_cancel_finish_activity" action. confirmCancel walks the notice
 * and cancel screens up to the confirmed dialog, and each test then goes through its own check.
 * assertCancelled waits for a new visitor and checks the order the recorders fired in. tearDown
 * ends background work and unregisters both hooks, so the next test starts clean.
 */
package com.torbedor.login;

import static com.torbedor.login.LoginFlows.installWeChat;
import static com.torbedor.login.LoginFlows.launchNext;
import static com.torbedor.login.LoginFlows.loginByPhone;
import static com.torbedor.login.LoginFlows.newPhone;
import static com.torbedor.login.LoginFlows.openLogin;
import static com.torbedor.login.LoginFlows.smsCode;
import static com.torbedor.login.LoginFlows.stub;
import static com.torbedor.login.LoginFlows.tap;
import static com.torbedor.login.LoginFlows.typeCode;
import static com.torbedor.login.LoginFlows.waitFor;
import static com.torbedor.login.LoginFlows.weChatCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.syhzx.shuangduFree.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.WXAuthScreen;
import com.torbedor.login.activity.AccountCancelActivity;
import com.torbedor.login.activity.AccountOffNoticeActivity;
import com.torbedor.login.activity.ZYGetCodeActivity;
import com.torbedor.login.activity.ZYLoginActivity;
import com.torbedor.login.author.ZYAuthorActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.callback.ZYAuthorListener;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.idea.ActionObservable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerHelper;

/**
 * Account cancel: ZYLoginUtil.cancel → notice → cancel screen → confirm dialog → SMS or WeChat
 * check → delete on the stand-in login server → a new visitor.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCancelTest {

    /**
     * The one ordered log; assertCancelled expects exactly the broadcast, then the success, then
     * onCancel.
     */
    private final List<String> events = new ArrayList<>();
    private final ZYAuthorListener listener = new ZYAuthorListener() {
        @Override
        public void onSucceed(ZYPlatformMedia type, int actionType, ZYUserInfo info) {
            // Records the platform the check used, SMS or WECHAT, which must match the media that
            // assertCancelled is given.
            events.add("succeed " + type);
        }

        @Override
        public void onCancel(ZYPlatformMedia type) {
            events.add("cancel");
        }
    };
    private final ZYLoginUtil.Callback callback = new ZYLoginUtil.Callback() {
        @Override
        public void onLogin(ZYUserInfo info) {
        }

        @Override
        public void onCancel() {
            // The last entry after a cancellation.
            events.add("onCancel");
        }

        @Override
        public void onLoginOut() {
        }
    };
    private final ActionObservable.ActionReceiver finish = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the boolean extra, defaulting to false, so a broadcast without it gives
            // "broadcast false" and fails the list check.
            events.add("broadcast " + intent.getBooleanExtra("account_cancel", false));
        }
    };
    private Activity host;

    @BeforeClass
    public static void server() {
        // Started once for the whole class, because every test talks to this server.
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ZYLoginUtil.register(callback);
        // Registered before any step, so the broadcast sent during cancellation is caught.
        ActionManager.registerBroadcastReceiver(finish, new IntentFilter("account_cancel_finish_activity"));
    }

    @After
    public void tearDown() {
        // endApp waits for the plugin pool and resets process statics before the hooks are
        // removed.
        LoginFlows.endApp();
        ZYLoginUtil.unregister(callback);
        ActionManager.unregisterBroadcastReceiver(finish);
    }

    /** Notice (box ticked) → cancel screen → confirm in the dialog; returns the cancel screen. */
    private AccountCancelActivity confirmCancel() {
        ZYLoginUtil.cancel(host, listener);
        AccountOffNoticeActivity notice = launchNext(AccountOffNoticeActivity.class).get();
        tap(notice, R.id.account_off_btn);
        // The button refuses until the agreement box is ticked: it shows a toast and starts
        // nothing.
        assertEquals("请勾选同意", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(notice, R.id.account_off_check_box);
        tap(notice, R.id.account_off_btn);
        AccountCancelActivity cancel = launchNext(AccountCancelActivity.class).get();
        // The cancel screen shows the current visitor id after a fixed prefix.
        assertEquals("当前账号：" + ZYLoginUtil.getVisitorId(),
                ((TextView) cancel.findViewById(R.id.account_cancel_user_id)).getText().toString());
        tap(cancel, R.id.account_cancel_ensure);
        // The ensure tap opens a dialog, and pressing its privacy-ensure button confirms the
        // cancellation.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_privacy_ensure).performClick();
        return cancel;
    }

    private void assertCancelled(AccountCancelActivity cancel, String oldUser, ZYPlatformMedia media) {
        // Keeps running the main looper for up to 60 s, until the cancel screen is finishing and a
        // visitor id is present again.
        waitFor("the new visitor", () -> cancel.isFinishing() && !ZYLoginUtil.getVisitorId().isEmpty());
        // Runs any work still posted, so callbacks that come after the finish reach events before
        // the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ZYLoginUtil.isLogin());
        assertNotEquals(oldUser, ZYLoginUtil.getVisitorId());
        assertEquals("", ZYLoginUtil.getPhoneNum());
        // The server's test side answers 404 for the old user, which shows the account was deleted
        // there.
        assertNull(stub("/__stub/login/account?user_id=" + oldUser));
        assertEquals(List.of("broadcast true", "succeed " + media, "onCancel"), events);
    }

    @Test
    public void refusedWhenNotLoggedIn() {
        ZYLoginUtil.cancel(host, listener);
        // Without a login, cancel starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneUserCancelsWithSmsCheck() {
        String phone = newPhone();
        loginByPhone(host, phone);
        String user = ZYLoginUtil.getVisitorId();
        // Keeps the login code, so the cancel SMS can be recognised by its different code.
        String loginCode = smsCode(phone);

        AccountCancelActivity cancel = confirmCancel();
        ZYGetCodeActivity code = launchNext(ZYGetCodeActivity.class).get();
        // isLogin is false: the code screen is here to check the user, not to log in.
        assertFalse(code.isLogin);
        waitFor("the cancel SMS", () -> !loginCode.equals(smsCode(phone)));
        typeCode(code, smsCode(phone));
        waitFor("the deletion", code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());

        // Hands the code screen's OK result to the cancel screen, since the two were built
        // separately and the result is not passed between them otherwise.
        shadowOf(cancel).receiveResult(code.getIntent(), Activity.RESULT_OK, shadowOf(code).getResultIntent());
        assertCancelled(cancel, user, ZYPlatformMedia.SMS);
    }

    @Test
    public void weChatUserCancelsWithWeChatCheck() {
        installWeChat();
        // An openId based on nanoTime, so each run signs in a WeChat user the server has not seen.
        String openId = "wx-open-" + System.nanoTime();
        // Queues an approval that carries a code for this openId; the WeChat auth screen uses it
        // when it opens.
        WXAuthScreen.userApprovesNext(weChatCode(openId));
        ZYLoginActivity login = openLogin(host, null);
        tap(login, R.id.login_check_box);
        tap(login, R.id.login_wechat);
        // Login goes through ZYAuthorActivity and then WXEntryActivity; each launchNext builds the
        // next screen the app started.
        launchNext(ZYAuthorActivity.class);
        launchNext(WXEntryActivity.class);
        waitFor("the WeChat login", ZYLoginUtil::isLogin);
        String user = ZYLoginUtil.getVisitorId();

        // A second code for the same openId is needed, because the cancel check goes through
        // WeChat sign-in again.
        WXAuthScreen.userApprovesNext(weChatCode(openId));
        AccountCancelActivity cancel = confirmCancel();
        launchNext(ZYAuthorActivity.class);
        launchNext(WXEntryActivity.class);
        assertCancelled(cancel, user, ZYPlatformMedia.WECHAT);
    }
}
