/*
 * Shows the permission rationale dialog through a fragment manager that each subclass supplies for
 * its host type T. showRequestPermissionRationale first looks up a dialog under a fixed tag and
 * returns if one is already attached. Otherwise it creates a new dialog from the given texts,
 * theme, request code and permissions and shows it under that same tag.
 */
package com.torbedor.utils.easypermissions.helper;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torbedor.utils.easypermissions.RationaleDialogFragmentCompat;

/**
 * 权限申请
 */
public abstract class BaseSupportPermissionsHelper<T> extends PermissionHelper<T> {
	
	public static final String TAG = "BSPermissionsHelper";

	public BaseSupportPermissionsHelper(@NonNull T host) {
		super(host);
	}

	/**
	 * Display a dialog explaining why the given permissions are relevant to the request.
	 * 显示一个对话框，解释为什么所给的权限是相关的请求。
	 */
	@Override
	public void showRequestPermissionRationale(
			@NonNull String rationale,
			@NonNull String positiveButton,
			@NonNull String negativeButton,
			@StyleRes int theme,
			int requestCode,
			@NonNull String... perms) {
		// The lookup and the show below use the same tag string. If they differed, the duplicate
		// check would never find the dialog that was shown.
		final FragmentManager fm = getSupportFragmentManager();
		// 当对话框已经被显示时，不再重复弹出同样的对话框。
		Fragment fragmentByTag = fm.findFragmentByTag("RationaleDialogFragmentCompat");
		// findFragmentByTag yields null when nothing is attached, and instanceof is false for
		// null, so the first call falls through and shows the dialog.
		if (fragmentByTag instanceof RationaleDialogFragmentCompat) {
			return;
		}
		RationaleDialogFragmentCompat
				.newInstance(rationale, positiveButton, negativeButton, theme, requestCode, perms)
				.showAllowingStateLoss(fm, "RationaleDialogFragmentCompat");
	}

	/**
	 * Supplies the manager used by both the duplicate check and the show. The check only works if
	 * the same manager is returned on each call.
	 */
	public abstract FragmentManager getSupportFragmentManager();

}
