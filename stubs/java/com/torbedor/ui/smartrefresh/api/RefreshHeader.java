/*
 * Declares only getView; the library's header interface also declares the drag, release and finish
 * callbacks.
 */
package com.torbedor.ui.smartrefresh.api;

import android.view.View;

/**
 * Stand-in for the renamed SmartRefreshLayout library's RefreshHeader (the library is not
 * available here): the view shown above the content while refreshing.
 */
public interface RefreshHeader {
    View getView();
}
