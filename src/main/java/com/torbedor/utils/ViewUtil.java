/*
 * Sets a view's visibility only when it differs from the current value, and does nothing for a
 * null view.
 */
package com.torbedor.utils;

import android.view.View;

/**
 * Null-safe visibility changes.
 */
public class ViewUtil {

    public static void showView(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        // INVISIBLE keeps the view's layout space, while goneView's GONE gives it up.
        if (view != null && view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void goneView(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }
}
