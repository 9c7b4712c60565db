/*
 * Checks the vertical offset in every onScrollChanged and reports reaching either end to the
 * single listener set through setScanScrollChangedListener. Only the first child is measured,
 * since that is the content a ScrollView scrolls.
 */
package com.torbedor.ui.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener when a scroll reaches the top or the bottom.
 */
public class SmartScrollView extends ScrollView {

    public ISmartScrollChangedListener scrollChangedListener;

    public SmartScrollView(Context context) {
        super(context);
    }

    public SmartScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScanScrollChangedListener(ISmartScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Changes that leave the vertical offset the same, and any change with no listener set,
        // are ignored.
        if (scrollChangedListener == null || t == oldt) {
            return;
        }
        View child = getChildAt(0);
        // An offset of 0 or below counts as the top and is checked first, so the bottom test only
        // runs once the view is scrolled away from the top.
        if (t <= 0) {
            scrollChangedListener.onScrolledToTop();
        } else if (child != null && t + getHeight() - getPaddingTop() - getPaddingBottom() >= child.getMeasuredHeight()) {
            scrollChangedListener.onScrolledToBottom();
        }
    }

    public interface ISmartScrollChangedListener {
        void onScrolledToBottom();

        void onScrolledToTop();
    }
}
