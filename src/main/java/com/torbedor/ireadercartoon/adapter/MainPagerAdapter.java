/*
 * Fragments are stored by position in a SparseArray. getItemCount is the number of stored entries,
 * and createFragment hands out the stored instance. Positions therefore have to be added as 0 to
 * n-1 without gaps before ViewPager2 asks for them.
 */
package com.torbedor.ireadercartoon.adapter;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * 首页 ViewPager2 的适配器：MainActivity 先按位置放入各 tab 的 fragment，再交给 ViewPager2。
 */
public class MainPagerAdapter extends FragmentStateAdapter {

    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public MainPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    public void addFragment(int position, Fragment fragment) {
        // Adding at a position that is already taken replaces its fragment and leaves the count
        // unchanged.
        fragments.put(position, fragment);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
