/*
 * Drives WeChat login from ZYLoginActivity through AuthorHub, ZYAuthorActivity and
 * WXEntryActivity. Robolectric only records activity starts, so LoginFlows.launchNext builds each
 * started activity by hand, in the order the app starts them. Each test opens the login screen
 * over a plain Activity with a listener that records onSucceed and onCancel as text, and ticks
 * login_check_box before any tap. Results are read from the latest toast, the next started intent,
 * login.isFinishing and ZYLoginUtil's login state.
 */
package com.torbedor.login;

import static com.torbedor.login.LoginFlows.installWeChat;
import static com.torbedor.login.LoginFlows.launchNext;
import static com.torbedor.login.LoginFlows.openLogin;
import static com.torbedor.login.LoginFlows.tap;
import static com.torbedor.login.LoginFlows.waitFor;
import static com.torbedor.login.LoginFlows.weChatCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syhzx.shuangduFree.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.WXAuthScreen;
import app.author.keeper.AuthorHub;
import com.torbedor.login.activity.ZYLoginActivity;
import com.torbedor.login.author.ZYAuthorActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerHelper;

/**
 * WeChat login: ZYLoginActivity → AuthorHub → ZYAuthorActivity → WeChat (stand-in) → the app's
 * wxapi.WXEntryActivity → OAuth login on the stand-in login server.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list; entries read
     * like "succeed WECHAT".
     */
    private final List<String> events = new ArrayList<>();
    private final ZYAuthorListener listener = new ZYAuthorListener() {
        @Override
        public void onSucceed(ZYPlatformMedia type, int actionType, ZYUserInfo info) {
            events.add("succeed " + type);
        }

        @Override
        public void onCancel(ZYPlatformMedia type) {
            events.add("cancel " + type);
        }
    };
    private ZYLoginActivity login;

    @BeforeClass
    public static void server() {
        StubServerHelper.ensureStarted();
    }

    @After
    public void tearDown() {
        LoginFlows.endApp();
    }

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, and openLogin returns the
        // ZYLoginActivity started from it with the listener attached.
        login = openLogin(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        tap(login, R.id.login_check_box);
    }

    @Test
    public void notInstalledShowsTheMessage() {
        tap(login, R.id.login_wechat);
        // With no WeChat package installed, the tap shows only the expected toast, and the null
        // next intent shows that nothing was started.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void approvedAnswerLogsInThroughTheServer() {
        installWeChat();
        // userApprovesNext queues one approval; System.nanoTime makes the code different on every
        // run.
        WXAuthScreen.userApprovesNext(weChatCode("wx-open-" + System.nanoTime()));
        tap(login, R.id.login_wechat);
        // The tap starts ZYAuthorActivity, which in turn starts WXEntryActivity; launching them in
        // another order would consume the wrong intent.
        launchNext(ZYAuthorActivity.class);
        launchNext(WXEntryActivity.class);

        // The server login is asynchronous, and the login screen finishes only once it has
        // succeeded, so its finishing marks the end of the flow.
        waitFor("the login", login::isFinishing);
        assertTrue(ZYLoginUtil.isLogin());
        assertEquals(ZYUserInfo.TYPE_WECHAT, ZYLoginUtil.getLoginType());
        assertEquals(List.of("succeed WECHAT"), events);
    }

    @Test
    public void loginStartedAgainFromItsResultGetsTheNextResult() {
        List<String> results = new ArrayList<>();
        // A login started from inside a result callback must wait for the next result. cancel
        // delivers status 2 to the first callback, which registers the second; fail then delivers
        // status 3 to the second only. The exact two-entry list shows that neither callback heard
        // a result twice.
        AuthorHub.login(login, AuthorHub.TYPE_WEIXIN, (type, status, info, data) -> {
            results.add("first " + status);
            AuthorHub.login(login, AuthorHub.TYPE_WEIXIN, (type2, status2, info2, data2) -> results.add("again " + status2));
        });
        AuthorHub.cancel(AuthorHub.TYPE_WEIXIN);
        AuthorHub.fail(AuthorHub.TYPE_WEIXIN, "");
        assertEquals(List.of("first 2", "again 3"), results);
    }

    @Test
    public void refusedAnswerLeavesTheUserOut() {
        installWeChat();
        tap(login, R.id.login_wechat);
        launchNext(ZYAuthorActivity.class);
        // With no approval queued, the answer is a refusal: WXEntryActivity finishes at once and
        // shows the cancel toast, while the login screen stays open and the user stays logged out.
        WXEntryActivity entry = launchNext(WXEntryActivity.class).get();

        assertTrue(entry.isFinishing());
        assertEquals("微信登录取消", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(ZYLoginUtil.isLogin());
    }
}
