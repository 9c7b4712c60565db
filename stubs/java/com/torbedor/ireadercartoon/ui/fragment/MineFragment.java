/*
 * Stand-in for the mine plugin's tab page MineFragment (its APK is not here), opened through
 * DyncEnterManager.getPluginFragment("page://main/com.torbedor.ireadercartoon.ui.fragment.MineFragment").
 */
package com.torbedor.ireadercartoon.ui.fragment;

import stubplugin.TabPage;

public class MineFragment extends TabPage {

    @Override
    public String title() {
        return "MineFragment";
    }
}
