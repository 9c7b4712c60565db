/*
 * Tests MainActivity once the bundled plugins have started: the four tab pages and how the chosen
 * tab is restored, the phone-state permission request on a tab tap, and the back-key sequence.
 * Each test builds a fresh MainActivity with start() and taps tabs by index through tap(). Fixed
 * amounts of main-looper time are advanced so that posted work runs before the assertions. setUp
 * waits on the plugin pool through SplashTest, and tearDown calls PluginProcess.forget, so every
 * test begins from the same plugin state.
 */
package com.torbedor.ireadercartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment;
import com.torbedor.plugin.plugin.PluginProcess;
import com.torbedor.utils.IMEIUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.nav.PageRecordUtil;

/** The main screen: four plugin tab pages, tab switching and restore, the phone-state prompt, back. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Expected simple class names of the pager's fragments, in page order; each index matches the
     * same index in TABS.
     */
    static final String[] PAGES = {"FindFragment", "BookShelfFragment", "BookLibraryFragment", "MineFragment"};
    /**
     * Tab container ids in the same order as PAGES, so tap(main, 2) clicks the third tab and
     * should select page 2.
     */
    static final int[] TABS = {com.torbedor.ui.R.id.tab_find_container, com.torbedor.ui.R.id.tab_home_container,
            com.torbedor.ui.R.id.tab_focus_container, com.torbedor.ui.R.id.tab_mine_container};

    @Before
    public void setUp() throws Exception {
        SplashTest.awaitPluginStart();
    }

    @After
    public void tearDown() {
        PluginProcess.forget();
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300 ms of looper time lets work posted during setup run before a test asserts on it.
        SplashTest.idle(300);
        return main;
    }

    static void tap(MainActivity main, int tab) {
        main.findViewById(TABS[tab]).performClick();
        // 400 ms lets the page switch run, along with anything it posts, such as the permission
        // request.
        SplashTest.idle(400);
    }

    @Test
    public void fourPluginTabsSwitchSaveAndRestore() {
        MainActivity main = start();
        for (int i = 0; i < 4; i++) {
            assertEquals(PAGES[i], main.pagerAdapter.getFragment(i).getClass().getSimpleName());
        }
        assertEquals(0, main.viewPager.getCurrentItem());

        tap(main, 2);
        assertEquals(2, main.viewPager.getCurrentItem());
        // The chosen tab is stored through PageRecordUtil, and the next start() reads it back.
        assertEquals(2, PageRecordUtil.getTabRecord());

        // the next start restores the tab; an out-of-range record gives tab 0
        assertEquals(2, start().viewPager.getCurrentItem());
        // 7 is past the last page index, 3, so the restore falls back to tab 0, and
        // currentTabIndex follows it.
        PageRecordUtil.saveTabRecord(7);
        MainActivity third = start();
        assertEquals(0, third.viewPager.getCurrentItem());
        assertEquals(0, third.currentTabIndex);
    }

    @Test
    public void phoneStateAskedOnceOnFirstTapAndGranted() {
        MainActivity main = start();
        ShadowActivity shadow = shadowOf(main);
        // Opening the main screen alone requests no permission.
        assertNull(shadow.getLastRequestedPermission());

        tap(main, 1);
        // Tapping tab 1 makes the request, and privacyTipView stays visible while the request is
        // pending.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(MainActivity.PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(View.VISIBLE, main.privacyTipView.getVisibility());

        // Granted in the shadow first, so that a permission check made inside the callback sees it
        // as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, main.privacyTipView.getVisibility());
        // With the permission granted, the IMEI lookup returns a value.
        assertNotNull(IMEIUtil.getIMEI1());

        tap(main, 3);
        // assertSame proves a later tap made no new request once the first one was answered.
        assertSame(request, shadow.getLastRequestedPermission());
    }

    @Test
    public void phoneStateDeniedIsNotAskedAgain() {
        MainActivity main = start();
        tap(main, 2);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial also hides the tip, and below, a new MainActivity in the same process does not
        // ask again when a tab is tapped.
        assertEquals(View.GONE, main.privacyTipView.getVisibility());

        MainActivity again = start();
        tap(again, 1);
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void backGoesToShelfFirstThenTwiceExits() {
        MainActivity main = start();
        tap(main, 1);
        // sCurrent is the shelf fragment currently shown; editing mode is switched on so that the
        // first back press has something to leave.
        BookShelfFragment.sCurrent.setEditing(true);

        // The first back press only leaves editing mode: no toast is shown and the activity does
        // not finish.
        main.onBackPressed();
        assertFalse(BookShelfFragment.sCurrent.mEditing);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The second press shows the exit toast, and the third, with no looper time in between,
        // finishes the activity.
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
