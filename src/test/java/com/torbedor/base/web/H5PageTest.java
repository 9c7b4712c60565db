/*
 * Checks H5Activity and BaseWebFragment with PageEngine, a Robolectric shadow registered through
 * @Config, in place of the WebView's engine. It loads pages from the host's /h5/ paths and lets a
 * test call the JS bridge, click links and read SSL decisions. Pages are opened through startToH5,
 * and the started intent is rebuilt into a real activity. The main looper is then idled so posted
 * page callbacks, such as title and progress, run before asserting. Further tests cover link
 * rules, back navigation, renderer loss, WebView reuse and the shared loading dialog.
 */
package com.torbedor.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.base.FragmentBase;
import com.torbedor.utils.ZYPlatformUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServerHelper;

/**
 * H5 pages: H5Activity.startToH5 from a running screen, the page from the stand-in server's H5 host,
 * the TorbeDorJS bridge, and the page's navigation; BaseWebFragment the same in a fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class H5PageTest {

    /**
     * The page takes its header title from the title query, "Hello", in place of the caller's
     * title.
     */
    private static final String PAGE = ZYPlatformUtil.getHost() + "/h5/page.html?title=Hello";

    private Activity host;

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class.
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // startToH5 needs a running activity to start from.
        host = PageEngine.startHost();
    }

    private static void idle() {
        // Runs queued main-thread messages, where the engine's page callbacks land.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private H5Activity open(String url, String title, String postData) {
        H5Activity.startToH5(host, url, title, true, postData);
        // startToH5 only starts an intent; the activity is built from it here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("startToH5 opened nothing", intent);
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        idle();
        return h5;
    }

    @Test
    public void getShowsThePageWithHeaderTitleAndProgress() {
        H5Activity h5 = open(PAGE, "From caller", null);
        // Once loading is done, the header shows, progress reaches 100 and its bar is hidden.
        assertEquals(View.VISIBLE, h5.header.getVisibility());
        assertEquals("Hello", h5.headerTitle.getText().toString());
        assertEquals(PAGE, h5.webView.getUrl());
        assertEquals(100, h5.webProgress.progress);
        assertEquals(View.GONE, h5.webProgress.getVisibility());
        assertTrue(h5.htmlLoadSuccess);
    }

    @Test
    public void postDataIsPostedToThePage() {
        H5Activity h5 = open(ZYPlatformUtil.getHost() + "/h5/echo.html", "Form", "name=abc&book=7");
        // The echo page titles itself with the method and posted fields, proving postData is sent
        // as a POST body.
        assertEquals("POST name=abc book=7", h5.headerTitle.getText().toString());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        H5Activity h5 = open(PAGE, "", null);
        PageEngine page = PageEngine.of(h5.webView);

        // do_alert shows its text as a toast, after the looper runs.
        page.callJs(WebContact.ZHANG_YUE_JS, "do_alert", "hello from page");
        idle();
        assertEquals("hello from page", ShadowToast.getTextOfLatestToast());

        // The bridge answers with JSON strings.
        assertTrue(new JSONObject((String) page.callJs(WebContact.ZHANG_YUE_JS, "getSensorsData")).has("incrementId"));
        JSONObject info = new JSONObject((String) page.callJs(WebContact.ZHANG_YUE_JS, "zyOriginPageInfo"));
        assertFalse(info.getString("session_id").isEmpty());
        assertTrue(info.has("project"));

        assertTrue(page.alert("sure?"));
        assertEquals("sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The op_finish command closes the activity.
        page.callJs(WebContact.ZHANG_YUE_JS, "do_command", "{\"Action\":\"op_finish\"}");
        idle();
        assertTrue(h5.isFinishing());
    }

    @Test
    public void loginUrlsAreBlocked() {
        // A login URL is refused with a toast before any activity starts.
        H5Activity.startToH5(host, ZYPlatformUtil.getHost() + "/author/login", "Login", true);
        assertEquals("需要登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        H5Activity h5 = open(PAGE, "", null);
        ShadowToast.reset();
        // A login link clicked inside the page is refused the same way, and the URL stays put.
        PageEngine.of(h5.webView).clickLink("Login");
        idle();
        assertEquals("需要登录", ShadowToast.getTextOfLatestToast());
        assertEquals(PAGE, h5.webView.getUrl());
    }

    @Test
    public void inAppUrlsAndDownloadsLeaveThePage() {
        H5Activity h5 = open(PAGE, "", null);
        PageEngine page = PageEngine.of(h5.webView);

        // An in-app link starts the activity named in targetClass.
        page.clickLink("Debug");
        Intent inApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.torbedor.ireadercartoon.dg.DalbeRixFragment", inApp.getStringExtra("targetClass"));

        // An outside link is handed to ACTION_VIEW.
        page.clickLink("Outside");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("launch=outside"));

        // A download link goes to an ACTION_VIEW intent for the file, and the page stays where it
        // was.
        page.clickLink("Download");
        idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(ZYPlatformUtil.getHost() + "/h5/files/book.apk", download.getDataString());
        assertEquals(PAGE, h5.webView.getUrl());
    }

    @Test
    public void sslErrorCancelsTheLoad() {
        // The host's certificate is rejected, so the load is cancelled, no HTML arrives and the
        // header keeps the caller's title.
        H5Activity h5 = open("https://untrusted.example/h5/page.html?title=Bad", "Caller", null);
        assertEquals("cancel", PageEngine.of(h5.webView).sslDecision());
        assertNull(PageEngine.of(h5.webView).html());
        assertEquals("Caller", h5.headerTitle.getText().toString());
    }

    @Test
    public void backWalksThePageHistoryBeforeClosing() {
        H5Activity h5 = open(PAGE, "", null);
        PageEngine.of(h5.webView).clickLink("Second");
        idle();
        assertEquals("Second", h5.headerTitle.getText().toString());

        // The header back button first goes back in page history; only at the first page does back
        // close the activity.
        h5.findViewById(com.torbedor.base.R.id.header_left_btn).performClick();
        idle();
        assertEquals(PAGE, h5.webView.getUrl());
        assertEquals("Hello", h5.headerTitle.getText().toString());
        assertFalse(h5.isFinishing());

        h5.onBackPressed();
        assertTrue(h5.isFinishing());
    }

    private static BaseWebFragment showFragment(FragmentActivity activity) {
        BaseWebFragment fragment = new BaseWebFragment();
        Bundle args = new Bundle();
        args.putString(WebContact.URL, PAGE);
        args.putString(WebContact.TITLE, "Fragment");
        args.putBoolean(WebContact.SHOW_HEADER, true);
        fragment.setArguments(args);
        // Committed now, so the fragment's views exist when this returns.
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNowAllowingStateLoss();
        idle();
        return fragment;
    }

    @Test
    public void webFragmentShowsThePageAndWalksBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseWebFragment fragment = showFragment(activity);
        PageEngine page = PageEngine.of(fragment.webView);

        assertEquals(View.VISIBLE, fragment.header.getVisibility());
        assertEquals("Fragment", ((TextView) fragment.mRootView.findViewById(com.torbedor.base.R.id.header_title)).getText().toString());
        // receivedUrlTitle holds the page's title, while the header keeps the title from the
        // arguments.
        assertEquals("Hello", fragment.receivedUrlTitle);

        page.clickLink("Login");
        assertEquals("需要登录", ShadowToast.getTextOfLatestToast());
        page.clickLink("Second");
        idle();
        assertEquals("Second", fragment.receivedUrlTitle);

        // The first press goes back in history; the second, at the first page, finishes the
        // activity.
        fragment.imgFinish.performClick();
        idle();
        assertEquals(PAGE, fragment.webView.getUrl());
        assertFalse(activity.isFinishing());
        fragment.imgFinish.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webFragmentViewMadeAgainKeepsItsOneWebViewAndNoRemoteDebugging() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseWebFragment fragment = showFragment(activity);
        // Remote debugging of WebView contents is switched off.
        assertEquals(Boolean.FALSE, PageEngine.contentsDebugging);
        WebView first = fragment.webView;
        android.app.FragmentManager fm = activity.getFragmentManager();
        android.app.Fragment host = fm.findFragmentById(android.R.id.content);
        // Detaching and attaching rebuilds the view; the same WebView must return and be the only
        // one in its container.
        fm.beginTransaction().detach(host).commitNow();
        fm.beginTransaction().attach(host).commitNow();
        assertSame(first, fragment.webView);
        int webViews = 0;
        for (int i = 0; i < fragment.webContainer.getChildCount(); i++) {
            webViews += fragment.webContainer.getChildAt(i) instanceof WebView ? 1 : 0;
        }
        assertEquals(1, webViews);
    }

    @Test
    public void rendererLossClosesOnlyThePage() {
        // A renderer crash reported with bound priority.
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return WebView.RENDERER_PRIORITY_BOUND;
            }
        };
        H5Activity h5 = open(PAGE, "", null);
        // The crash is handled (true) and only the page's own activity finishes.
        assertTrue(PageEngine.of(h5.webView).getWebViewClient().onRenderProcessGone(h5.webView, crash));
        assertTrue(h5.isFinishing());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseWebFragment fragment = showFragment(activity);
        assertTrue(PageEngine.of(fragment.webView).getWebViewClient().onRenderProcessGone(fragment.webView, crash));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadNoAppOpensLeavesThePage() {
        // With this on, starting an intent that no activity resolves throws, and the page must
        // survive it and stay.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        H5Activity h5 = open(PAGE, "", null);
        PageEngine.of(h5.webView).clickLink("Download");
        idle();
        assertEquals(PAGE, h5.webView.getUrl());
        assertFalse(h5.isFinishing());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseWebFragment fragment = showFragment(activity);
        PageEngine.of(fragment.webView).clickLink("Download");
        idle();
        assertEquals(PAGE, fragment.webView.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loadingDialogIsNotKeptForAFinishingScreen() {
        // The dialog field is static and shared, so it is cleared to keep earlier tests out.
        FragmentBase.loadingDialog = null;
        FragmentActivity closing = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentBase gone = new FragmentBase();
        closing.getSupportFragmentManager().beginTransaction().add(gone, "loading").commitNowAllowingStateLoss();
        closing.finish();
        // showLoading on a fragment whose activity is finishing must not keep a dialog.
        gone.showLoading();
        idle();
        assertNull(FragmentBase.loadingDialog);

        FragmentActivity next = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentBase shown = new FragmentBase();
        next.getSupportFragmentManager().beginTransaction().add(shown, "loading").commitNowAllowingStateLoss();
        shown.showLoading();
        idle();
        // For a live activity the shared dialog is kept and showing.
        assertTrue(FragmentBase.loadingDialog.isShowing());
    }
}
