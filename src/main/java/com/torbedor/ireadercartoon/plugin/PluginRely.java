/*
 * Static facade that hands host-app services to plugin code: the API version, the app context,
 * request signing, user name data and entry points to screens. Most methods forward to a single
 * helper. The two debug-page openers start from ActivityStack's top activity and do nothing when
 * there is none or it is finishing, while openH5 falls back to that top activity only when no
 * activity is passed.
 */
package com.torbedor.ireadercartoon.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torbedor.base.web.H5Activity;
import com.torbedor.ireadercartoon.R;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.ireadercartoon.dg.DalbeRixActivity;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.plugin.plugin.dync.DyncEnterManager;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.ZYUrlParamUtil;

import java.util.Map;

import app.nav.ShortStoryLauncher;

public class PluginRely {

    /**
     * {@link PluginRely#getAPIVersion()}
     */
    public static final int sPluginApiVersion =APPUtil.PLGUIN_API_VERSION;

    /**
     * 获取插件API的版本号
     */
    @VersionCode(742)
    public static int getAPIVersion() {
        // A zero or negative version throws when it is asked for, so plugins never receive an
        // invalid number.
        if (sPluginApiVersion <= 0) {
            throw new RuntimeException("mVersionCode is null");
        }
        return sPluginApiVersion;
    }

    public static int getBottomSlideAnim() {
        // Returns a style resource id that callers apply as a dialog's bottom-slide window
        // animation.
        return R.style.animation_default_dialog_buttom;
    }

    // --------------common backfd method start --------------

    public static void addSignParam(Map<String, String> params) {
        // Nothing is returned, so any added parameters can only come back through the caller's
        // map.
        ZYUrlParamUtil.addSignParam(params);
    }

    public static Context getAppContext() {
        return ContextUtils.getContext();
    }


    public static void openDalbeRix() {
        // Plugins hold no activity of their own, so the top of the stack serves as the launch
        // context.
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null && !topActivity.isFinishing()) {
            DalbeRixActivity.startDalbeRix(topActivity);
        }
    }

    public static void openPluginsInfo() {
        Activity topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity != null && !topActivity.isFinishing()) {
            DalbeRixActivity.startPluginsInfo(topActivity);
        }
    }

    public static void openH5(Activity activity, String url, String title, boolean showTitle) {
        if (activity == null) {
            // A null activity falls back to the top activity; if that is also missing, the page is
            // silently not opened.
            activity = ActivityStack.getInstance().getTopActivity();
        }
        if (activity == null) {
            return;
        }
        H5Activity.startToH5(activity, url, title, showTitle);
    }

    public static void openSearch() {
        ShortStoryLauncher.openSearchActivity();
    }

    /**
     * 打开看图界面
     *
     * @param bookId book id
     */
    public static void openCartoon(String bookId) {
        ShortStoryLauncher.openReaderShortStoryForBook(bookId);
    }

    /**
     * 打开看图界面
     *
     * @param bookId  book id
     * @param chapter 章节Index
     */
    public static void openCartoonByBK(String bookId, int chapter) {
        // A negative chapter is clamped, so -3 opens chapter 0.
        if (chapter < 0) {
            chapter = 0;
        }
        ShortStoryLauncher.openReaderShortStory(bookId, chapter);
    }

    /**
     * 打开看图界面
     *
     * @param bookId book id
     */
    public static void openCartoonByBK(String bookId) {
        // Same as openCartoonByBK(bookId, 0).
        ShortStoryLauncher.openReaderShortStory(bookId, 0);
    }

    /**
     * 打开漫画细节页面
     *
     * @param bookId book id
     */
    public static void openBookDetails(String bookId) {
        ShortStoryLauncher.openBookDetailShortStory(bookId);
    }

    /**
     * Passes true and tfId so the reader starts with the tracking id attached.
     */
    public static void openCartoonByTF(String bookId, int chapterId, String tfId) {
        //带代追踪参数启动阅读器
        ShortStoryLauncher.openReaderShortStoryFromTf(bookId, chapterId, 1, true, tfId);
    }

    public static void openCartoonByChapterId(String bookId, int chapterId) {
        // Same launcher as openCartoonByTF but with false and a null tracking id.
        ShortStoryLauncher.openReaderShortStoryFromTf(bookId, chapterId, 1, false, null);
    }

    public static void startActivityOrFragment(Activity activity, String origBookId, Bundle bundle) {
        DyncEnterManager.startActivityOrFragment(activity, origBookId, bundle);
    }

    /**
     * 暂时不用
     */
    public static void comparePreData(int flags) {
    }

    /**
     * The four flags are distinct powers of two so they can be OR-ed: USE_CACHE | SAVE_CACHE is 9.
     */
    public static final int GET_URL_USE_CACHE = 1;
    public static final int GET_URL_REQUEST = 2;
    public static final int GET_URL_CACHE_INVALID_REQUEST = 4;
    public static final int GET_URL_SAVE_CACHE = 8;

    public static String getUserName() {
        return ZYLoginUtil.getUserName();
    }

    public static int getUserNameKey() {
        return ZYLoginUtil.getUserNameKey();
    }
}
