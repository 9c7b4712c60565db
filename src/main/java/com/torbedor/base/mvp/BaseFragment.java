/*
 * Forwards create, resume and destroy to the presenter after the fragment's own handling of each.
 * A presenter must be set with setPresenter before onCreate to receive the create call. With no
 * presenter set, the fragment behaves as a plain FragmentBase.
 */
package com.torbedor.base.mvp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.base.FragmentBase;
import com.torbedor.base.mvp.presenter.FragmentPresenter;

/**
 * A FragmentBase with a presenter, which receives the fragment's create, resume and
 * destroy. getHandler posts to the main thread.
 */
public class BaseFragment<P extends FragmentPresenter> extends FragmentBase {

    public P mPresenter;
    /**
     * Made when the fragment is built, one per fragment, and bound to the main looper.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // The presenter's onDestroy clears its view, so isViewAttached returns false
            // afterwards.
            mPresenter.onDestroy();
        }
    }
}
