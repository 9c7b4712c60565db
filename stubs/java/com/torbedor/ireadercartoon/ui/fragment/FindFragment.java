/*
 * Stand-in for the find plugin's tab page FindFragment (its APK is not here), opened through
 * DyncEnterManager.getPluginFragment("page://main/com.torbedor.ireadercartoon.ui.fragment.FindFragment").
 */
package com.torbedor.ireadercartoon.ui.fragment;

import stubplugin.TabPage;

public class FindFragment extends TabPage {

    @Override
    public String title() {
        return "FindFragment";
    }
}
