/*
 * Placeholder page built in code: a FrameLayout with a centered red message saying the intended
 * page did not load. onShow and onHide only log, and onTabClick does nothing.
 */
package com.torbedor.ireadercartoon.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torbedor.base.FragmentBase;
import com.torbedor.base.OnLifeChangeListener;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;

/**
 * 空白页面 =.=
 */
public class BlankFragment extends FragmentBase implements OnLifeChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        // The views are built on the application context instead of inflating a layout, so
        // inflater and container go unused.
        FrameLayout frameLayout = new FrameLayout(ContextUtils.getContext());
        TextView textView = new TextView(ContextUtils.getContext());
        textView.setText("加载出了这个页面，你的页面没加载出来，\r\n说明有问题！！！");
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#FF0000"));
        // WRAP_CONTENT with center gravity puts the message in the middle of the frame.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(textView, layoutParams);
        return frameLayout;
    }

    @Override
    public void onHide(Bundle args) {
        // Logging the instance tells apart several BlankFragment instances in the log.
        LOG.E("MARLOW", "BlankFragment # onHide() ------" + this);
    }

    @Override
    public void onShow(Bundle args) {
        LOG.E("MARLOW", "BlankFragment # onShow() ------" + this);
    }

    @Override
    public void onTabClick(boolean selected, Bundle args) {

    }
}
