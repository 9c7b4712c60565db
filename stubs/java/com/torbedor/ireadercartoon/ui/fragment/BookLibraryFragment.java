/*
 * Stand-in for the book store plugin's tab page BookLibraryFragment (its APK is not here), opened through
 * DyncEnterManager.getPluginFragment("page://main/com.torbedor.ireadercartoon.ui.fragment.BookLibraryFragment").
 */
package com.torbedor.ireadercartoon.ui.fragment;

import stubplugin.TabPage;

public class BookLibraryFragment extends TabPage {

    @Override
    public String title() {
        return "BookLibraryFragment";
    }
}
