/*
 * This Builder has no setters; create() gives a bare dialog with only the theme.
 */
package androidx.appcompat.app;

import android.content.Context;

/**
 * Stand-in for androidx.appcompat.app.AlertDialog (the AAR is not served here).
 * The framework's android.app.AlertDialog does the work; the Builder creates one with the
 * given theme.
 */
public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public AlertDialog create() {
            return new AlertDialog(mContext, mTheme);
        }
    }
}
