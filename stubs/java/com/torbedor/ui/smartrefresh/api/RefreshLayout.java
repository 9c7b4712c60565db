/*
 * Declares only these setters; the library's interface also has refresh and load-more calls such
 * as autoRefresh and finishRefresh.
 */
package com.torbedor.ui.smartrefresh.api;

/**
 * Stand-in for the renamed SmartRefreshLayout library's RefreshLayout (the library is not
 * available here): the settings the app's default initializer applies to a refresh layout.
 */
public interface RefreshLayout {
    RefreshLayout setEnableAutoLoadMore(boolean enabled);

    RefreshLayout setEnableOverScrollDrag(boolean enabled);

    RefreshLayout setEnableOverScrollBounce(boolean enabled);

    RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled);

    RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled);

    RefreshLayout setEnableHeaderTranslationContent(boolean enabled);

    RefreshLayout setPrimaryColorsId(int... primaryColorId);

    RefreshLayout setFooterMaxDragRate(float rate);

    RefreshLayout setFooterHeight(float dp);
}
