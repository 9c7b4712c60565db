/*
 * Shows a non-cancelable rationale dialog from a fragment with no view. newInstance packs the
 * message, button labels, theme, request code and permissions into arguments. onStart builds the
 * dialog from them once and then reshows it. Either button first removes the fragment; the
 * positive one then makes the system request through PermissionHelper, and the negative one
 * reports a denial to the activity.
 */
package com.torbedor.utils.easypermissions;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.torbedor.utils.easypermissions.helper.PermissionHelper;

import java.util.Arrays;

/**
 * A headless fragment that shows why permissions are wanted. The positive button goes on to the
 * system request; the negative one reports the permissions as denied to the host activity.
 * Being a fragment, it is found again by its tag while it is up.
 */
public class RationaleDialogFragmentCompat extends Fragment {
    public static final String KEY_RATIONALE = "rationaleMsg";
    public static final String KEY_POSITIVE = "positiveButton";
    public static final String KEY_NEGATIVE = "negativeButton";
    public static final String KEY_THEME = "theme";
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_PERMISSIONS = "permissions";

    /**
     * Built on the first onStart and kept, so a later onStart shows the same dialog again.
     */
    public AlertDialog dialog;

    public static RationaleDialogFragmentCompat newInstance(@NonNull String rationaleMsg,
                                                            @NonNull String positiveButton,
                                                            @NonNull String negativeButton,
                                                            @StyleRes int theme,
                                                            int requestCode,
                                                            @NonNull String[] permissions) {
        Bundle args = new Bundle();
        args.putString(KEY_RATIONALE, rationaleMsg);
        args.putString(KEY_POSITIVE, positiveButton);
        args.putString(KEY_NEGATIVE, negativeButton);
        args.putInt(KEY_THEME, theme);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        args.putStringArray(KEY_PERMISSIONS, permissions);
        RationaleDialogFragmentCompat fragment = new RationaleDialogFragmentCompat();
        fragment.setArguments(args);
        return fragment;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the fragment be added even after the activity saved its
        // state, where commit would throw.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            Bundle args = getArguments();
            final int requestCode = args.getInt(KEY_REQUEST_CODE);
            final String[] permissions = args.getStringArray(KEY_PERMISSIONS);
            int theme = args.getInt(KEY_THEME);
            // Only a positive theme is passed to the builder. The -1 sent by EasyPermissions gives
            // the default style.
            AlertDialog.Builder builder = theme > 0
                    ? new AlertDialog.Builder(requireContext(), theme)
                    : new AlertDialog.Builder(requireContext());
            // Not cancelable, so only the two buttons can close the dialog, and each of them sends
            // an answer.
            dialog = builder.setCancelable(false)
                    .setMessage(args.getString(KEY_RATIONALE))
                    .setPositiveButton(args.getString(KEY_POSITIVE), (d, which) -> {
                        // The activity is read before close, since getActivity may be null once
                        // the fragment is removed.
                        FragmentActivity activity = getActivity();
                        close();
                        if (activity != null) {
                            PermissionHelper.newInstance(activity).directRequestPermissions(requestCode, permissions);
                        }
                    })
                    .setNegativeButton(args.getString(KEY_NEGATIVE), (d, which) -> {
                        FragmentActivity activity = getActivity();
                        close();
                        // The denial goes only to the activity, and only if it implements
                        // PermissionCallbacks.
                        if (activity instanceof EasyPermissions.PermissionCallbacks) {
                            ((EasyPermissions.PermissionCallbacks) activity).onPermissionsDenied(requestCode, Arrays.asList(permissions));
                        }
                    })
                    .create();
        }
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the fragment and its window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void close() {
        // The isAdded check keeps a second button tap, or a tap after removal, from removing the
        // fragment twice.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
