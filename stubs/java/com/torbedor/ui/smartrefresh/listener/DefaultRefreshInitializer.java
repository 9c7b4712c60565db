package com.torbedor.ui.smartrefresh.listener;

import android.content.Context;

import com.torbedor.ui.smartrefresh.api.RefreshLayout;

/**
 * Stand-in for the renamed SmartRefreshLayout library's DefaultRefreshInitializer (the library
 * is not available here): applies default settings to every new refresh layout.
 */
public interface DefaultRefreshInitializer {
    void initialize(Context context, RefreshLayout layout);
}
