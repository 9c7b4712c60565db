/*
 * Base fragment that adds a StateView for loading, content and retry states, a shared loading
 * dialog, and forwarding of resume and pause to an optional OnFragmentLifeListener. initStateView
 * must run first, because each show method quietly returns while mStateView is null. A retry tap
 * re-checks the network. With a connection it calls the stateViewOnRetryClick hook for subclasses,
 * and without one it shows the retry view again.
 */
package com.torbedor.base;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torbedor.base.listener.OnFragmentLifeListener;
import com.torbedor.network.NetWorkUtil;
import com.torbedor.ui.loading.LoadingDialog;
import com.torbedor.ui.stateview.StateView;
import com.torbedor.utils.ContextUtils;

public class FragmentBase extends Fragment {

    public OnFragmentLifeListener onFragmentLifeListener;

    public StateView mStateView;
    /**
     * Static, so one dialog is shared by every instance. hideLoading clears it, so the next
     * showLoading builds a new dialog on the activity current at that time.
     */
    public static LoadingDialog loadingDialog;

    public void initStateView(View view) {
        mStateView = StateView.inject(view);
        mStateView.setOnRetryClickListener(new StateView.onRetryClickListener() {

            @Override
            public void OnRetryClick() {
                if (NetWorkUtil.isNetworkAvailable(ContextUtils.getContext())) {
                    stateViewOnRetryClick();
                }else {
                    showStateViewRetry();
                }
            }
        });
        mStateView.showLoading();
    }

    /**
     * Empty hook that subclasses override to reload when retry is tapped while the network is
     * available.
     */
    public void stateViewOnRetryClick() {
    }

    /**
     * Same as the one-argument form, but sets the loading resource before the loading state is
     * shown.
     */
    public void initStateView(View view, int res) {
        mStateView = StateView.inject(view);
        mStateView.setOnRetryClickListener(new StateView.onRetryClickListener() {

            @Override
            public void OnRetryClick() {
                if (NetWorkUtil.isNetworkAvailable(ContextUtils.getContext())) {
                    stateViewOnRetryClick();
                }else {
                    showStateViewRetry();
                }
            }
        });
        mStateView.setLoadingResource(res);
        mStateView.showLoading();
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

    public void showStateViewRetry() {
        if (mStateView != null) {
            mStateView.showRetry();
        }
    }

    public void setOnFragmentLifeListener(OnFragmentLifeListener onFragmentLifeListener){
        this.onFragmentLifeListener = onFragmentLifeListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener hears about the resume only after the framework's own onResume has run.
        if(onFragmentLifeListener != null){
            onFragmentLifeListener.onResume(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(onFragmentLifeListener != null){
            onFragmentLifeListener.onPause(this);
        }
    }

    public void showLoading() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The dialog work is moved onto the UI thread, so callers may be on any thread.
        activity.runOnUiThread(() -> {
            // Nothing is built or shown on a finishing activity, so no dialog is kept for a dead one.
            if (loadingDialog == null && !activity.isFinishing()) {
                loadingDialog = new LoadingDialog(activity);
            }
            if (!activity.isFinishing()) {
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Does nothing when no dialog exists or it is already hidden, so repeated calls only
            // dismiss once.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

}
