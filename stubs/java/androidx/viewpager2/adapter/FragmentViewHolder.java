package androidx.viewpager2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for androidx.viewpager2.adapter.FragmentViewHolder (the AAR is not served here):
 * one page of a ViewPager2, an empty container with its own view id that a page's fragment is
 * added to.
 */
public final class FragmentViewHolder extends RecyclerView.ViewHolder {

    private FragmentViewHolder(FrameLayout container) {
        super(container);
    }

    static FragmentViewHolder create(ViewGroup parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setId(View.generateViewId());
        container.setSaveEnabled(false);
        return new FragmentViewHolder(container);
    }

    public FrameLayout getContainer() {
        return (FrameLayout) itemView;
    }
}
