/*
 * Sets the layout flags and a transparent status bar before super.onCreate, so the window is
 * configured before the content view and fragment are added. LAYOUT_STABLE keeps the reported
 * insets fixed as the system bars show and hide.
 */
package com.torbedor.ireadercartoon.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * The fragment container for full-screen pages ("is_full_screen"): the page draws under a
 * transparent status bar.
 */
public class ActivityContainerImmersion extends ActivityContainer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        super.onCreate(savedInstanceState);
    }
}
