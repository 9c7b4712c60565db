/*
 * Puts a switchable overlay over a content view it does not own. inject attaches one instance and
 * returns it. showLoading and showRetry each inflate their layout once, add it as a child and make
 * it the only visible child. Because the retry click reads the listener field when it happens, the
 * listener can be set before or after showRetry.
 */
package com.torbedor.ui.stateview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torbedor.ui.R;

/**
 * Covers a content view with a loading or a retry view. inject puts it over the view (beside it
 * in a FrameLayout or RelativeLayout parent, else in a FrameLayout that takes the view's place);
 * showContent hides it again. Tapping the retry view calls the retry listener.
 */
public class StateView extends FrameLayout {

    /**
     * setLoadingResource can replace this default layout before or after the first showLoading.
     */
    public int mLoadingResource = R.layout.stateview_loading_ui;
    public View mLoadingView;
    public View mRetryView;
    public onRetryClickListener mRetryClickListener;

    public StateView(Context context) {
        super(context);
        // Clickable, so taps on the overlay do not reach the covered content beneath it.
        setClickable(true);
        // Hidden until a show method runs.
        setVisibility(GONE);
    }

    public static StateView inject(View view) {
        StateView stateView = new StateView(view.getContext());
        ViewParent parent = view.getParent();
        if (parent instanceof FrameLayout || parent instanceof RelativeLayout) {
            // Placed right above the view and with its layout params, so it covers the view's
            // area and views added after it (such as a progress bar) stay on top.
            ViewGroup group = (ViewGroup) parent;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The copy constructor is chosen to match the parent's type, so the overlay gets its
            // own params with the same size and rules as the content view. The casts assume the
            // view's params already have that parent's type.
            ViewGroup.LayoutParams copy = parent instanceof RelativeLayout
                    ? new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp)
                    : new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
            group.addView(stateView, group.indexOfChild(view) + 1, copy);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(view);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            group.removeViewAt(index);
            FrameLayout wrapper = new FrameLayout(view.getContext());
            wrapper.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            wrapper.addView(stateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The wrapper takes the view's old index and params, so the surrounding layout is
            // unchanged.
            group.addView(wrapper, index, lp);
        } else if (view instanceof ViewGroup) {
            ((ViewGroup) view).addView(stateView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            throw new IllegalStateException("StateView needs a view with a parent ViewGroup");
        }
        return stateView;
    }

    public void setOnRetryClickListener(onRetryClickListener listener) {
        mRetryClickListener = listener;
    }

    public void setLoadingResource(int loadingResource) {
        // Switching to a different layout drops the inflated view, so the next showLoading
        // inflates the new one. Setting the same resource keeps it.
        if (loadingResource != mLoadingResource && mLoadingView != null) {
            removeView(mLoadingView);
            mLoadingView = null;
        }
        mLoadingResource = loadingResource;
    }

    public void showLoading() {
        if (mLoadingView == null) {
            // Inflating against this with attach false gives the view params from its XML, which
            // addView then uses.
            mLoadingView = LayoutInflater.from(getContext()).inflate(mLoadingResource, this, false);
            addView(mLoadingView);
        }
        show(mLoadingView);
    }

    public void showRetry() {
        if (mRetryView == null) {
            mRetryView = LayoutInflater.from(getContext()).inflate(R.layout.stateview_retry_ui, this, false);
            mRetryView.setOnClickListener(v -> {
                if (mRetryClickListener != null) {
                    mRetryClickListener.OnRetryClick();
                }
            });
            addView(mRetryView);
        }
        show(mRetryView);
    }

    public void showContent() {
        // Child visibility is left as it is; the next show call sets it again.
        setVisibility(GONE);
    }

    private void show(View state) {
        // Every other child is hidden, so only one state view shows even when both have been
        // inflated.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == state ? VISIBLE : GONE);
        }
        setVisibility(VISIBLE);
    }

    public interface onRetryClickListener {
        void OnRetryClick();
    }
}
