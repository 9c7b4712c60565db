/*
 * Runs a login screen that offers an SMS code flow and a WeChat flow, both blocked until the user
 * ticks the agreement box. A listener token arrives in the launching intent. It is passed on to
 * the code screen and is used on back press to report an SMS cancellation to the listener
 * registered under it. A text watcher and the agreement toggle keep the get-code button's selected
 * state current. A click validates the input and starts ZYGetCodeActivity for a result, and this
 * screen closes only when that activity returns RESULT_OK. A WeChat click goes through AuthorHub,
 * and on success the uid is handed to OAuthLogin with a LoginCallback bound to this activity.
 */
package com.torbedor.login.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.base.ActivityBase;
import com.torbedor.base.web.H5Activity;
import com.torbedor.login.R;
import com.torbedor.login.open.ZYLoginUtil;
import com.torbedor.login.open.bean.ZYUserInfo;
import com.torbedor.login.open.config.ZYPlatformMedia;
import com.torbedor.login.open.utils.ZYAuxiliaryUtils;
import com.torbedor.network.NetUtil;
import com.torbedor.ui.textview.SingleLineZoomTextView;
import com.torbedor.utils.KeyboardUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.PhoneNumberUtils;
import com.torbedor.utils.ToastUtil;
import com.torbedor.utils.Util;
import com.torbedor.utils.ViewUtil;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.statusbar.StatusBarUtil;

import app.account2.OAuthLogin;

import notifier.LoginNotifier;

import java.util.concurrent.CopyOnWriteArraySet;

import callback.LoginCallback;

import app.author.keeper.AuthCallback;
import app.author.keeper.AuthorHub;
import common.AuthorListenerRegistry;

/**
 * Every clickable view registers this activity as its listener, and onClick tells them apart by
 * view id.
 */
public class ZYLoginActivity extends ActivityBase implements View.OnClickListener {

    public static final String TAG = "ZYLogin";

    public View backView;
    public TextView phoneTipView;
    public EditText phoneEdit;
    public View deleteView;
    public View checkBoxContainer;
    public ImageView checkBox;
    public TextView privacyText;
    public View getCodeView;
    public View wechatView;
    public SingleLineZoomTextView titleView;
    /**
     * Null when the launching intent lacks the "zy_login_listener_token" extra; it is forwarded
     * unchanged to the code screen and to AuthorListenerRegistry.
     */
    public String listenerToken;
    /**
     * Fetched lazily on the first back press and then reused.
     */
    public InputMethodManager inputMethodManager;
    /**
     * Starts false on each creation, so the user must tick the box before either login path will
     * proceed.
     */
    public boolean agreed = false;

