/*
 * Chooses how to ask for permissions and leaves the host-specific work to subclasses.
 * requestPermissions asks shouldShowRequestPermissionRationale about each permission, then calls
 * either showRequestPermissionRationale or directRequestPermissions with the same request code and
 * permission list. The host is fixed at construction, and subclasses reach it through getHost.
 * newInstance is the factory for a FragmentActivity host.
 */
package com.torbedor.utils.easypermissions.helper;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.fragment.app.FragmentActivity;

/**
 * Requests permissions for one host: straight to the system, or first through a rationale when
 * the system says one should be shown for any of them.
 */
public abstract class PermissionHelper<T> {

    private final T mHost;

    public PermissionHelper(@NonNull T host) {
        mHost = host;
    }

    public static PermissionHelper<FragmentActivity> newInstance(@NonNull FragmentActivity host) {
        return new SupportActivityPermissionsHelper(host);
    }

    public void requestPermissions(@NonNull String rationale,
                                   @NonNull String positiveButton,
                                   @NonNull String negativeButton,
                                   @StyleRes int theme,
                                   int requestCode,
                                   @NonNull String... perms) {
        // One permission that needs a rationale is enough: for perms A and B where only B answers
        // true, the loop stops at B and the dialog is shown for both.
        boolean showRationale = false;
        for (String perm : perms) {
            if (shouldShowRequestPermissionRationale(perm)) {
                showRationale = true;
                break;
            }
        }
        if (showRationale) {
            showRequestPermissionRationale(rationale, positiveButton, negativeButton, theme, requestCode, perms);
        } else {
            // Also taken when perms is empty, since the loop then never sets showRationale.
            directRequestPermissions(requestCode, perms);
        }
    }

    @NonNull
    public T getHost() {
        return mHost;
    }

    public abstract void directRequestPermissions(int requestCode, @NonNull String... perms);

    public abstract boolean shouldShowRequestPermissionRationale(@NonNull String perm);

    public abstract void showRequestPermissionRationale(@NonNull String rationale,
                                                        @NonNull String positiveButton,
                                                        @NonNull String negativeButton,
                                                        @StyleRes int theme,
                                                        int requestCode,
                                                        @NonNull String... perms);
}
