/*
 * Unlike the library's layout, which adds the header and footer around its content and acts on
 * every setting, this one never adds mRefreshHeader or mRefreshFooter as child views, and each
 * setter only stores its value in a field, so nothing set here changes what is drawn.
 */
package com.torbedor.ui.smartrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.ui.smartrefresh.api.RefreshFooter;
import com.torbedor.ui.smartrefresh.api.RefreshHeader;
import com.torbedor.ui.smartrefresh.api.RefreshLayout;
import com.torbedor.ui.smartrefresh.listener.DefaultRefreshFooterCreator;
import com.torbedor.ui.smartrefresh.listener.DefaultRefreshHeaderCreator;
import com.torbedor.ui.smartrefresh.listener.DefaultRefreshInitializer;

/**
 * Stand-in for the renamed SmartRefreshLayout (the library is not available here). It keeps the
 * app-wide defaults set through the static setters; each new layout runs the initializer and
 * the header and footer creators on itself and keeps the settings and views they give. There is
 * no pull-to-refresh gesture: the layout shows its content as a FrameLayout.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    public static DefaultRefreshInitializer sRefreshInitializer;
    public static DefaultRefreshHeaderCreator sHeaderCreator;
    public static DefaultRefreshFooterCreator sFooterCreator;

    public boolean mEnableAutoLoadMore;
    public boolean mEnableOverScrollDrag;
    public boolean mEnableOverScrollBounce;
    public boolean mEnableLoadMoreWhenContentNotFull;
    public boolean mEnableScrollContentWhenRefreshed;
    public boolean mEnableHeaderTranslationContent;
    public int[] mPrimaryColorIds;
    public float mFooterMaxDragRate;
    public float mFooterHeight;
    public RefreshHeader mRefreshHeader;
    public RefreshFooter mRefreshFooter;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (sRefreshInitializer != null) {
            sRefreshInitializer.initialize(context, this);
        }
        if (sHeaderCreator != null) {
            mRefreshHeader = sHeaderCreator.createRefreshHeader(context, this);
        }
        if (sFooterCreator != null) {
            mRefreshFooter = sFooterCreator.createRefreshFooter(context, this);
        }
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sRefreshInitializer = initializer;
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableScrollContentWhenRefreshed(boolean enabled) {
        mEnableScrollContentWhenRefreshed = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableHeaderTranslationContent(boolean enabled) {
        mEnableHeaderTranslationContent = enabled;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        mPrimaryColorIds = primaryColorId;
        return this;
    }

    @Override
    public RefreshLayout setFooterMaxDragRate(float rate) {
        mFooterMaxDragRate = rate;
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float dp) {
        mFooterHeight = dp;
        return this;
    }
}
