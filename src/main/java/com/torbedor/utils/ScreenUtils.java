/*
 * Reads pixel sizes from the context's display metrics and from the framework's status bar
 * dimension; a null context throws.
 */
package com.torbedor.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen and status bar sizes in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The framework's status_bar_height, or 24dp when it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        // Rounds 24dp to pixels: at density 2.625 this is 63 + 0.5, cast down to 63.
        return (int) (24 * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
