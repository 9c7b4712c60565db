/*
 * Binds the three host operations to a FragmentActivity; the base classes decide when each one
 * runs, and getSupportFragmentManager gives them the manager that the rationale dialog goes
 * through.
 */
package com.torbedor.utils.easypermissions.helper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Permissions for a FragmentActivity: the activity asks the system, and the rationale dialog is
 * shown through its fragment manager.
 */
public class SupportActivityPermissionsHelper extends BaseSupportPermissionsHelper<FragmentActivity> {

    public SupportActivityPermissionsHelper(FragmentActivity host) {
        super(host);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getHost().getSupportFragmentManager();
    }

    @Override
    public void directRequestPermissions(int requestCode, @NonNull String... perms) {
        // The arguments go in the activity's order, perms first; the system answers in the
        // activity's onRequestPermissionsResult with this request code.
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }
}
