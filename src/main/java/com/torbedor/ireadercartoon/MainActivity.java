/*
 * Hosts the main screen: four tab pages held in a ViewPager2 with swiping turned off, switched
 * only through the bottom tab bar, plus a one-time phone-state permission request. Pages are
 * created 200 ms after the views, each from a plugin fragment for its page url or a blank
 * placeholder, and the last-used tab is then restored. The tab click handlers share one sequence,
 * and switchToTab reuses them with the permission check suppressed. A permissionRequesting flag
 * keeps the pause and resume caused by the permission dialog from reaching the fragments as hide
 * and show events.
 */
package com.torbedor.ireadercartoon;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.torbedor.base.ActivityBase;
import com.torbedor.base.FragmentBase;
import com.torbedor.base.JumpUrl;
import com.torbedor.base.OnLifeChangeListener;
import com.torbedor.base.listener.OnFragmentLifeListener;
import com.torbedor.base.router.IBookShelfProvider;
import com.torbedor.base.router.IReaderProvider;
import com.torbedor.ireadercartoon.adapter.MainPagerAdapter;
import com.torbedor.ireadercartoon.delivery.DeliveryManager;
import com.torbedor.ireadercartoon.fragment.BlankFragment;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.router.api.Router;
import com.torbedor.ui.BottomTabView;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.IMEIUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.Util;
import com.torbedor.utils.ViewUtil;
import com.torbedor.utils.db.SPHelperTemp;
import com.torbedor.utils.easypermissions.EasyPermissions;
import com.torbedor.utils.statusbar.StatusBarUtil;

import java.util.List;

import app.nav.BuildConfig;
import app.nav.PageRecordUtil;

import plugin.update.PluginUpdateManager;

