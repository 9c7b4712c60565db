/*
 * Walks a signed-in user through confirming account cancellation and re-authenticating before it
 * takes effect. The stored phone number decides the route: with no phone the user authorizes
 * through WeChat and the WeChat uid goes to the presenter, otherwise ZYGetCodeActivity is started
 * for an SMS code with REQUEST_CANCEL. Both routes end in onCancelSucceed, reached either through
 * the presenter's onSuccess or through a RESULT_OK from the code screen. Success and abort both
 * broadcast the "account_cancel_finish_activity" action, and the notice screen listens for it so
 * that it closes together with this one.
 */
package com.torbedor.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.author.keeper.AuthCallback;
import app.author.keeper.AuthorHub;
import app.login.callback.LoginResultCallback;
import app.login.presenter.LoginPresenter;
import app.login.presenter.LoginPresenterImpl;
import app.privacy2.PrivacyDialog;

import com.torbedor.base.ActivityBase;
import com.torbedor.login.R;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.LOG;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.action.ActionManager;
import com.torbedor.utils.statusbar.StatusBarUtil;

import common.AuthorListenerRegistry;
import common.LoginStatistics;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountCancelActivity extends ActivityBase implements View.OnClickListener, LoginResultCallback {

    public static final String TAG = "AccountCancelActivity";
    /**
     * Read from the launch intent. It looks up the caller's listener for statistics and is
     * forwarded to the SMS code screen.
     */
    public String listenerToken;
    /**
     * Media reported with the cancellation result. It is chosen once in onCreate, so it reflects
     * the phone number stored at that moment.
     */
    public ZYPlatformMedia loginMedia;
    public LoginPresenter presenter;

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancel);
        StatusBarUtil.setStatusBarMode(this, true);
        String phoneNum = ZYLoginUtil.getPhoneNum();
        // Same test as the confirm handler: an empty or null phone number selects WECHAT, and any
        // non-empty number selects SMS.
        loginMedia = TextUtils.isEmpty(phoneNum) ? ZYPlatformMedia.WECHAT : ZYPlatformMedia.SMS;
        readIntentToken();
        // The presenter reports back through onSuccess and onFailure on this activity and is
        // released in onDestroy.
        presenter = new LoginPresenterImpl(this);

        initViews();
        TextView userIdTv = findViewById(R.id.account_cancel_user_id);
        userIdTv.setText("当前账号：" + ZYLoginUtil.getVisitorId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference after onDestroy keeps a second call from destroying the presenter
        // again.
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }

    private void readIntentToken() {
        Intent intent = getIntent();
        if (intent != null) {
            listenerToken = intent.getStringExtra("zy_cancel_listener_token");
        }
    }

    private void initViews() {
        findViewById(R.id.account_cancel_close).setOnClickListener(this);
        findViewById(R.id.account_cancel_mobile_login_btn).setOnClickListener(this);
        findViewById(R.id.account_cancel_ensure).setOnClickListener(this);
    }

    @Override
    public void onSuccess() {
        onCancelSucceed();
    }

    @Override
    public void onFailure(String msg) {
        ToastUtil.centerShow("注销失败");
    }

    private void notifyCancelCallbacks() {
        // Reports result code 0 for the media chosen in onCreate, resolving the caller's listener
        // through the token, before any global callback runs.
        LoginStatistics.reportResult(loginMedia, 0,
                ZYLoginUtil.getUserInfo(), AuthorListenerRegistry.getListener(listenerToken));
        CopyOnWriteArraySet<ZYLoginUtil.Callback> set = ZYLoginUtil.getSet();
        // Iteration walks a snapshot of the CopyOnWriteArraySet, so a callback that unregisters
        // itself inside onCancel does not disturb the loop. Null entries are skipped.
        if (set == null) return;
        Iterator<ZYLoginUtil.Callback> iterator = set.iterator();
        while (iterator.hasNext()) {
            ZYLoginUtil.Callback callback = iterator.next();
            if (callback == null) {
                continue;
            }
            callback.onCancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SMS route lands here. Any other result, such as RESULT_CANCELED when the user
        // backs out of the code screen, is ignored and this screen stays open.
        if (requestCode == ZYGetCodeActivity.REQUEST_CANCEL && resultCode == Activity.RESULT_OK) {
            onCancelSucceed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.account_cancel_close) {
            onBackPressed();
        } else if (viewId == R.id.account_cancel_mobile_login_btn) {
            // This button abandons the cancellation: abortCancel closes both this screen and the
            // notice screen.
            abortCancel();
        } else if (viewId == R.id.account_cancel_ensure) {
            // The dialog gates re-authentication. Dismissing it through onCancel aborts the whole
            // flow.
            PrivacyDialog dialog = new PrivacyDialog(this, new PrivacyDialog.PrivacyDialogListener() {
                @Override public void onConfirm() {
                    // The phone number is read again at confirm time instead of reusing
                    // loginMedia, so the route follows the current stored number.
                    String phone = ZYLoginUtil.getPhoneNum();
                    if (TextUtils.isEmpty(phone)) {
                        authorizeWeixin();
                    } else {
                        startPhoneVerify(phone);
                    }
                }
                @Override public void onCancel() {
                    abortCancel();
                }
            });
            dialog.show();
        }
    }

    private void authorizeWeixin() {
        // On success the WeChat uid is passed to loginByCode with channel "weixin", and the
        // outcome comes back via onSuccess or onFailure. Failed or cancelled authorization aborts,
        // and any other status leaves the screen open.
        AuthorHub.login(this, AuthorHub.TYPE_WEIXIN, (platform, status, userInfo, message) -> {
            switch (status) {
                case AuthCallback.STATUS_SUCCESS: {
                    String openId = userInfo.uid;
                    LOG.I("Author", "authorType:" + platform
                            + " uid:" + openId
                            + " expires:" + userInfo.expiresIn);
                    presenter.loginByCode("weixin", openId);
                    break;
                }
                case AuthCallback.STATUS_FAIL: {
                    LOG.E(TAG, "IAuthorListener.STATUS_AUTHOR_ERROR  微信注销鉴权失败");
                    abortCancel();
                    break;
                }
                case AuthCallback.STATUS_CANCEL:{
                    LOG.E(TAG, "IAuthorListener.STATUS_AUTHOR_CANCEL  微信注销鉴权取消");
                    abortCancel();
                    break;
                }
            }
        });
    }

    private void startPhoneVerify(String phone) {
        // login=false makes the code screen request the cancellation SMS type and submit the code
        // through its cancel presenter. The user name argument is "ZY".
        ZYGetCodeActivity.launch(this, false, phone, "ZY",
                listenerToken, ZYGetCodeActivity.REQUEST_CANCEL);
    }

    private void abortCancel() {
        // Uses the same action as a success but without the "account_cancel" extra. The notice
        // screen's receiver finishes on either one.
        ActionManager.sendBroadcast(new Intent("account_cancel_finish_activity"));
        onBackPressed();
    }

    private void onCancelSucceed() {
        ToastUtil.centerShow("注销成功");
        Intent intent = new Intent("account_cancel_finish_activity");
        intent.putExtra("account_cancel", true);
        ActionManager.sendBroadcast(intent);
        // Callbacks are handed to HandlerUtil.runOnUiThread, and finish() is then requested here.
        HandlerUtil.runOnUiThread(this::notifyCancelCallbacks);
        finish();
    }

    public static void launch(Activity activity, String token) {
        // A null activity makes this a no-op. The token goes under the same key that
        // readIntentToken reads.
        if (activity == null) return;
        Intent intent = new Intent(activity, AccountCancelActivity.class);
        intent.putExtra("zy_cancel_listener_token", token);
        activity.startActivity(intent);
    }
}
