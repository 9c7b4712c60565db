/*
 * Declares only getView; the library's footer interface also declares the drag, release and
 * no-more-data callbacks.
 */
package com.torbedor.ui.smartrefresh.api;

import android.view.View;

/**
 * Stand-in for the renamed SmartRefreshLayout library's RefreshFooter (the library is not
 * available here): the view shown below the content while loading more.
 */
public interface RefreshFooter {
    View getView();
}
