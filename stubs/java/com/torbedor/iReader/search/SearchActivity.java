/*
 * Stand-in for the search plugin's page SearchActivity (its APK is not here), opened through
 * DyncEnterManager ("plugin://pluginwebdiff_search_shortstory", the plugin's main class) or by name
 * (ShortStoryLauncher.openSearchActivity). It shows what it was opened with.
 */
package com.torbedor.iReader.search;

import android.app.Activity;
import android.os.Bundle;

import stubplugin.OpenedWith;

public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OpenedWith.view(this, "SearchActivity", getIntent().getExtras()));
    }
}
