/*
 * Collects an SMS verification code for either a phone login or an account cancellation, chosen by
 * the is_login extra, which defaults to true. onCreate builds both presenters, reads the extras
 * and immediately requests a code, so launching this screen sends an SMS. When the code view is
 * completed, the code goes to loginWithSms or to the cancel presenter's login. The outcome returns
 * to the launching activity through setResult with RESULT_OK before finishing. A CountDownTimer,
 * restarted on each sent SMS, keeps the resend button disabled until it runs out.
 */
package com.torbedor.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.login.callback.LoginFlowCallback;
import app.login.callback.LoginResultCallback;
import app.login.presenter.LoginPresenter;
import app.login.presenter.LoginPresenterImpl;
import app.login.presenter.SmsPresenter;
import app.login.presenter.SmsPresenterImpl;

import com.torbedor.base.ActivityBase;
import com.torbedor.login.R;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.login.view.VerificationCodeView;
import com.torbedor.utils.HandlerUtil;
import com.torbedor.utils.KeyboardUtils;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.Util;
import com.torbedor.utils.ViewUtil;
import com.torbedor.utils.statusbar.StatusBarUtil;

import common.AuthorListenerRegistry;
import common.LoginStatistics;
import app.user.UserInfoStore;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class ZYGetCodeActivity extends ActivityBase implements View.OnClickListener, LoginFlowCallback, LoginResultCallback {

    public static final String TAG = "ZYLogin";
    /**
     * Request codes passed to launch. REQUEST_CANCEL is the one matched by AccountCancelActivity's
     * onActivityResult.
     */
    public static final int REQUEST_LOGIN = 2001;
    public static final int REQUEST_CANCEL = 2002;
    /**
     * Key of the result extra. Its value is RESULT_LOGIN_SUCCEED after login, or "cancel_succeed"
     * after cancellation.
     */
    public static final String RESULT_KEY = "result";
    public static final String RESULT_LOGIN_SUCCEED = "login_succeed";
    public static final String EXTRA_IS_LOGIN = "is_login";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_USER_NAME = "user_name";

    public boolean isLogin;
    public String phone, userName;
    /**
     * At most one timer is live, because startCountdown and resetResendButton cancel the previous
     * one first.
     */
    public CountDownTimer countDownTimer;
    /**
     * Created with this activity as its callback and used for sendSmsCode and loginWithSms.
     */
    public SmsPresenter loginPresenter;
    public TextView resendButton, countdownView;
    public VerificationCodeView codeView;
    public TextView phoneTip;
    public View backView;
    public String listenerToken;
    /**
     * Used only in cancellation mode. Its login(phone, code) result comes back through onSuccess
     * or onFailure.
     */
    public LoginPresenter cancelPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        StatusBarUtil.setStatusBarMode(this, true);
        loginPresenter = new SmsPresenterImpl(this);
        cancelPresenter = new LoginPresenterImpl(this);
        initData();
        initViews();
        requestCode();
    }

    private void startCountdown(int seconds) {
        if (resendButton == null) {
            return;
        }
        // A non-positive retry value falls back to 30 seconds. For example, retry 0 gives a 30000
        // ms timer ticking each second.
        if (seconds <= 0) {
            seconds = 30;
        }
        ViewUtil.showView(resendButton);
        // Cancelling the old timer stops two timers from writing the button text in turn.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (resendButton != null) {
                    resendButton.setEnabled(false);
                    // Integer division floors the value, so both 45000 ms and 45999 ms remaining
                    // show "45s".
                    resendButton.setText((millisUntilFinished / 1000) + "s");
                }
                ViewUtil.showView(countdownView);
            }

            @Override
            public void onFinish() {
                resetResendButton();
            }
        };
        countDownTimer.start();
    }

    private void resetResendButton() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (resendButton != null) {
            resendButton.setText("重新获取验证码");
            resendButton.setEnabled(true);
        }
        ViewUtil.goneView(countdownView);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
            return;
        }
        listenerToken = intent.getStringExtra("zy_login_listener_token");
        // A missing extra defaults to login mode.
        isLogin = intent.getBooleanExtra(EXTRA_IS_LOGIN, true);
        phone = intent.getStringExtra(EXTRA_PHONE);
        userName = intent.getStringExtra(EXTRA_USER_NAME);
    }

    @Override
    public void onDestroy() {
        // The timer is stopped before super.onDestroy so no further tick updates views of the
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
        if (loginPresenter != null) {
            loginPresenter.onDestroy();
        }
        loginPresenter = null;
    }

    private void submitCancel(String code) {
        if (cancelPresenter == null) return;
        cancelPresenter.login(phone, code);
    }

    private void requestCode() {
        if (loginPresenter != null) {
            // code type: 1 for login, 6 for account cancellation
            loginPresenter.sendSmsCode(phone, isLogin ? 1
                    : 6, false);
        }
    }

    private void initViews() {
        backView = findViewById(R.id.get_code_back);
        phoneTip = findViewById(R.id.get_code_phone_tip);
        codeView = findViewById(R.id.get_code_verification_view);
        resendButton = findViewById(R.id.get_code_time_tip);
        countdownView = findViewById(R.id.get_code_time_after);
        phoneTip.setText("验证码已发送至" + phone);
        backView.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // Disabled from the start. Only the timer finishing or onSmsFailure enables it again.
        resendButton.setEnabled(false);
        codeView.setListener(new VerificationCodeView.Listener() {
            @Override
            public void onChange(View view, String value) {

            }

            @Override
            public void onComplete(View view, String value) {
                KeyboardUtils.hideSoftInput(ZYGetCodeActivity.this);
                if (isLogin){
                    submitLogin(value);
                } else{
                    submitCancel(value);
                }
                // Cleared right after submitting, so a rejected code has to be typed again in
                // full.
                codeView.clear();
            }
        });
    }

    private void submitLogin(String value) {
        if (loginPresenter != null) {
            loginPresenter.loginWithSms(phone, value);
        }
    }

    @Override
    public void onLoginSuccess(ZYUserInfo info) {
        // The user is tagged as a phone login before saving. A null info skips the tag but is
        // still saved and passed to callbacks.
        if (info != null) {
            info.loginType = ZYUserInfo.TYPE_PHONE;
        }
        UserInfoStore.save(info);
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, RESULT_LOGIN_SUCCEED);
        // The result is set before finish so the launcher's onActivityResult receives RESULT_OK
        // with "login_succeed".
        setResult(RESULT_OK, intent);
        finish();
        KeyboardUtils.hideSoftInput(this);
        // Reported with SMS media and code 0, resolving the caller's listener from the token.
        LoginStatistics.reportResult(ZYPlatformMedia.SMS, 0, info,
                AuthorListenerRegistry.getListener(listenerToken));
        HandlerUtil.runOnUiThread(() -> notifyLoginCallbacks(info));
    }

    @Override
    public void onLoginFailure(String error) {
        // Checks run in order and the first match wins. For example, "hostname error" contains
        // "error" and shows the generic failure, not the network hint. "user is banned" contains
        // both "user" and "ban" and shows the disabled-account message.
        if (TextUtils.isEmpty(error)){
            ToastUtil.centerShow("登录失败");
        } else if(error.contains("error")){
            ToastUtil.centerShow("登录失败");
        } else if(error.contains("hostname")){
            ToastUtil.centerShow("请检查网络连接");
        } else if(error.contains("user") && error.contains("ban")){
            ToastUtil.centerShow("账号禁用中");
        } else if(error.contains("验证码错误")){
            ToastUtil.centerShow("验证码错误");
        } else {
            ToastUtil.centerShow("登录失败");
        }
    }

    @Override
    public void onSuccess() {
        // Reached only in cancellation mode. This RESULT_OK, under REQUEST_CANCEL, makes
        // AccountCancelActivity run onCancelSucceed.
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, "cancel_succeed");
        setResult(RESULT_OK, intent);
        finish();
        ToastUtil.centerShow("注销成功");
    }

    @Override
    public void onFailure(String error) {
        ToastUtil.centerShow("注销失败");
    }

    @Override
    public void onSmsSent(int retry) {
        ToastUtil.centerShow("验证码已发送");
        // The retry value becomes the countdown length in seconds.
        startCountdown(retry);
        KeyboardUtils.showSoftInput(this);
    }

    @Override
    public void onSmsFailure(String error) {
        String tip = "验证码获取失败";
        // Same first-match order as onLoginFailure. A rate-limit message is shown verbatim.
        if (TextUtils.isEmpty(error)){
            ToastUtil.centerShow(tip);
        } else if(error.contains("error")){
            ToastUtil.centerShow(tip);
        } else if(error.contains("hostname")){
            ToastUtil.centerShow("请检查网络连接");
        }else if(error.contains("操作过于频繁")){
            ToastUtil.centerShow(error);
        } else {
            ToastUtil.centerShow(tip);
        }
        // Whatever the message, the resend button is shown, enabled and relabelled, and the
        // countdown text is hidden, so the user can request again.
        ViewUtil.showView(resendButton);
        ViewUtil.hideView(countdownView);
        if (resendButton != null) {
            resendButton.setEnabled(true);
            resendButton.setText("重新获取验证码");
        }
    }

    private void notifyLoginCallbacks(ZYUserInfo info) {
        // Walks a snapshot of the set, skips null entries and passes the same info to every
        // onLogin.
        CopyOnWriteArraySet<ZYLoginUtil.Callback> set = ZYLoginUtil.getSet();
        if (set == null) return;
        Iterator<ZYLoginUtil.Callback> iterator = set.iterator();
        while (iterator.hasNext()) {
            ZYLoginUtil.Callback callback = iterator.next();
            if (callback == null) {
                continue;
            }
            callback.onLogin(info);
        }
    }



    public static void launch(Activity activity, boolean login, String phone, String userName,
                              String token, int requestCode) {
        // A null activity makes this a no-op. startActivityForResult makes the result set in
        // onSuccess or onLoginSuccess arrive in the launcher's onActivityResult with this
        // requestCode.
        if (activity == null) return;
        Intent intent = new Intent(activity, ZYGetCodeActivity.class);
        intent.putExtra("zy_login_listener_token", token);
        intent.putExtra(EXTRA_IS_LOGIN, login);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_USER_NAME, userName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        int viewId = v.getId();
        if (viewId == R.id.get_code_back) {
            // The click is ignored while Util.inQuickClick() reports true.
            if (Util.inQuickClick()) return;
            onBackPressed();
        } else if (viewId == R.id.get_code_time_tip) {
            if (Util.inQuickClick()) return;
            // Disabled before the request so further taps cannot send another code. onSmsSent's
            // countdown or onSmsFailure takes over the button afterwards.
            resendButton.setEnabled(false);
            requestCode();
        }
    }
}
