package com.torbedor.plugin.plugin.dync;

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
import android.view.View;

import androidx.fragment.app.Fragment;

import com.torbedor.base.load.LoadPluginFragment;
import com.torbedor.base.router.IBookShelfProvider;
import com.torbedor.base.router.IMainProvider;
import com.torbedor.base.router.IReaderProvider;
import com.torbedor.base.web.BaseWebFragment;
import com.torbedor.iReader.bookDetail.ui.fragment.BookDetailFragment;
import com.torbedor.iReader.search.SearchActivity;
import com.torbedor.ireadercartoon.MainProviderImpl;
import com.torbedor.ireadercartoon.ui.activity.ActivityContainer;
import com.torbedor.ireadercartoon.ui.activity.ActivityContainerImmersion;
import com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment;
import com.torbedor.plugin.WebFragment;
import com.torbedor.plugin.plugin.PluginManager;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.router.api.Router;
import com.torbedor.utils.AppLifecycleManager;
import com.torbedor.utils.action.ActionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.author.AuthReadyNotifier;
import plugin.update.PluginLauncher;
import plugin.update.PluginRouter;

/**
 * Navigation from a running activity: DyncEnterManager (plugin://, page://main, http(s),
 * launch=outside), tab pages, Router, and LoadPluginFragment for a plugin that is not installed.
 * The plugin pages are the stand-ins in stubs/, reached through the bundled plugin APKs that
 * IReaderApplication installs at start.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private Activity activity;

    @Before
    public void startApp() throws Exception {
        // IReaderApplication.onCreate installs and loads the bundled plugins on the pool.
        PluginProcess.awaitPool(60_000);
        // Fails the whole test early if the bundled plugins were not ready after the wait, so a
        // later navigation failure is not misread as a routing fault.
        assertTrue("the bundled plugins are installed", AuthReadyNotifier.ready);
        // The lifecycle manager is a static that outlives the Application Robolectric makes per test;
        // a new process would register it on this one.
        AppLifecycleManager.manager = null;
        // The reset on the line above makes getInstance build a fresh manager, which init then
        // binds to this test's Application before the activity below is created.
        AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // setup() runs create, start and resume, so the activity is fully started and can launch
        // others.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so consecutive calls walk through the launches
        // in order and give null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the container activity the intent names and returns the page it shows. */
    private static Fragment pageIn(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the intent names an activity outside the
        // ActivityContainer hierarchy, such as SearchActivity, so only container intents may be
        // passed here.
        Class<? extends ActivityContainer> container =
                Class.forName(intent.getComponent().getClassName()).asSubclass(ActivityContainer.class);
        // The container only has mFragment after setup() has driven it through onCreate.
        return Robolectric.buildActivity(container, intent).setup().get().mFragment;
    }

    @Test
    public void pluginUrlsOpenTheirPluginPages() throws Exception {
        Bundle search = new Bundle();
        search.putString("search_key", "dragon");
        // A plugin URL with no page path opens the plugin's activity directly, and the bundle's
        // extras are copied onto that intent.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "plugin://pluginwebdiff_search_shortstory", search));
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("dragon", intent.getStringExtra("search_key"));
        // The URL that was opened travels with the intent under "url".
        assertEquals("plugin://pluginwebdiff_search_shortstory", intent.getStringExtra("url"));

        Bundle detail = new Bundle();
        detail.putString("compilation_id", "42");
        // When the path names a fragment class, the generic ActivityContainer is started, and the
        // fragment receives the bundle plus the URL as its arguments.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "plugin://pluginwebdiff_bookdetail_shortstory/BookDetailFragment?id=42", detail));
        intent = nextStarted();
        assertEquals(ActivityContainer.class.getName(), intent.getComponent().getClassName());
        Fragment page = pageIn(intent);
        assertTrue(page instanceof BookDetailFragment);
        assertEquals("42", page.getArguments().getString("compilation_id"));
        assertEquals("plugin://pluginwebdiff_bookdetail_shortstory/BookDetailFragment?id=42", page.getArguments().getString("url"));

        Fragment shelf = DyncEnterManager.getPluginFragment(
                DyncEnterManager.makePageUrl("com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment"), null);
        assertTrue(shelf instanceof BookShelfFragment);
        assertEquals("page://main/com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment", shelf.getArguments().getString("url"));
    }

    @Test
    public void hostPagesWebPagesAndOutsideLinks() throws Exception {
        // Only the simple class name is given here, yet the assertion below shows it resolving to
        // a class in the com.torbedor.ireadercartoon.dg package.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "page://main/DalbeRixFragment", null));
        Fragment debug = pageIn(nextStarted());
        assertEquals("com.torbedor.ireadercartoon.dg.DalbeRixFragment", debug.getClass().getName());

        // A book detail H5 page opens full screen.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "https://h5.example/detail/index?id=3", null));
        Intent intent = nextStarted();
        // The immersion variant is still an ActivityContainer, which pageIn needs.
        assertEquals(ActivityContainerImmersion.class.getName(), intent.getComponent().getClassName());
        Fragment web = pageIn(intent);
        assertTrue(web instanceof BaseWebFragment);
        assertEquals("https://h5.example/detail/index?id=3", web.getArguments().getString("url"));

        // The launch=outside query parameter makes the link go to an ACTION_VIEW intent with the
        // URL as its data, instead of to a container.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "https://h5.example/a?launch=outside", null));
        intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h5.example/a?launch=outside", intent.getDataString());

        // With isFragmentStart false, web pages are not opened.
        assertFalse(DyncEnterManager.startActivityOrFragment(activity, "https://h5.example/b", null, false));
        // Because nextStarted pops intents, null here shows the refused call started nothing at
        // all.
        assertNull(nextStarted());
    }

    @Test
    public void routerOpensPagesAndGivesProviders() throws Exception {
        // A plugin with no route table and unknown to the app: IReaderApplication's RouterInitCallback
        // opens the loading page for it.
        Router.getInstance().build("/plugin/pluginwebdiff_video/Player").withString("from", "router").navigation(activity);
        // The plugin id is taken from the second segment of the route. Extras added with
        // withString travel on the same loading intent as the URL.
        Intent loading = nextStarted();
        assertEquals(LoadPluginFragment.class.getName(), loading.getStringExtra(ActivityContainer.KEY_TARGET_CLASS));
        assertEquals("pluginwebdiff_video", loading.getStringExtra("pluginId"));
        assertEquals("/plugin/pluginwebdiff_video/Player", loading.getStringExtra("url"));
        assertEquals("router", loading.getStringExtra("from"));
        // The route carries no version, so pluginVersion is 0.0. The default of -1 would show up
        // if the extra were missing.
        assertEquals(0.0, loading.getDoubleExtra("pluginVersion", -1), 0);

        // For an installed plugin, the same route form resolves straight to its page, with no
        // loading page in between.
        Router.getInstance().build("/plugin/pluginwebdiff_bookdetail_shortstory/details").withString("compilation_id", "9").navigation(activity);
        Fragment page = pageIn(nextStarted());
        assertTrue(page instanceof BookDetailFragment);
        assertEquals("9", page.getArguments().getString("compilation_id"));

        assertTrue(Router.getInstance().getProvider(IReaderProvider.PATH) instanceof IReaderProvider);
        assertTrue(Router.getInstance().getProvider(IMainProvider.PATH) instanceof MainProviderImpl);
        // This provider's back() returns false when nothing is open.
        assertFalse(Router.getInstance().navigation(IBookShelfProvider.class, IBookShelfProvider.PATH).back());
    }

    @Test
    public void launcherWithoutExtrasStartsItsPage() {
        PluginLauncher page = new PluginLauncher();
        page.type = PluginLauncher.TYPE_ACTIVITY;
        page.targetClass = SearchActivity.class;
        // targetClass is set and the extras are left null; launch still starts the page and
        // returns true.
        assertTrue(page.launch(activity, -1));
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        page = new PluginLauncher();
        page.type = PluginLauncher.TYPE_FRAGMENT;
        page.targetClass = BookDetailFragment.class;
        assertTrue(page.launch(activity, -1));
        // A fragment page is shown through a container, so the class travels as the "targetClass"
        // extra, not as the component.
        assertEquals(BookDetailFragment.class.getName(), nextStarted().getStringExtra("targetClass"));
    }

    @Test
    public void pluginUrlWithItsVersionAsPortNamesThePlugin() {
        // The port in the URL is read as the plugin version, so ":3" gives 3.0 and the host
        // without the port gives the id.
        PluginHolder holder = PluginRouter.createHolder("plugin://pluginwebdiff_video:3/Player", null);
        assertEquals("pluginwebdiff_video", holder.mPluginId);
        assertEquals(3.0, holder.mPluginVersion, 0);
        // resolveUrl's first element agrees with the holder's id.
        assertEquals("pluginwebdiff_video", PluginRouter.resolveUrl("plugin://pluginwebdiff_video:3/Player")[0]);
    }

    @Test
    public void unknownRoutesAndBadUrlsDoNothing() {
        assertFalse(DyncEnterManager.startActivityOrFragment(activity, "plugin://pluginwebdiff_find_shortstory/NoSuchPage", null));
        assertFalse(DyncEnterManager.startActivityOrFragment(activity, "page://main/NoSuchFragment", null));
        // A URL that cannot be parsed, and a null URL on the next line, return false instead of
        // throwing.
        assertFalse(DyncEnterManager.startActivityOrFragment(activity, "::not a url%%", null));
        assertFalse(DyncEnterManager.startActivityOrFragment(activity, null, null));
        assertFalse(Router.getInstance().build("/main/main/NoSuchPage").navigation(activity));
        assertNull(Router.getInstance().getProvider("/plugin/pluginwebdiff_nosuch/Provider"));
        // A single check covers every call above, since any intent they started would still be
        // waiting in the queue.
        assertNull(nextStarted());
    }

    @Test
    public void missingPluginIsInstalledFromAssetsThenOpened() throws Exception {
        // The search plugin is removed first, so the same URL that opened SearchActivity in the
        // first test now has to pass through the loading page.
        PluginManager.unInstalledPlugin("pluginwebdiff_search_shortstory");
        Bundle search = new Bundle();
        search.putString("search_key", "moon");
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "plugin://pluginwebdiff_search_shortstory", search));
        Intent intent = nextStarted();
        assertEquals(LoadPluginFragment.class.getName(), intent.getStringExtra(ActivityContainer.KEY_TARGET_CLASS));
        assertEquals("pluginwebdiff_search_shortstory", intent.getStringExtra("pluginId"));

        // Building the container starts LoadPluginFragment, which installs the plugin from assets
        // and then routes on from its own container.
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, intent).setup().get();
        LoadPluginFragment loading = (LoadPluginFragment) container.mFragment;
        // With no version in the URL, the presenter asks for version 0.0.
        assertEquals(0.0, loading.mPresenter.mPluginVersion, 0);
        long end = System.currentTimeMillis() + 20_000;
        Intent next = null;
        // The main looper is advanced in 100 ms steps for up to 20 s of wall-clock time. The loop
        // reads the container's started intents, not the test activity's, because the routing
        // happens from the container.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(container).getNextStartedActivity();
        }
        assertNotNull("routed on after the install", next);
        assertTrue(PluginManager.isInstall("pluginwebdiff_search_shortstory"));
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("moon", next.getStringExtra("search_key"));
        // After routing on to SearchActivity, the loading page finishes its container.
        assertTrue(container.isFinishing());
    }

    @Test
    public void loadingPageShowsDownloadProgressAndFailures() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean(WebFragment.KEY_IS_LOAD, false); // no update check: the broadcasts come from here
        // The video plugin is not installed, so this opens the loading page; the test sends the
        // download broadcasts itself.
        assertTrue(DyncEnterManager.startActivityOrFragment(activity, "plugin://pluginwebdiff_video/Player", args));
        ActivityContainer container = Robolectric.buildActivity(ActivityContainer.class, nextStarted()).setup().get();
        LoadPluginFragment loading = (LoadPluginFragment) container.mFragment;

        // 2 << 20 is 2,097,152 bytes, a total large enough to show progress, and 12.5 is shown as
        // "12.5%".
        download("pluginwebdiff_video", 12.5, 2 << 20, true);
        assertEquals(View.VISIBLE, loading.mTextView.getVisibility());
        assertEquals("12.5%", loading.mTextView.getText().toString());
        download("pluginwebdiff_video", 30, 1000, true); // small downloads show no progress
        download("pluginwebdiff_other", 40, 2 << 20, true); // another plugin's download
        // Neither the small download (1000 bytes) nor the other plugin's broadcast changed the
        // text.
        assertEquals("12.5%", loading.mTextView.getText().toString());

        // A failed download shows the error view but leaves the container open; only the failed
        // install broadcast below makes it finish.
        download("pluginwebdiff_video", 50, 2 << 20, false);
        assertEquals(View.VISIBLE, loading.mErrorView.getVisibility());
        assertFalse(container.isFinishing());
        Intent failed = new Intent("action_plugin_install");
        failed.putExtra("pluginId", "pluginwebdiff_video");
        failed.putExtra("actionSuccess", false);
        ActionManager.sendBroadcast(failed);
        // Runs the queued broadcast on the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(container.isFinishing());
    }

    /**
     * Sends one download broadcast with the extras the loading page reads. It then idles the main
     * looper, so receivers have run by the time this returns.
     */
    private static void download(String pluginId, double progress, int totalSize, boolean success) {
        Intent intent = new Intent("action_plugin_download");
        intent.putExtra("pluginId", pluginId);
        intent.putExtra("downloadProgress", progress);
        intent.putExtra("totalSize", totalSize);
        intent.putExtra("actionSuccess", success);
        ActionManager.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
