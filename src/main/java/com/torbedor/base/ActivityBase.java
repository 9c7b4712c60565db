/*
 * Gives a screen one StateView with content, loading and retry states. Until initStateView runs,
 * mStateView is null and the show helpers return without doing anything. Calling initStateView
 * again replaces the field with a newly injected StateView.
 */
package com.torbedor.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.torbedor.network.NetWorkUtil;
import com.torbedor.ui.stateview.StateView;
import com.torbedor.utils.ContextUtils;

/**
 * Base activity of the app's screens, with the same retry-aware state view helpers as
 * FragmentBase.
 */
public class ActivityBase extends FragmentActivity {

    public StateView mStateView;

    /**
     * A custom loading resource is set and loading is shown right after injecting. Subclasses
     * override stateViewOnRetryClick to reload.
     */
    public void initStateView(View view, int res) {
        mStateView = StateView.inject(view);
        mStateView.setOnRetryClickListener(new StateView.onRetryClickListener() {

            @Override
            public void OnRetryClick() {
                // A retry reaches stateViewOnRetryClick only when the network is up. Otherwise the
                // retry state is shown again.
                if (NetWorkUtil.isNetworkAvailable(ContextUtils.getContext())) {
                    stateViewOnRetryClick();
                } else {
                    showStateViewRetry();
                }
            }
        });
        // Set before showLoading, so the first loading state shown already uses res.
        mStateView.setLoadingResource(res);
        mStateView.showLoading();
    }

    /**
     * Empty hook, called on retry when the network is available.
     */
    public void stateViewOnRetryClick() {
    }

    public void showStateViewContent() {
        if (mStateView != null) {
            mStateView.showContent();
        }
    }

    public void showStateViewLoading() {
        if (mStateView != null) {
            mStateView.showLoading();
        }
    }

    /**
     * Also reached from the retry listener when the network is down, which keeps the retry state
     * on screen.
     */
    public void showStateViewRetry() {
        if (mStateView != null) {
            mStateView.showRetry();
        }
    }
}