    /**
     * Does nothing for a null activity; the token travels as an extra that readIntent reads back.
     */
    public static void launch(Activity activity, String token) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ZYLoginActivity.class);
        intent.putExtra("zy_login_listener_token", token);
        activity.startActivity(intent);
    }

    /**
     * Iterates ZYLoginUtil's copy-on-write set, so callbacks added or removed during delivery do
     * not break the loop; a null set or null entries are skipped silently.
     */
    private void notifyLoginCallbacks(ZYUserInfo userInfo) {
        CopyOnWriteArraySet<ZYLoginUtil.Callback> set = ZYLoginUtil.getSet();
        if (set == null) {
            return;
        }
        for (ZYLoginUtil.Callback callback : set) {
            if (callback == null) {
                continue;
            }
            callback.onLogin(userInfo);
        }
    }

    /**
     * Static bridges that let code outside this class read the token or trigger delivery for a
     * given instance; a null activity throws.
     */
    public static String getListenerToken(ZYLoginActivity activity) {
        return activity.listenerToken;
    }

    public static void notifyLogin(ZYLoginActivity activity, ZYUserInfo userInfo) {
        activity.notifyLoginCallbacks(userInfo);
    }

    /**
     * Only the raw length is checked here, so the selected state is a visual cue. With 10
     * characters, or 11 characters and agreed false, it stays unselected. With 11 characters and
     * agreed true it is selected, whether or not the number is a valid mobile; real validation
     * happens in onClick.
     */
    private void updateGetCodeButton() {
        if (getCodeView == null || phoneEdit == null) {
            return;
        }
        Editable editable = phoneEdit.getText();
        getCodeView.setSelected(editable != null && editable.length() >= 11 && agreed);
    }

    /**
     * Reached only after onClick has checked that the number is non-empty, passes isMobile and is
     * agreed to, and that the network check passed.
     */
    private void requestCode(String phoneNum) {
        // The request code must match the check in onActivityResult, or the finished code screen
        // will not close this one.
        ZYGetCodeActivity.launch(this, true, phoneNum, "test", listenerToken, ZYGetCodeActivity.REQUEST_LOGIN);
    }

    private void addPhoneWatcher() {
        if (phoneEdit == null) {
            return;
        }
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the tip and delete views. Clearing the field, including
                // through the delete button, hides them again.
                if (s != null && s.length() >= 1) {
                    ViewUtil.showView(phoneTipView);
                    ViewUtil.showView(deleteView);
                } else {
                    ViewUtil.hideView(phoneTipView);
                    ViewUtil.hideView(deleteView);
                }
                // Re-run on every edit so the button follows the length as the user types or
                // deletes.
                updateGetCodeButton();
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            listenerToken = intent.getStringExtra("zy_login_listener_token");
        }
    }

    /**
     * Span offsets come from the lengths of the text pieces. The lead-in is 11 characters, so the
     * user agreement covers 11 to 15. The single connector character is skipped, so the privacy
     * link covers 16 to 20, the end of the 20-character string.
     */
    private void setAgreementText(final TextView textView) {
        String agreementTex = "我已阅读并同意爽读小说";
        String userAgreementTex = "用户协议";
        String afterUserAgreementText = "和";
        String privacyProtocol = "隐私协议";

        String agreementString = agreementTex + userAgreementTex + afterUserAgreementText + privacyProtocol;
        SpannableString spannableString = new SpannableString(agreementString);
        int startUserAgreement = agreementTex.length();
        int endUserAgreement = startUserAgreement + userAgreementTex.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Rapid repeat taps are dropped, so one tap opens only one web page.
                if (Util.inQuickClick()) {
                    return;
                }
                H5Activity.startToH5(ZYLoginActivity.this, ZYPlatformUtil.getProtocol(), "用户协议", true);
            }
        }, startUserAgreement, endUserAgreement, 0);
        // The colour and underline use the same range as the clickable span, so only the linked
        // words look like links.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_5CA4FB)), startUserAgreement, endUserAgreement, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), startUserAgreement, endUserAgreement, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int startPrivacyProtocol = endUserAgreement + afterUserAgreementText.length();
        int endPrivacyProtocol = startPrivacyProtocol + privacyProtocol.length();
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Util.inQuickClick()) {
                    return;
                }
                H5Activity.startToH5(ZYLoginActivity.this, ZYPlatformUtil.getPrivacy(), "隐私政策", true);
            }
        }, startPrivacyProtocol, endPrivacyProtocol, 0);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_5CA4FB)), startPrivacyProtocol, endPrivacyProtocol, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), startPrivacyProtocol, endPrivacyProtocol, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans receive no taps and the links are only
        // styled text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
        // 去除点击后高亮底色
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Must run after setContentView because it looks views up by id. The get-code button starts
     * unselected until the watcher or the toggle updates it.
     */
    private void initViews() {
        backView = findViewById(R.id.login_back);
        phoneTipView = findViewById(R.id.login_phone_num_tip);
        phoneEdit = findViewById(R.id.login_phone_edit);
        deleteView = findViewById(R.id.login_delete_phone);
        checkBoxContainer = findViewById(R.id.login_check_box_container);
        checkBox = findViewById(R.id.login_check_box);
        privacyText = findViewById(R.id.login_privacy_text);
        getCodeView = findViewById(R.id.login_get_code);
        getCodeView.setSelected(false);
        wechatView = findViewById(R.id.login_wechat);
        titleView = findViewById(R.id.login_tile);
        titleView.setMediumBold(true);
        backView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        phoneEdit.setFocusable(true);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.requestFocus();
        // The watcher is attached last, after every view it shows, hides or reads has been found.
        setAgreementText(privacyText);
        addPhoneWatcher();
    }

    /**
     * 微信登录
     */
    private void loginWithWechat() {
        // On success the uid is logged and passed to OAuthLogin under "weixin". Cancel and fail
        // each show a toast and log. Any other status falls through the switch with no action.
        AuthorHub.login(this, AuthorHub.TYPE_WEIXIN, (authorType, status, authInfo, info) -> {
            switch (status) {
                case AuthCallback.STATUS_SUCCESS:
                    String uid = authInfo.uid;
                    long expiresTime = authInfo.expiresIn;
                    LOG.I("Author"
                            , "authorType:" + authorType
                                    + " uid:" + uid
                                    + " expires:" + expiresTime);
                    OAuthLogin.loginByOAuth("weixin", uid, new LoginCallback(ZYLoginActivity.this));
                    break;
                case AuthCallback.STATUS_CANCEL:
                    ToastUtil.centerShow("微信登录取消");
                    LOG.E(TAG, "IAuthorListener.STATUS_AUTHOR_CANCEL  微信登录取消");
                    break;
                case AuthCallback.STATUS_FAIL:
                    ToastUtil.centerShow("微信登录失败");
                    LOG.E(TAG, "IAuthorListener.STATUS_AUTHOR_ERROR  微信登录失败");
                    break;
            }
        });
    }

    /**
     * Moves the view 10dp left, back, 10dp right and back over 200 ms. A repeat count of 2 means
     * three passes, about 600 ms in all. A null view is ignored.
     */
    private void shakeView(View view) {
        if (view == null) {
            return;
        }

        // Converts 10dp to pixels so the shake distance looks the same across screen densities.
        int dp = Util.dipToPixel2(10);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX",
                0f, -dp, 0f, dp, 0f);
        objectAnimator.setDuration(200);
        objectAnimator.setRepeatCount(2);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for REQUEST_LOGIN closes this screen; a cancelled code screen leaves
        // the user here to retry.
        if (requestCode == ZYGetCodeActivity.REQUEST_LOGIN && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back arrow also routes here through onClick, so both paths hide the keyboard and
        // report the cancellation.
        super.onBackPressed();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            // 隐藏软键盘
            inputMethodManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        }
        // The listener is looked up by the token read from the intent, with ZYPlatformMedia.SMS as
        // the media type.
        LoginNotifier.notifyCancel(ZYPlatformMedia.SMS, AuthorListenerRegistry.getListener(listenerToken));
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.login_back) {
            onBackPressed();
        } else if (viewId == R.id.login_delete_phone) {
            if (phoneEdit != null) {
                // Clearing the text fires the watcher, which hides the tip and delete views and
                // deselects the button.
                phoneEdit.setText("");
            }
        } else if (viewId == R.id.login_check_box) {
            if (checkBox != null) {
                // Flipping the flag, mirroring it on the checkbox and re-evaluating the button
                // keep all three in step.
                agreed = !agreed;
                checkBox.setSelected(agreed);
                updateGetCodeButton();
            }
        } else if (viewId == R.id.login_get_code) {
            if (phoneEdit == null) {
                return;
            }

            if (Util.inQuickClick()) {
                return;
            }

            // The checks run in order: empty, mobile format, agreement, network. The first failure
            // shows a toast and stops; only the agreement failure also shakes the checkbox row.
            String phoneNum = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                ToastUtil.centerShow("手机号不可为空");
                return;
            }

            if (!PhoneNumberUtils.isMobile(phoneNum)) {
                ToastUtil.centerShow("请输入正确的手机号码");
                return;
            }

            if (!agreed) {
                shakeView(checkBoxContainer);
                ToastUtil.centerShow("需同意隐私协议才能获取验证码哦");
                return;
            }

            // The code request is made only when isNetInvalid returns false.
            if (!NetUtil.isNetInvalid()) {
                requestCode(phoneNum);
            } else {
                ToastUtil.centerShow("请检查网络");
            }
        } else if (viewId == R.id.login_wechat) {
            if (Util.inQuickClick()) {
                return;
            }
            // Same agreement gate as the SMS path, checked before the WeChat install check.
            if (!agreed) {
                shakeView(checkBoxContainer);
                ToastUtil.centerShow("需同意隐私协议才能登录哦");
                return;
            }
            if (ZYAuxiliaryUtils.isWeixinAvailable(this)) {
                loginWithWechat();
            } else {
                ToastUtil.centerShow("未安装微信");
            }
        }
    }

    /**
     * The layout is set first because initViews looks up views in it; the token is read before the
     * views are wired.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_cartoon);
        StatusBarUtil.setStatusBarMode(this, true);
        readIntent();
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, whether it goes to the code screen,
        // to WeChat or to the background.
        KeyboardUtils.hideSoftInput(this);
    }

}
