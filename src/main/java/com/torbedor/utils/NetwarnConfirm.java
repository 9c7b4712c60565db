package com.torbedor.utils;

import com.torbedor.iReader.hotfix.PluginPath;
import com.torbedor.utils.config.CommonConfig;
import com.torbedor.utils.db.SPHelper;
import com.torbedor.utils.threadpool.ThreadPool;

/**
 * Keeps network and privacy consent state in SPHelper, a marker file and an in-memory flag. It
 * also keeps timestamps of privacy rejections and disagreements so callers can decide when to ask
 * again.
 */
public class NetwarnConfirm {

    public static boolean isNetWarnConfirm = false;

    public static final int GXB_NET_WARN = 1;

    public static final int PRIVACY_DIALOG = 0;
    /**
     * Dialog类型
     */
    public static int sDialogFlag = PRIVACY_DIALOG;

    public static boolean isAllowNetConnect() {
        // Access is allowed if any one of three holds: the stored flag, the marker file, or the
        // in-memory isNetWarnConfirm.
        boolean netWarnConfirm = SPHelper.getInstance().getBoolean(CONSTANT.NET_WARN_KEY, false) || FILE.hasPrivacyMarkFile(PluginPath.getDataDataRoot(), "privacyMarkFile");
        // The non-short-circuit | on two booleans that are already computed gives the same result
        // as ||.
        return netWarnConfirm | isNetWarnConfirm;
    }

    /**
     * Reads only the stored flag, not the marker file or the in-memory flag that isAllowNetConnect
     * also accepts.
     */
    public static boolean isAgreePrivacyDialog() {
        return SPHelper.getInstance().getBoolean(CONSTANT.NET_WARN_KEY, false);
    }

    public static void confirmNetConnect() {
        // The stored reject time becomes -1, not 0. isNeedShowRejectPrivacyBeyondTime then
        // computes curTime + 1, which exceeds any window, so it returns true.
        CommonConfig.setPrivacyRejectTime(CommonConfig.KEY_PRIVACY_REJECT_TIME, -1L);
        SPHelper.getInstance().setBoolean(CONSTANT.NET_WARN_KEY, true);
        // The marker file is written on a pool thread, but the stored flag above is already set,
        // so isAllowNetConnect is true right away.
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                FILE.savePrivacyMarkFile(PluginPath.getDataDataRoot(), "privacyMarkFile");
            }
        });
    }

    public static void clickPrivacyDialog() {
        SPHelper.getInstance().setBoolean(CONSTANT.PRIVACY_DIALOG_HAS_CLICK, true);
    }

    //记录隐私协议弹窗不同意
    public static void recordDisagreePrivacyDialog() {
        SPHelper.getInstance().setLong(CONSTANT.PRIVACYDIALOG_DISAGREE_KEY, System.currentTimeMillis());
    }

    //隐私协议弹窗不同意时间是否超过24小时
    public static boolean isOut24HourDisagreePrivacyDialog() {
        long startTime = SPHelper.getInstance().getLong(CONSTANT.PRIVACYDIALOG_DISAGREE_KEY, 0);
        // A missing or 0 timestamp counts as expired. Otherwise the window is 24 × 60 × 60 × 1000
        // = 86,400,000 ms, and exactly that gap already counts as expired.
        return startTime <= 0 || System.currentTimeMillis() - startTime >= 24 * 60 * 60 * 1000L;
    }

    public static boolean isClickPrivacyDialog() {
        return SPHelper.getInstance().getBoolean(CONSTANT.PRIVACY_DIALOG_HAS_CLICK, false);
    }

    /**
     * 距上次拒绝隐私政策是否超过限制时间（小时）
     *
     * @return 从未拒绝过或已超过限制时间时返回true
     */
    public static boolean isNeedShowRejectPrivacyBeyondTime(int limitHours) {
        //上次拒绝隐私政策时间
        long privacyRejectTime = CommonConfig.getPrivacyRejectTime(CommonConfig.KEY_PRIVACY_REJECT_TIME, 0);
        long curTime           = System.currentTimeMillis();

        //从未拒绝过Splash隐私政策
        if (privacyRejectTime == 0) {
            return true;
        }

        // The long literal keeps the product from overflowing int. For example, 720 hours is
        // 2,592,000,000 ms, above the int maximum. An elapsed time equal to the limit still
        // returns false.
        return !(curTime - privacyRejectTime <= 60l * 1000 * 60 * limitHours);
    }
}
