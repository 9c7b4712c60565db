/*
 * Shows a confirm-or-cancel dialog that cannot be cancelled over an activity held through a weak
 * reference. Each button dismisses the dialog first and then reports the choice to the listener.
 * Every show builds a fresh dialog from the dialog_privacy_tip layout and sizes its window to a
 * fixed width. Nothing appears if the activity has already been collected.
 */
package app.privacy2;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torbedor.login.R;
import com.torbedor.utils.Util;

import java.lang.ref.WeakReference;

public class PrivacyDialog {

    public AlertDialog dialog;
    public WeakReference<Activity> activityRef;
    public PrivacyDialogListener listener;
    public TextView ensureView;
    public TextView cancelView;

    public  PrivacyDialog(Activity activity,PrivacyDialogListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    /**
     * Returns silently if the activity is gone, so show may display nothing and no listener call
     * will follow.
     */
    private void showDialog() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        Activity activity = activityRef.get();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.style_ios);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_tip, null);

        dialog = builder.create();
        // Back presses and outside taps do not close it; only the two buttons do.
        dialog.setCancelable(false);

        cancelView = dialogView.findViewById(R.id.dialog_privacy_cancel);
        ensureView = dialogView.findViewById(R.id.dialog_privacy_ensure);

        cancelView.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });

        ensureView.setOnClickListener( v -> {
            // Dismissal comes before the listener call, so a listener that finishes the activity
            // or opens another dialog does not leave this one up.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });

        // The inflated view and window attributes are applied after show, replacing the default
        // alert content; if getWindow is null the dialog is shown without this view.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(dialogView);
        window.setWindowAnimations(R.style.ios_anim_style);
        WindowManager.LayoutParams params = window.getAttributes();
        // 290 dp converted to pixels by Util.dipToPixel2; height follows the content.
        params.width = Util.dipToPixel2(290);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Does nothing if no dialog was built yet or it is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        showDialog();
    }


    public interface PrivacyDialogListener {
        void onCancel();
        void onConfirm();
    }

}
