/*
 * Stand-in for the book detail plugin's page BookDetailFragment (its APK is not here), opened
 * through DyncEnterManager ("plugin://pluginwebdiff_bookdetail_shortstory...", the plugin's main
 * class) or Router ("/plugin/pluginwebdiff_bookdetail_shortstory/details"), in the fragment
 * container. It shows what it was opened with.
 */
package com.torbedor.iReader.bookDetail.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import stubplugin.OpenedWith;

public class BookDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return OpenedWith.view(inflater.getContext(), "BookDetailFragment", getArguments());
    }
}
