/*
 * Calls each PluginRely entry point and checks which activity the app starts and with what extras.
 * Before each test, startApp waits for the bundled plugins' install pool and resets the statics
 * left behind by earlier app starts in this JVM. nextStarted idles the main looper so posted
 * starts happen, then takes the application's next started intent; nextReader also checks that the
 * intent targets ActivityCartoon. The reader test puts a book in the database to show a saved
 * position is passed on. The missing-plugin test uninstalls the reader plugin and waits on the
 * pool again to see it installed.
 */
package com.torbedor.ireadercartoon.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torbedor.base.web.H5Activity;
import com.torbedor.cartoonreader.ui.ActivityCartoon;
import com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment;
import com.torbedor.iReader.search.SearchActivity;
import com.torbedor.ireadercartoon.ui.activity.ActivityContainer;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.dao.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.author.AuthReadyNotifier;
import stubserver.SignCheck;
import stubserver.StubServerHelper;

/**
 * The plugin host API from the running app: each PluginRely call reaches its page (the stand-in
 * plugin pages in stubs/, installed from the bundled APKs at start), and the reader, when its
 * plugin is missing, is installed first.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRelyTest {

    /**
     * The host for the calls that need an activity.
     */
    private Activity activity;

    private static void drainPool() throws InterruptedException {
        // Waits for up to 60 000 ms. It runs before each test and again after a call has queued a
        // reinstall.
        PluginProcess.awaitPool(60_000);
    }

    @Before
    public void startApp() throws Exception {
        drainPool();
        assertTrue("the bundled plugins are installed", AuthReadyNotifier.ready);
        // The test process hosts many app starts; the activity tracker is bound to the first one.
        AppLifecycleManager.manager = null;
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Each test has its own app data directory: drop the store of an earlier test.
        DBHelper.instance = null;
        // With both singletons cleared, getInstance opens a store in this test's data directory.
        DBAdapter.mAdapter = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() {
        // Idles first because starts that are posted to the main looper would not be in the queue
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        // Reads from the application's shadow, because most calls here are given no activity to
        // start from.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent nextReader() {
        Intent intent = nextStarted();
        assertEquals(ActivityCartoon.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void readerCallsOpenTheCartoonReader() {
        // Book 77 has read position "3:12", so openCartoon("77") must pass that position on as an
        // extra.
        BookItem book = new BookItem("/sdcard/iReader/books/77.txt");
        book.mBookID = 77;
        book.mReadPosition = "3:12";
        // The test needs a positive result from the insert before it opens the book.
        assertTrue(DBAdapter.getInstance().insertBook(book) > 0);
        PluginRely.openCartoon("77");
        Intent intent = nextReader();
        assertEquals("77", intent.getStringExtra("cartoonId"));
        assertEquals("3:12", intent.getStringExtra("cartoonPosition"));

        PluginRely.openCartoon("78"); // no read position: first page
        intent = nextReader();
        // Book 78 is not in the store, so both paintId and pageId come out as 1; -1 is the default
        // only to catch a missing extra.
        assertEquals(1, intent.getIntExtra("paintId", -1));
        assertEquals(1, intent.getIntExtra("pageId", -1));

        PluginRely.openCartoonByBK("79", -2);
        intent = nextReader();
        // Passing -2 gives a paintId of 0, and isFromBK marks where the call came from.
        assertEquals(0, intent.getIntExtra("paintId", -1));
        assertTrue(intent.getBooleanExtra("isFromBK", false));

        PluginRely.openCartoonByTF("80", 5, "camp9");
        intent = nextReader();
        assertEquals(5, intent.getIntExtra("paintId", -1));
        assertTrue(intent.getBooleanExtra("isFromTF", false));
        assertEquals("camp9", intent.getStringExtra("campaignId"));

        PluginRely.openCartoonByChapterId("81", 6);
        intent = nextReader();
        // The default of true makes a missing extra fail; the chapter-id call must also set
        // CLEAR_TOP.
        assertFalse(intent.getBooleanExtra("isFromTF", true));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        PluginRely.openCartoon("not a number"); // logged, nothing opens
        // With an id that is not a number, nothing is queued even after idling.
        assertNull(nextStarted());
    }

    @Test
    public void pageCallsOpenTheirPages() {
        PluginRely.openBookDetails("42");
        Intent intent = nextStarted();
        assertEquals(ActivityContainer.class.getName(), intent.getComponent().getClassName());
        // Building the container runs its setup, which creates the fragment named in the intent.
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        assertTrue(container.mFragment instanceof BookDetailFragment);
        assertEquals("42", container.mFragment.getArguments().getString("compilation_id"));

        PluginRely.openSearch();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());

        Bundle args = new Bundle();
        args.putString("search_key", "sun");
        PluginRely.startActivityOrFragment(activity, "plugin://pluginwebdiff_search_shortstory", args);
        assertEquals("sun", nextStarted().getStringExtra("search_key"));

        PluginRely.openH5(null, "https://h5.example/event.html", "Event", true);
        intent = nextStarted();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://h5.example/event.html", intent.getStringExtra("url"));
        assertEquals("Event", intent.getStringExtra("title"));
    }

    @Test
    public void readerPluginMissingIsInstalledAndSaysSo() throws Exception {
        // Removes the reader plugin so that the next call takes the missing-plugin path.
        PluginManager.unInstalledPlugin("pluginwebdiff_reader_shortstory");
        PluginRely.openCartoonByBK("90");
        assertEquals("图书打开中，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The first call only shows the toast and queues the install; no activity starts until the
        // pool has finished it.
        assertNull(nextStarted());
        drainPool();
        assertTrue(PluginManager.isInstall("pluginwebdiff_reader_shortstory"));

        PluginRely.openCartoonByBK("90");
        // Once the plugin is installed again, the same call opens the reader.
        assertEquals("90", nextReader().getStringExtra("cartoonId"));
    }

    @Test
    public void addSignParamSignsForTheServer() {
        // SignCheck checks the signature by the server's rules, so the server is started first.
        StubServerHelper.ensureStarted();
        Map<String, String> params = new HashMap<>();
        params.put("bookId", "42");
        PluginRely.addSignParam(params);
        // verify returns null when the signature matches. Changing bookId after signing must make
        // it non-null.
        assertNull(SignCheck.verify(params));
        params.put("bookId", "43");
        assertNotNull("a changed parameter breaks the signature", SignCheck.verify(params));
    }
}
