package com.torbedor.ui.smartrefresh.footer.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torbedor.ui.smartrefresh.api.RefreshFooter;

/**
 * Stand-in for the renamed SmartRefreshLayout library's CommonRefreshFooter (the library is not
 * available here): a "loading" line as the load-more footer.
 */
public class CommonRefreshFooter extends TextView implements RefreshFooter {

    public CommonRefreshFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("正在加载…");
    }

    @Override
    public View getView() {
        return this;
    }
}
