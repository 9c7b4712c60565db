package com.torbedor.ui.smartrefresh.listener;

import android.content.Context;

import com.torbedor.ui.smartrefresh.api.RefreshHeader;
import com.torbedor.ui.smartrefresh.api.RefreshLayout;

/**
 * Stand-in for the renamed SmartRefreshLayout library's DefaultRefreshHeaderCreator (the library
 * is not available here): makes the header of every new refresh layout.
 */
public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
