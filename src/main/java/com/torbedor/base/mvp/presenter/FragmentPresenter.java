/*
 * Holds its view from construction until onDestroy. Code that may run after destroy should check
 * isViewAttached, since getView then returns null.
 */
package com.torbedor.base.mvp.presenter;

import android.os.Bundle;

import com.torbedor.base.mvp.BaseFragment;

/**
 * Presenter of one BaseFragment. The fragment hands its lifecycle on to it; after onDestroy the
 * view is detached (mView is null).
 */
public class FragmentPresenter<V extends BaseFragment> {

    public V mView;

    public FragmentPresenter(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    /**
     * Empty hooks; a subclass overrides only the ones it needs.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onDestroy() {
        mView = null;
    }
}
