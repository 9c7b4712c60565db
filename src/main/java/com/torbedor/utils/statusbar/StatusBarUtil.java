/*
 * Toggles only the light-status-bar bit of the decor view's system UI flags, leaving the other
 * flags as they were.
 */
package com.torbedor.utils.statusbar;

import android.app.Activity;
import android.view.View;

/**
 * Status bar text colour: dark icons and text (for a light status bar) or light ones.
 */
public class StatusBarUtil {

    public static void setStatusBarMode(Activity activity, boolean dark) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // When dark is true the bit is set, which asks for dark icons; false clears it. A null
        // activity or window does nothing.
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
