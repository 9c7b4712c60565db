/*
 * Checks runtime permissions and asks for missing ones through PermissionHelper, which may show
 * RationaleDialogFragmentCompat before the system prompt. Results, whether real or synthesized
 * when all permissions are already held, pass through onRequestPermissionsResult. It splits them
 * and calls every receiver that implements PermissionCallbacks.
 */
package com.torbedor.utils.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.utils.easypermissions.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: check, request (with a rationale dialog first when the system says one
 * should be shown), and hand the answer on to PermissionCallbacks.
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        for (String perm : perms) {
            // Stops at the first permission not granted. An empty list counts as all granted.
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * When every permission is held already, the host hears at once that they are granted.
     */
    public static void requestPermissions(@NonNull FragmentActivity host, @NonNull String rationale,
                                          int requestCode, @NonNull String... perms) {
        // Nothing is asked. A result of all PERMISSION_GRANTED is built and sent to the host, so
        // it gets the same callback as after a real prompt.
        if (hasPermissions(host, perms)) {
            int[] grantResults = new int[perms.length];
            Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
            onRequestPermissionsResult(requestCode, perms, grantResults, host);
            return;
        }
        // A theme of -1 fails the theme > 0 test in the rationale dialog, which then uses the
        // default builder.
        PermissionHelper.newInstance(host).requestPermissions(rationale,
                host.getString(android.R.string.ok), host.getString(android.R.string.cancel),
                -1, requestCode, perms);
    }

    /**
     * Splits the answer into granted and denied permissions and tells every receiver that is a
     * PermissionCallbacks about each non-empty part.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults must line up with permissions by index.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Receivers that are not PermissionCallbacks are ignored. Granted permissions are reported
        // before denied ones, and an empty group is not reported.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }
}
