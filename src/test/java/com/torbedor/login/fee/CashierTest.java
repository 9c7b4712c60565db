/*
 * Exercises the H5 cashier. ZYPayUtil starts H5PayActivity on the cashier page of the server that
 * StubServerHelper starts, and the test plays the page by calling do_command on the TorbeDorJS
 * bridge through the PageEngine shadow. Every ZYPayListener call is recorded as one line in
 * events, so assertions compare whole ordered lists. Payment answers come back both as javascript:
 * calls on the page, read with awaitScript, and as listener events that can land on later looper
 * turns, which is why awaitEvents exists. Alipay and WeChat pay leave each order unpaid unless
 * PayTask.userPaysNext or WXPayCashier.userPaysNext is called first.
 */
package com.torbedor.login.fee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.syhzx.shuangduFree.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.WXPayCashier;
import com.torbedor.base.web.H5Activity;
import com.torbedor.base.web.PageEngine;
import com.torbedor.login.fee.javascriptInterface.PayJavascriptAction;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.db.SPHelperTemp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServerHelper;

/**
 * The H5 cashier: ZYPayUtil opens H5PayActivity on the stand-in server's cashier, the page's
 * do_command calls, and Alipay / WeChat pay with their answers back to the page and to the
 * ZYPayListener. The stand-in Alipay and WeChat leave every order unpaid unless the test has the
 * user pay it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageEngine.class)
public class CashierTest {

    /**
     * Every pay call's url must start with this, so it is built from ZYPlatformUtil.getHost and
     * follows the configured host.
     */
    private static final String CASHIER = ZYPlatformUtil.getHost() + "/order-pro/sd/cashier.html";

    private final List<String> events = new ArrayList<>();
    private final ZYPayListener listener = new ZYPayListener() {
        @Override
        public void onSucceed(ZYPlatformMedia payMedia, String order) {
            events.add("succeed " + payMedia + " " + order);
        }

        @Override
        public void onError(ZYPlatformMedia payMedia, String code, String msg) {
            events.add("error " + payMedia + " " + code + " " + msg);
        }

        @Override
        public void onAutoBuyClick(boolean isAutoBuy) {
            events.add("autoBuy " + isAutoBuy);
        }

        @Override
        public void onBuyBookSucceed(String bookId) {
            events.add("buyBook " + bookId);
        }
    };
    private Activity host;

    @BeforeClass
    public static void server() {
        StubServerHelper.ensureStarted();
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own host Activity, from which the pay calls start the cashier.
        host = PageEngine.startHost();
    }

    /**
     * Robolectric keeps started intents in a queue; each call removes and returns the oldest, or
     * null when none is left, so assertNull shows that nothing was started since the last read.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, its clock included, until the listener has heard count events. */
    private void awaitEvents(int count) {
        // Each pass advances the looper clock by 50 ms so delayed posts run; the wall-clock limit
        // is 10 s. The final assert fails on too few and on too many events, and prints the list.
        long end = System.currentTimeMillis() + 10_000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(events.toString(), count, events.size());
    }

    private H5PayActivity launchCashier() {
        // Takes the intent the pay call just started, checks that it targets H5PayActivity, builds
        // the activity from it, and idles the looper so the page has loaded before any command is
        // sent.
        Intent intent = nextStarted();
        assertEquals(H5PayActivity.class.getName(), intent.getComponent().getClassName());
        H5PayActivity cashier = Robolectric.buildActivity(H5PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return cashier;
    }

    private static void command(H5PayActivity cashier, String json) {
        // The looper is idled after each command so that work the bridge posts to the main thread
        // has run before the test asserts.
        PageEngine.of(cashier.webView).callJs("TorbeDorJS", "do_command", json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page places an order with the server and hands its pay data to the app. */
    private static String recharge(H5PayActivity cashier, String type) throws Exception {
        // The order is placed through the page's own fetch (a form POST with payType and amount
        // 600). The data object of the answer's body becomes the Data of a recharge command, as
        // the page would pass it. The returned orderNo lets a test open that order's result page.
        PageEngine page = PageEngine.of(cashier.webView);
        JSONObject order = new JSONObject(page.fetch("POST", "/order-pro/sd/api/order", "payType=" + type + "&amount=600"))
                .getJSONObject("body");
        command(cashier, new JSONObject().put("Action", "recharge").put("Type", type).put("Data", order.getJSONObject("data")).toString());
        return order.getString("orderNo");
    }

    @Test
    public void payCallsOpenTheCashierWithTheirParameters() {
        // The three pay calls each start one intent, read back in call order. showHeader is a
        // boolean extra while showStatusBar is a String, so they need different getters.
        ZYPayUtil.payOnly(host, null, listener);
        Intent only = nextStarted();
        Uri url = Uri.parse(only.getStringExtra("url"));
        assertTrue(url.toString().startsWith(CASHIER + "?mode=0"));
        assertEquals("mine", url.getQueryParameter("source"));
        assertEquals(APPUtil.VERSION_NAME, url.getQueryParameter("app_version"));
        assertTrue(only.getBooleanExtra("showHeader", false));
        assertEquals("true", only.getStringExtra("showStatusBar"));

        ZYPayUtil.payBuy(host, "c1", "b7", "Book", null, listener);
        Intent buy = nextStarted();
        url = Uri.parse(buy.getStringExtra("url"));
        assertEquals("1", url.getQueryParameter("mode"));
        assertEquals("c1", url.getQueryParameter("collectionId"));
        assertEquals("b7", url.getQueryParameter("bookId"));
        assertEquals("Book", url.getQueryParameter("bookName"));
        assertEquals("reading", url.getQueryParameter("source"));
        assertEquals("1", url.getQueryParameter("autoBuy"));

        ZYPayUtil.payVIP(host, "vip", "c2", null, listener);
        Intent vip = nextStarted();
        url = Uri.parse(vip.getStringExtra("url"));
        assertEquals("2", url.getQueryParameter("mode"));
        assertEquals("vip", url.getQueryParameter("source"));
        assertEquals("c2", url.getQueryParameter("collectionId"));
        assertEquals("0", url.getQueryParameter("isShowTitle"));
        // Only payVIP hides both the header and the status bar, and it adds isShowTitle=0 to the
        // url.
        assertFalse(vip.getBooleanExtra("showHeader", true));
        assertEquals("false", vip.getStringExtra("showStatusBar"));

        // Building the cashier from the payBuy intent checks the activity side: the page title,
        // the visible header and status bar, and page html that carries the bookId from the url.
        H5PayActivity cashier = Robolectric.buildActivity(H5PayActivity.class, buy).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收银台", cashier.headerTitle.getText().toString());
        assertEquals(View.VISIBLE, cashier.header.getVisibility());
        assertEquals(View.VISIBLE, cashier.statusBar.getVisibility());
        assertTrue(PageEngine.of(cashier.webView).html().contains("bookId: b7"));
    }

    @Test
    public void backOnTheCashierClosesOnlyWhenThePageAgrees() {
        ZYPayUtil.payOnly(host, null, listener);
        H5PayActivity cashier = launchCashier();

        // Back does not close the cashier by itself: it asks the page through
        // javascript:can_goback(). Only a canGoback command with goback "true", sent as a string,
        // finishes the activity; "false" keeps it open.
        cashier.onBackPressed();
        assertEquals("javascript:can_goback()", PageEngine.of(cashier.webView).awaitScript("javascript:can_goback"));
        command(cashier, "{\"Action\":\"canGoback\",\"Data\":{\"goback\":\"false\"}}");
        assertFalse(cashier.isFinishing());

        command(cashier, "{\"Action\":\"canGoback\",\"Data\":{\"goback\":\"true\"}}");
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void pageCommandsReachTheListenerAndTheApp() throws Exception {
        ZYPayUtil.payOnly(host, null, listener);
        H5PayActivity cashier = launchCashier();

        // Events follow command order. With no payment made yet on this cashier, rechargeSuccess
        // reports ZHIFUBAO and passes chargeType as the order argument.
        command(cashier, "{\"Action\":\"autoBuyClick\",\"Data\":{\"autoBuyStatus\":true}}");
        command(cashier, "{\"Action\":\"buyBookSuccess\",\"Data\":{\"bookId\":\"b7\"}}");
        command(cashier, "{\"Action\":\"rechargeSuccess\",\"Data\":{\"chargeType\":\"SD1\"}}");
        assertEquals(List.of("autoBuy true", "buyBook b7", "succeed ZHIFUBAO SD1"), events);

        command(cashier, "{\"Action\":\"detainment\",\"Data\":{\"coupon\":\"c9\"}}");
        // A detainment command with Data stores it under PAY_DETAINMENT_DATA with currentTime
        // added. Without Data the stored value becomes "", and the "x" default shows that the key
        // is still present with an empty value rather than removed.
        JSONObject kept = new JSONObject(SPHelperTemp.getInstance().getString(PayJavascriptAction.PAY_DETAINMENT_DATA, ""));
        assertEquals("c9", kept.getString("coupon"));
        assertTrue(kept.getLong("currentTime") > 0);
        command(cashier, "{\"Action\":\"detainment\"}");
        assertEquals("", SPHelperTemp.getInstance().getString(PayJavascriptAction.PAY_DETAINMENT_DATA, "x"));

        // startToH5 takes a relative url and prefixes the platform host before starting
        // H5Activity.
        command(cashier, "{\"Action\":\"startToH5\",\"Data\":{\"url\":\"/h5/page.html?title=Help\"}}");
        Intent h5 = nextStarted();
        assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(ZYPlatformUtil.getHost() + "/h5/page.html?title=Help", h5.getStringExtra("url"));

        // openBook starts an intent that names BookDetailFragment as targetClass and carries the
        // id as compilation_id.
        command(cashier, "{\"Action\":\"openBook\",\"Data\":{\"id\":\"42\"}}");
        Intent book = nextStarted();
        assertEquals("com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment", book.getStringExtra("targetClass"));
        assertEquals("42", book.getStringExtra("compilation_id"));

        command(cashier, "{\"Action\":\"closePay\"}");
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void openBookWithoutAnActivityOpensNothing() {
        // With a null activity, openBook starts nothing even after the looper has run any posted
        // work.
        new PayJavascriptAction(null).do_command("{\"Action\":\"openBook\",\"Data\":{\"id\":\"42\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }

    @Test
    public void alipayIsUnpaidUnlessTheUserPays() throws Exception {
        ZYPayUtil.payOnly(host, null, listener);
        H5PayActivity cashier = launchCashier();
        recharge(cashier, "alipay");
        // With no userPaysNext, Alipay cancels: the page gets alipay_status(false, …) with code
        // 6001, and the listener gets an error with the same code and message.
        assertEquals("javascript:alipay_status(false,{\"code\":\"6001\",\"msg\":\"支付已取消\"})",
                PageEngine.of(cashier.webView).awaitScript("javascript:alipay_status"));
        awaitEvents(1);
        assertEquals("error ZHIFUBAO 6001 支付已取消", events.get(0));

        // On the same cashier a payment after the cancel, and the page's own callbacks after it,
        // reach the listener once each, with the media that was used.
        PayTask.userPaysNext();
        // After userPaysNext, the page hears alipay_status(true); the page's own rechargeSuccess
        // and buyBookSuccess follow, and the app also reports the paid media with a null order.
        // awaitEvents(4) includes the earlier cancel.
        String orderNo = recharge(cashier, "alipay");
        PageEngine.of(cashier.webView).awaitScript("javascript:alipay_status(true)");
        command(cashier, "{\"Action\":\"rechargeSuccess\",\"Data\":{\"chargeType\":\"SD1\"}}");
        command(cashier, "{\"Action\":\"buyBookSuccess\",\"Data\":{\"bookId\":\"b7\"}}");
        awaitEvents(4);
        // An extra 500 ms of looper time gives any duplicate report the chance to arrive, which
        // the exact sublist would then catch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("succeed ZHIFUBAO SD1", "buyBook b7", "succeed ZHIFUBAO null"), events.subList(1, events.size()));

        // Opening the pay-result page for this order changes the header title, and the header
        // stays visible.
        PageEngine.of(cashier.webView).open("/order-pro/sd/pay-result.html?orderNo=" + orderNo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("支付结果", cashier.headerTitle.getText().toString());
        assertEquals(View.VISIBLE, cashier.header.getVisibility());
    }

    @Test
    public void weChatPayNeedsWeChatAndIsUnpaidUnlessTheUserPays() throws Exception {
        ZYPayUtil.payOnly(host, null, listener);
        H5PayActivity cashier = launchCashier();
        recharge(cashier, "weixin");
        // Without the WeChat package, a weixin recharge only shows a toast and starts no activity.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Registering a package named com.tencent.mm with the shadow package manager is what lets
        // the next weixin recharge go ahead.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.setLongVersionCode(0x28000000);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);

        recharge(cashier, "weixin");
        // The app starts WXPayEntryActivity, and building it from that intent delivers WeChat's
        // answer. Unpaid gives wx_status(false) with code -2, and the listener error carries a
        // null message.
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup();
        assertEquals("javascript:wx_status(false,{\"code\":\"-2\"})", PageEngine.of(cashier.webView).awaitScript("javascript:wx_status"));
        awaitEvents(1);
        assertEquals("error WECHAT -2 null", events.get(0));

        // A fresh cashier is used for the paid case; its success, with a null order, becomes
        // events[1] after the earlier error.
        ZYPayUtil.payOnly(host, null, listener);
        H5PayActivity second = launchCashier();
        WXPayCashier.userPaysNext();
        recharge(second, "weixin");
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).setup();
        assertEquals("javascript:wx_status(true)", PageEngine.of(second.webView).awaitScript("javascript:wx_status"));
        awaitEvents(2);
        assertEquals("succeed WECHAT null", events.get(1));
    }
}
