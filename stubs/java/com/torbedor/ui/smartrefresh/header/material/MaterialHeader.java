package com.torbedor.ui.smartrefresh.header.material;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.torbedor.ui.smartrefresh.api.RefreshHeader;

/**
 * Stand-in for the renamed SmartRefreshLayout library's MaterialHeader (the library is not
 * available here): a round spinner as the refresh header.
 */
public class MaterialHeader extends ProgressBar implements RefreshHeader {

    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }
}
