/*
 * Finds the running MainActivity through ActivityStack and forwards the tab switch to it. When no
 * MainActivity is alive, changeTab does nothing. test() returns PATH, which is inherited from
 * IMainProvider.
 */
package com.torbedor.ireadercartoon;

import android.os.Bundle;

import com.torbedor.base.router.IMainProvider;
import com.torbedor.utils.ActivityStack;

/**
 * The main module's service for plugins and DeliveryManager (route /main/main/MainProviderImpl):
 * switches the running MainActivity's tab, also while other pages are on top of it.
 */
public class MainProviderImpl implements IMainProvider {

    @Override
    public String test() {
        return PATH;
    }

    @Override
    public void changeTab(int index, Bundle args) {
        MainActivity mainActivity = ActivityStack.getInstance().findActivity(MainActivity.class);
        if (mainActivity != null) {
            mainActivity.switchToTab(index, args);
        }
    }
}
