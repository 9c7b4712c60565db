/*
 * Launch screen: 600 ms after creation it checks privacy consent and then opens MainActivity. If
 * consent was given, it waits for AuthReadyNotifier and enters. If not, and the 48 threshold check
 * passes, it shows the privacy dialog and reports its display and the user's choice to analytics.
 * After either choice it runs PrivacyInitializer and then waits for auth in the same way.
 * privacyDialogShowing is true while the dialog is open, so onResume reports another display event
 * whenever the activity resumes with the dialog up.
 */
package com.torbedor.ireadercartoon.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torbedor.base.APP;
import com.torbedor.base.ActivityBase;
import com.torbedor.ireadercartoon.MainActivity;
import com.torbedor.ireadercartoon.R;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.STR;
import com.torbedor.utils.event.SensorEventUtil;

import java.util.Set;

import startup.PrivacyInitializer;

import org.json.JSONArray;
import org.json.JSONObject;

import app.privacy.PrivacyAgreement;

import app.author.AuthReadyNotifier;

/**
 * 启动页
 */
public class SplashActivity extends ActivityBase {
    public static final String TAG = "SplashActivity";

    // 是否正在展示隐私弹窗，用于控制 onResume 中补埋点
    public boolean privacyDialogShowing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When a launcher tap only brings the existing task forward, this splash finishes at once
        // so the open screens are not covered by a second start flow.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 && isLauncherIntent(getIntent())) {
            finish();
            return;
        }

        // Because of the early return above, the check is never scheduled for a splash that was
        // finished.
        HandlerUtil.postDelay(600L, this::checkPrivacyAndEnter);
    }

    @Override
    public void onPause() {
        // Turns off the transition animation whenever the splash pauses.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resuming with the dialog still open, as after a trip to the background, sends the
        // display event again.
        if (privacyDialogShowing) {
            trackPopupShow();
        }
    }

    private boolean isLauncherIntent(Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        Set<String> categorySet = intent == null ? null : intent.getCategories();

        // All four checks must hold: a non-empty MAIN action and a LAUNCHER category.
        return !STR.isEmptyNull(action)
                && action.equals(Intent.ACTION_MAIN)
                && categorySet != null
                && categorySet.contains(Intent.CATEGORY_LAUNCHER);
    }

    private void enterMain() {
        // The init event is sent only when a visitor id exists.
        if (!TextUtils.isEmpty(ZYLoginUtil.getVisitorId())) {
            APP.launchInitAppEvent(ZYLoginUtil.getVisitorId(), true);
        }

        startActivity(new Intent(this, MainActivity.class));

        // Finishing after the start keeps Back from returning to the splash; the override after it
        // applies the push animation to the exit.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    // ==================== 埋点方法 ====================

    /**
     * 隐私弹窗展示埋点 pointId 3346
     * position 隐私弹窗
     * window_name 隐私弹窗
     */
    private void trackPopupShow() {
        try {
            JSONObject contentInfo = new JSONObject();
            contentInfo.put("pointId", "3346");
            contentInfo.put("position", "隐私弹窗");
            contentInfo.put("window_name", "隐私弹窗");

            SensorEventUtil.trackEvent("pop_window", contentInfo);
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * 隐私弹窗点击埋点 pointId 3347
     * position 隐私弹窗
     * window_name 隐私弹窗
     */
    private void trackPrivacyChoice(boolean agreed) {
        try {
            JSONObject eventInfo = new JSONObject();
            eventInfo.put("pointId", "3347");
            eventInfo.put("position", "隐私弹窗");
            eventInfo.put("window_name", "隐私弹窗");

            JSONArray contents = new JSONArray();
            JSONObject contentItem = new JSONObject();
            // The one content item records which button was pressed.
            contentItem.put("content", agreed ? "同意并继续" : "拒绝");

            contentItem.put("content_type", "button");
            contents.put(contentItem);
            eventInfo.put("contents", contents);

            SensorEventUtil.trackEvent("click_window", eventInfo);
        } catch (Exception e) {
            LOG.E(TAG, e.getMessage());
        }
    }

    /**
     * 根据隐私同意状态决定弹窗或直接进入
     */
    private void checkPrivacyAndEnter() {
        // 已同意隐私：直接进入
        if (NetwarnConfirm.isAgreePrivacyDialog()) {
            // Entry waits until AuthReadyNotifier invokes this listener, not until the check
            // returns.
            AuthReadyNotifier.setListener(() -> {
                enterMain();
            });
            return;
        }

        if (NetwarnConfirm.isNeedShowRejectPrivacyBeyondTime(48)) {
            // Set before the dialog is created so a resume during its display is reported.
            privacyDialogShowing = true;
            PrivacyAgreement.createPrivacyDialog(this, (resultCode, data) -> {
                // Runs for both choices, before the click is reported.
                PrivacyInitializer.init(ContextUtils.getContext());

                // 上报隐私弹窗点击事件
                if (11 == resultCode) {
                    // A result code of 11 counts as agreement; any other code is reported as a
                    // refusal.
                    trackPrivacyChoice(true);
                } else {
                    trackPrivacyChoice(false);
                }
                // Cleared so later resumes no longer report the dialog as shown.
                privacyDialogShowing = false;
                AuthReadyNotifier.setListener(() -> {
                    enterMain();
                });

            });

            // 上报隐私弹窗展示事件
            trackPopupShow();
        } else {
            // 隐私未同意且无需再次弹窗：直接进入
            AuthReadyNotifier.setListener(() -> {
                // Without a dialog the flow still goes through AuthReadyNotifier, just like the
                // consented case.
                enterMain();
            });
        }
    }
}
