/*
 * Shows the account-cancellation notice and requires the user to tick an agreement checkbox before
 * moving on to AccountCancelActivity, forwarding the caller's listener token. The agreed flag is
 * the only gate: the confirm button mirrors it visually, and pressing the button while unticked
 * shows a toast and shakes the checkbox row instead. A receiver registered in onCreate and removed
 * in onDestroy finishes this screen whenever the cancel flow broadcasts
 * "account_cancel_finish_activity", whether cancellation succeeded or was aborted. Leaving through
 * back reports a back event to statistics.
 */
package com.torbedor.login.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.base.ActivityBase;
import com.torbedor.base.web.H5Activity;
import com.torbedor.login.R;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.Util;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.idea.ActionObservable;
import com.torbedor.utils.statusbar.StatusBarUtil;

import common.AuthorListenerRegistry;
import common.LoginStatistics;

public class AccountOffNoticeActivity extends ActivityBase implements View.OnClickListener {
    public ImageView checkBox;
    public TextView detailsView, confirmButton;
    /**
     * Starts false on every launch, so the user must tick again each time the screen opens.
     */
    public boolean agreed = false;
    public ViewGroup checkBoxContainer;
    /**
     * Kept so that onDestroy unregisters the same instance that onCreate registered.
     */
    public ActionObservable.ActionReceiver finishReceiver;
    public String listenerToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_off_notice);
        StatusBarUtil.setStatusBarMode(this, true);
        readIntentToken();

        checkBox = findViewById(R.id.account_off_check_box);
        TextView importanceTv = findViewById(R.id.account_off_importance_tip);
        setAgreementText(importanceTv);
        checkBoxContainer = findViewById(R.id.account_off_check_box_container);
        confirmButton = findViewById(R.id.account_off_btn);
        detailsView = findViewById(R.id.account_off_details_2);
        findViewById(R.id.header_left_btn).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        registerFinishReceiver();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no later broadcast reaches this torn-down
        // activity.
        ActionManager.unregisterBroadcastReceiver(finishReceiver);
        super.onDestroy();
    }

    private void setAgreementText(TextView importantTv) {
        if (importantTv == null) {
            return;
        }
        String str = "阅读并同意《重要提醒》";
        SpannableString ss = new SpannableString(str);
        // With end exclusive, 5 to 11 covers characters 5 to 10 of the 11-character string, which
        // is the bracketed title 《重要提醒》. The lead-in text stays plain.
        int start = 5;
        int end = 11;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                H5Activity.startToH5(AccountOffNoticeActivity.this, ZYPlatformUtil.getImportantNotice(),
                        "重要提醒", true);
            }
        }, start, end, 0);
        int color = getResources().getColor(R.color.color_5CA4FB);
        ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the tint drawn over the span while it is pressed.
        importantTv.setMovementMethod(LinkMovementMethod.getInstance());
        importantTv.setText(ss);
        importantTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    private void readIntentToken() {
        Intent intent = getIntent();
        if (intent != null) {
            listenerToken = intent.getStringExtra("zy_cancel_listener_token");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reported after super, with the media picked by the same phone test as
        // AccountCancelActivity. Closing through the broadcast receiver calls finish directly, so
        // no back event is reported in that case.
        String phone = ZYLoginUtil.getPhoneNum();
        LoginStatistics.reportBack(TextUtils.isEmpty(phone) ? ZYPlatformMedia.WECHAT : ZYPlatformMedia.SMS,
                AuthorListenerRegistry.getListener(listenerToken));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.account_off_check_box) {
            // Each tap flips the flag and updates both views, so the button's selected look always
            // equals agreed.
            agreed = !agreed;
            checkBox.setSelected(agreed);
            confirmButton.setSelected(agreed);
        } else if (viewId == R.id.account_off_btn) {
            if (!agreed) {
                ToastUtil.centerShow("请勾选同意");
                shakeView(checkBoxContainer);
                return;
            }
            // This screen stays underneath in the back stack until the cancel flow's broadcast
            // finishes it.
            AccountCancelActivity.launch(AccountOffNoticeActivity.this, listenerToken);
        } else if (viewId == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    private void registerFinishReceiver() {
        finishReceiver = new ActionObservable.ActionReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AccountOffNoticeActivity.this.finish();
            }
        };
        ActionManager.registerBroadcastReceiver(finishReceiver, new IntentFilter("account_cancel_finish_activity"));
    }

    private void shakeView(View view) {
        if (view == null) {
            return;
        }
        // For example, 5dp gives the path 0, -5dp, 0, +5dp, 0 over 200 ms. A repeat count of 2
        // plays it three times, about 600 ms in total.
        int value = Util.dipToPixel2(5);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, -value, 0, value, 0);
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(2);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    public static void launch(Activity activity, String listenerToken) {
        // A null activity makes this a no-op. The token is stored under the key that
        // readIntentToken reads.
        if (activity == null) return;
        Intent intent = new Intent(activity, AccountOffNoticeActivity.class);
        intent.putExtra("zy_cancel_listener_token", listenerToken);
        activity.startActivity(intent);
    }
}