public class MainActivity extends ActivityBase
        implements BottomTabView.OnBottomTabClickListener,
        EasyPermissions.PermissionCallbacks, OnFragmentLifeListener {
    public static final String LOG_TAG = "MainActivity";

    /**
     * Passed to EasyPermissions and echoed back in the granted and denied callbacks.
     */
    public static final int PERMISSION_REQUEST_CODE = 101;

    /**
     * SPHelperTemp key set to true just before the first request, so the permission is asked for
     * at most once while that value is kept.
     */
    public static final String PHONE_STATE_REQUESTED_KEY = "main_has_request_phone_state";

    public static final String[] PHONE_STATE_PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE
    };

    public final int noTabIndex = -1;
    /**
     * These indexes match both the pager positions filled in initFragments and the values accepted
     * by switchToTab.
     */
    public final int tabIndexFind = 0;
    public final int tabIndexBookShelf = 1;
    public final int tabIndexBookLibrary = 2;
    public final int tabIndexMine = 3;

    /**
     * Stays -1 until the first tab is restored; selectTab compares against it to tell a repeat
     * click from a switch.
     */
    public int currentTabIndex = -1;

    public BottomTabView bottomTabView;
    public View privacyTipView;
    public FrameLayout rootView;
    public MainPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public long lastBackPressTime;

    /**
     * Set by switchToTab and cleared by the next checkPhoneStatePermission call, so a programmatic
     * switch does not trigger a permission request.
     */
    public boolean skipPermissionCheck;
    /**
     * True from requestPhoneStatePermission until the next fragment onResume; while set, onPause
     * and onResume do not forward hide or show.
     */
    public boolean permissionRequesting;
    public ZYLoginUtil.VisitorCallback visitorCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // 设置状态栏字体颜色
        StatusBarUtil.setStatusBarMode(this, true);
        // Views come first because initViews creates the pager adapter and schedules the
        // fragments; the reader provider is then given the application's class loader, which is
        // the plugin loader once one is registered.
        initViews();
        ((IReaderProvider) Router.getInstance().getProvider(IReaderProvider.PATH))
                .initReader(IReaderApplication.getInstance().getClassLoader());
        ((IReaderProvider) Router.getInstance().getProvider(IReaderProvider.PATH))
                .initBuildInfo(IReaderApplication.getInstance(), IReaderApplication.getInstance().getMainHandler(), BuildConfig.getBuildConfig());
        ((IReaderProvider) Router.getInstance().getProvider(IReaderProvider.PATH))
                .init(Thread.currentThread(), false, IReaderApplication.getInstance(), this);
        DeliveryManager.initLifeCycle();
        //获取投放参数过程
        DeliveryManager.getDeliveryData(null);
        registerVisitorCallback();
    }

    private void registerVisitorCallback() {
        // A second call keeps the existing registration instead of adding another callback.
        if (visitorCallback != null) {
            return;
        }
        visitorCallback = () -> {
            PluginUpdateManager.getInstance().syncTaskConfig();
        };
        ZYLoginUtil.registerVisitor(visitorCallback);
        // A new install has no visitor id yet: ask the login server for one (i号).
        ZYLoginUtil.tryToGetVisitorId();
    }

    private void setupViewPager() {
        // A limit of 4 keeps all four pages alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);

        // A saved tab outside 0–3, such as -1, falls back to index 0.
        int tab = PageRecordUtil.getTabRecord();
        if (tab < 0 || tab > 3) {
            tab = 0;
        }

        // switchToTab sets skipPermissionCheck so this restore does not prompt; selectTab inside
        // the click handler has already updated currentTabIndex, and the assignment below repeats
        // it.
        switchToTab(tab, null);
        currentTabIndex = tab;
    }

    @Override
    public void onFindTabClick() {
        // Each tab handler runs the same steps: selectTab first so the fragment can compare
        // against the previous index, then highlight, switch the page without animation, save the
        // tab and check the permission.
        selectTab(tabIndexFind);
        bottomTabView.highlightTab(tabIndexFind);
        viewPager.setCurrentItem(tabIndexFind, false);
        PageRecordUtil.saveTabRecord(tabIndexFind);
        checkPhoneStatePermission();
    }

    @Override
    public void onBookShelfTabClick() {
        selectTab(tabIndexBookShelf);
        bottomTabView.highlightTab(tabIndexBookShelf);
        viewPager.setCurrentItem(tabIndexBookShelf, false);
        PageRecordUtil.saveTabRecord(tabIndexBookShelf);
        checkPhoneStatePermission();
    }

    @Override
    public void onBookLibraryTabClick() {
        selectTab(tabIndexBookLibrary);
        bottomTabView.highlightTab(tabIndexBookLibrary);
        viewPager.setCurrentItem(tabIndexBookLibrary, false);
        PageRecordUtil.saveTabRecord(tabIndexBookLibrary);
        checkPhoneStatePermission();
    }

    @Override
    public void onMineTabClick() {
        selectTab(tabIndexMine);
        bottomTabView.highlightTab(tabIndexMine);
        viewPager.setCurrentItem(tabIndexMine, false);
        PageRecordUtil.saveTabRecord(tabIndexMine);
        checkPhoneStatePermission();
    }

    @Override
    public void onBackPressed() {
        // A second press within 1600 ms exits: a press at 10000 ms shows the toast, one at 11000
        // ms (1000 ms later) exits, while one at 12000 ms (2000 ms later) only shows the toast
        // again and restarts the window.
        long currentTimeMillis = System.currentTimeMillis();
        // The bookshelf provider gets the first chance to handle back; only when it returns false
        // does the double-press logic run.
        if (Router.getInstance().navigation(IBookShelfProvider.class, IBookShelfProvider.PATH).back()) {
            return;
        } else {
            // Fragment 返回失败，执行 Activity 返回逻辑
            if ((currentTimeMillis - lastBackPressTime) > 1600) {
                ToastUtil.centerShow("再按一次退出应用");
                lastBackPressTime = currentTimeMillis;
            } else {
                // The activity finishes first, and 200 ms later ActivityStack exits the rest of
                // the app.
                super.onBackPressed();
                HandlerUtil.getCurrHandler().postDelayed(() -> {
                    ActivityStack.getInstance().exitApp();
                }, 200);
            }
        }
    }

    private void initViews() {
        getWindow().setNavigationBarColor(Color.parseColor("#FFFFFFFF"));
        rootView = findViewById(R.id.main_root_view);
        privacyTipView = findViewById(R.id.main_privacy_read_phone_state_tip);
        bottomTabView = findViewById(R.id.tab_bottom_container);
        bottomTabView.setOnBottomTabClickListener(this);
        viewPager = findViewById(R.id.main_activity_view_pager);
        // Swiping is disabled so pages change only through the tab bar.
        viewPager.setUserInputEnabled(false);
        pagerAdapter = new MainPagerAdapter(this);

        // 延迟初始化fragment
        IReaderApplication.getInstance().getMainHandler().postDelayed(() -> {
            // Runs 200 ms after the views on the application's main handler, so setupViewPager and
            // the tab restore happen then too.
            initFragments();
        }, 200);
    }


    /**
     * Maps a pager position to its page url, asks DyncEnterManager for a plugin fragment at that
     * url and substitutes BlankFragment when none is returned; FragmentBase pages get this
     * activity as lifecycle listener, which drives onPause and onResume below.
     */
    private Fragment createFragment(int position) {
        String fragmentAction = null;
        switch (position) {
            case 0:
                fragmentAction = JumpUrl.URL_FIND;
                break;
            case 1:
                fragmentAction = JumpUrl.URL_BOOK_SHELF;
                break;
            case 2:
                fragmentAction = JumpUrl.URL_BOOK_LIBRARY;
                break;
            case 3:
                fragmentAction = JumpUrl.URL_MINE;
                break;
            default:
                break;
        }
        fragmentAction = DyncEnterManager.makePageUrl(fragmentAction);

        Fragment fragment = DyncEnterManager.getPluginFragment(fragmentAction, null);
        if (fragment == null) {
            // 占位 fragment
            fragment = new BlankFragment();
        }

        if (fragment instanceof FragmentBase) {
            ((FragmentBase) fragment).setOnFragmentLifeListener(this);
        }

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG.E(LOG_TAG, "MainActivity # onDestroy()");
        // Matching unregister for the callback added in registerVisitorCallback.
        ZYLoginUtil.unregisterVisitor(visitorCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 将请求结果回传给 EasyPermission 库
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        LOG.E(LOG_TAG, "MainActivity # onPermissionsGranted()"
                + "    requestCode:" + requestCode);
        // The tip is hidden as soon as the user answers, without waiting for the 5000 ms timer;
        // IMEIUtil is initialised only on grant.
        ViewUtil.goneView(privacyTipView);
        IMEIUtil.init();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LOG.E(LOG_TAG, "MainActivity # onPermissionsGranted()"
                + "    requestCode:" + requestCode);
        ViewUtil.goneView(privacyTipView);
    }

    public void requestPhoneStatePermission() {
        // Set before the dialog appears so the pause it causes is not forwarded to fragments.
        permissionRequesting = true;

        EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_phone_state),
                PERMISSION_REQUEST_CODE,
                PHONE_STATE_PERMISSIONS);

        showPrivacyTipBriefly();
    }

    /**
     * Shows the tip 300 ms after the request and shakes it, then hides it at 5000 ms whether or
     * not the user has answered.
     */
    private void showPrivacyTipBriefly() {
        HandlerUtil.getCurrHandler().postDelayed(() -> {
            ViewUtil.showView(privacyTipView);
            shakeView(privacyTipView);
        }, 300);

        HandlerUtil.getCurrHandler().postDelayed(() -> {
            ViewUtil.goneView(privacyTipView);
        }, 5000);
    }

    private void checkPhoneStatePermission() {
        // Consumes the flag: only the click handler run by switchToTab skips the check, and the
        // next real click checks again.
        if (skipPermissionCheck) {
            skipPermissionCheck = false;
            return;
        }

        // The key is stored before the request, so after a denial the user is never asked again;
        // when the permission is already granted, no key is stored.
        if (shouldRequestPhoneState() && !hasPhoneStatePermission()) {
            SPHelperTemp.getInstance().setBoolean(PHONE_STATE_REQUESTED_KEY, true);
            requestPhoneStatePermission();
        }
    }

    private boolean shouldRequestPhoneState() {
        return !SPHelperTemp.getInstance().getBoolean(PHONE_STATE_REQUESTED_KEY, false);
    }

    private boolean hasPhoneStatePermission() {
        return EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_PHONE_STATE);
    }

    private void initFragments() {
        //一次性加载好
        pagerAdapter.addFragment(0, createFragment(0));
        pagerAdapter.addFragment(1, createFragment(1));
        pagerAdapter.addFragment(2, createFragment(2));
        pagerAdapter.addFragment(3, createFragment(3));
        setupViewPager();
    }

    private void selectTab(int position) {
        if (pagerAdapter == null) {
            return;
        }

        Fragment fragment = pagerAdapter.getFragment(position);
        // onTabClick receives true when the clicked tab is already current, such as tab 1 clicked
        // while on tab 1, and false when switching.
        if (fragment instanceof OnLifeChangeListener) {
            ((OnLifeChangeListener) fragment).onTabClick(currentTabIndex == position, null);
        }

        currentTabIndex = position;
    }

    @Override
    public void onPause(FragmentBase base) {
        // Skipped while the permission dialog is up, so its pause does not read as the page being
        // hidden.
        if (base instanceof OnLifeChangeListener && !permissionRequesting) {
            ((OnLifeChangeListener) base).onHide(new Bundle());
        }
    }

    @Override
    public void onResume(FragmentBase base) {
        if (base instanceof OnLifeChangeListener && !permissionRequesting) {
            ((OnLifeChangeListener) base).onShow(new Bundle());
        }
        // Cleared on the first fragment resume after the request, so later pauses and resumes are
        // forwarded again.
        permissionRequesting = false;
    }

    /**
     * 对 View 进行摇动，表示强调
     */
    private void shakeView(View view) {
        if (view == null) {
            return;
        }
        // Shake distance is 10 dip converted to pixels by Util.dipToPixel2.
        int distance = Util.dipToPixel2(10);
        // 使用 ObjectAnimator 让 View 左右抖动
        ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX", 0, -distance, 0, distance, 0);
        // Keyframes 0, -d, 0, d, 0 over 300 ms; with a repeat count of 2 it plays three times, 900
        // ms in all.
        shake.setDuration(300); // 摇动持续时间，单位为毫秒
        shake.setRepeatCount(2); // 重复次数
        shake.setInterpolator(new LinearInterpolator()); // 设置插值器
        shake.start(); // 开始动画
    }

    /**
     * Sets skipPermissionCheck and calls the matching click handler; an index outside 0–3 calls no
     * handler, so the flag stays set and the next tab click skips its check.
     */
    public void switchToTab(@IntRange(from = 0, to = 3) int tabIndex, Bundle data) {
        skipPermissionCheck = true;
        if (tabIndex == 0) {
            onFindTabClick();
        } else if (tabIndex == 1) {
            onBookShelfTabClick();
        } else if (tabIndex == 2) {
            onBookLibraryTabClick();
        } else if (tabIndex == 3) {
            onMineTabClick();
        }
    }
}
