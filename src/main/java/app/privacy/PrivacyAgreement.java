/*
 * Builds the user-agreement and privacy-policy prompt, shown as a dialog the user can't dismiss
 * without choosing. setAgreementText turns the two document names inside a string resource into
 * links that open web pages, and createPrivacyDialog inflates the layout, drives the scroll
 * shadows and reports the user's choice to a listener. Agreeing confirms network use; rejecting
 * records the reject time and sets a stored clipboard flag to false. When APPUtil.IS_TOUFANG is
 * set, the dialog is built but not shown and agreement is reported at once.
 */
package app.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.syhzx.shuangduFree.R;
import com.torbedor.base.web.H5Activity;
import com.torbedor.ui.dialog.IDefaultFooterListener;
import com.torbedor.ui.dialog.ZYDialog;
import com.torbedor.ui.scroll.SmartScrollView;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.NetwarnConfirm;
import com.torbedor.utils.Util;
import com.torbedor.utils.ZYPlatformUtil;
import com.torbedor.utils.config.CommonConfig;
import com.torbedor.utils.db.SPHelperTemp;

/**
 * 说明：用户协议与隐私政策弹窗
 */

public class PrivacyAgreement {

    /**
     * Preference key that the reject button sets to false.
     */
    public static final String PERSONAL_CLIPBOARD_KEY = "PERSONAL_CLIPBOARD";


    /**
     * 为协议文本设置可点击的隐私政策和用户协议链接
     */
    public static void setAgreementText(final Activity activity, TextView textView) {
        if (textView == null) {
            return;
        }
        String msg = textView.getContext().getResources().getString(R.string.user_agreement_bottom1);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
        // Plain names mark the clickable ranges and the bracketed forms only get colored; each
        // must occur in the resource, or indexOf returns -1 and setSpan throws. If a bracketed
        // form comes first, the plain name is found inside it: with "《隐私政策》" at index 10, the link
        // covers 11 to 15 and the color 10 to 16.
        int indexPrivacy = msg.indexOf("隐私政策");
        int indexAgreement = msg.indexOf("用户协议");
        int indexPrivacyQuoted = msg.indexOf("《隐私政策》");
        int indexAgreementQuoted = msg.indexOf("《用户协议》");
        // One color parsed from an ARGB hex string, shared by both links and both bracketed spans.
        int color = Color.parseColor("#cc60a6f8");
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!Util.inQuickClick()) {
                    H5Activity.startToH5(activity, ZYPlatformUtil.getPrivacy(), "隐私政策", true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Setting linkColor before super lets ClickableSpan's default drawing paint the
                // underlined link in this color.
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        }, indexPrivacy, indexPrivacy + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Six characters because the two brackets are added to the four-character name.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), indexPrivacyQuoted, indexPrivacyQuoted + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (!Util.inQuickClick()) {
                    H5Activity.startToH5(activity, ZYPlatformUtil.getProtocol(), "用户协议", true);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        }, indexAgreement, indexAgreement + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), indexAgreementQuoted
                , indexAgreementQuoted + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
        // Without LinkMovementMethod the TextView wouldn't pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 隐私协议弹出框
     */
    public static Dialog createPrivacyDialog(final Activity activity, final IDefaultFooterListener listener) {

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.alert_user_agreement,
                null);
        final TextView textView = viewGroup.findViewById(R.id.tv_bottom);
        final SmartScrollView scrollView = viewGroup.findViewById(R.id.privacy_scroll_view);
        final View shadowTop = viewGroup.findViewById(R.id.privacy_shadow_top);
        final View shadowBottom = viewGroup.findViewById(R.id.privacy_shadow_bottom);

        // The text starts at the top, so only the bottom shadow shows at first.
        shadowTop.setVisibility(View.GONE);
        shadowBottom.setVisibility(View.VISIBLE);
        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = () -> {
            int scrollY = scrollView.getScrollY();
            shadowTop.setVisibility(scrollY == 0 ? View.GONE : View.VISIBLE);
            // The bottom shadow hides only when scrollY exactly equals textView.getBottom() minus
            // dipToPixel2(288); any other offset shows it.
            shadowBottom.setVisibility(scrollY != textView.getBottom() - Util.dipToPixel2(288) ? View.VISIBLE : View.GONE);
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        // These callbacks use INVISIBLE while the scroll listener uses GONE, so whichever runs
        // last decides the shadow state.
        scrollView.setScanScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                shadowBottom.setVisibility(View.INVISIBLE);
                shadowTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrolledToTop() {
                shadowTop.setVisibility(View.INVISIBLE);
                shadowBottom.setVisibility(View.VISIBLE);
            }
        });

        setAgreementText(activity, textView);
        final ZYDialog dialog = ZYDialog.newDialog(activity).setGravity(Gravity.CENTER).setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setRootView(viewGroup).create();
        // Neither the back key nor an outside tap closes the dialog, so one of the two buttons
        // must be chosen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Removing both listeners on dismiss stops the scroll view from calling into the closed
        // dialog's shadow views.
        dialog.setOnDismissListener(dialog1 -> {
            if (scrollView.getViewTreeObserver() != null) {
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
            }
            scrollView.setScanScrollChangedListener(null);
        });

        final TextView agree = viewGroup.findViewById(R.id.tv_agreement_agree);
        final TextView cancel = viewGroup.findViewById(R.id.tv_agreement_cancel);
        // Records the click and confirms network use before dismissing, then reports 11 to the
        // listener.
        agree.setOnClickListener(v -> {
            NetwarnConfirm.clickPrivacyDialog();
            NetwarnConfirm.confirmNetConnect();
            dialog.dismiss();
            if (listener != null) {
                listener.onEvent(11, null);
            }
        });
        cancel.setOnClickListener(v -> {
            NetwarnConfirm.clickPrivacyDialog();
            // Stores the current time under "key_privacy_reject_time".
            CommonConfig.setPrivacyRejectTime("key_privacy_reject_time", System.currentTimeMillis());
            dialog.dismiss();
            if (listener != null) {
                listener.onEvent(12, null);
            }
            // Written after the listener runs, so the listener still sees the previous value of
            // PERSONAL_CLIPBOARD.
            SPHelperTemp.getInstance().setBoolean(PERSONAL_CLIPBOARD_KEY, false);
        });
        // With IS_TOUFANG set, the listener gets 11 as after agreeing, but neither NetwarnConfirm
        // call runs and the dialog stays hidden, though it is still returned.
        if (APPUtil.IS_TOUFANG) {
            if (listener != null) {
                listener.onEvent(11, null);
            }
        } else {
            dialog.show();
        }


        return dialog;
    }

    public interface AgreementListener {
        void onAgree();

        void onReject();
    }

}
