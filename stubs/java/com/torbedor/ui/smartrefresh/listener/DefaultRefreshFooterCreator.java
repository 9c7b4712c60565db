package com.torbedor.ui.smartrefresh.listener;

import android.content.Context;

import com.torbedor.ui.smartrefresh.api.RefreshFooter;
import com.torbedor.ui.smartrefresh.api.RefreshLayout;

/**
 * Stand-in for the renamed SmartRefreshLayout library's DefaultRefreshFooterCreator (the library
 * is not available here): makes the footer of every new refresh layout.
 */
public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
