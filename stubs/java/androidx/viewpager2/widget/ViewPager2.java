package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Stand-in for androidx.viewpager2.widget.ViewPager2 (the AAR is not served here).
 * Shows one page of its adapter at a time: the pages within the offscreen limit of the current
 * one are created and bound (and kept), the current page is visible and the others are gone.
 * Pages change through setCurrentItem (no swipe gestures; the app turns user input off anyway).
 * With a FragmentStateAdapter only the current page's fragment is resumed.
 */
public final class ViewPager2 extends FrameLayout {
    public static final int OFFSCREEN_PAGE_LIMIT_DEFAULT = -1;

    private RecyclerView.Adapter mAdapter;
    private final SparseArray<RecyclerView.ViewHolder> mPages = new SparseArray<>();
    private int mCurrentItem;
    private int mOffscreenPageLimit = OFFSCREEN_PAGE_LIMIT_DEFAULT;
    private boolean mUserInputEnabled = true;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    public ViewPager2(Context context) {
        super(context);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        removeAllViews();
        mPages.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        populate();
    }

    /**
     * smoothScroll is ignored: the page switches at once, with no animation.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        if (count <= 0) {
            // Kept until an adapter with items arrives, as ViewPager2 does.
            mCurrentItem = Math.max(item, 0);
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        if (item == mCurrentItem && mPages.get(item) != null) {
            return;
        }
        mCurrentItem = item;
        populate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        if (limit < 1 && limit != OFFSCREEN_PAGE_LIMIT_DEFAULT) {
            throw new IllegalArgumentException("Offscreen page limit must be OFFSCREEN_PAGE_LIMIT_DEFAULT or a number > 0");
        }
        mOffscreenPageLimit = limit;
        populate();
    }

    public void setUserInputEnabled(boolean enabled) {
        // The flag is only stored and nothing reads it; in the library it stops swipe gestures.
        mUserInputEnabled = enabled;
    }

    @SuppressWarnings("unchecked")
    private void populate() {
        int count = mAdapter == null ? 0 : mAdapter.getItemCount();
        if (count <= 0) {
            return;
        }
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
        for (int i = mPages.size() - 1; i >= 0; i--) {
            if (mPages.keyAt(i) >= count) {
                removeView(mPages.valueAt(i).itemView);
                mPages.removeAt(i);
            }
        }
        if (mAdapter instanceof FragmentStateAdapter) {
            ((FragmentStateAdapter) mAdapter).setPrimaryItem(mCurrentItem);
        }
        // OFFSCREEN_PAGE_LIMIT_DEFAULT becomes 0 here, so only the current page is created at
        // first; the library instead leaves page caching to its RecyclerView.
        int limit = Math.max(mOffscreenPageLimit, 0);
        int from = Math.max(0, mCurrentItem - limit);
        int to = Math.min(count - 1, mCurrentItem + limit);
        for (int i = from; i <= to; i++) {
            RecyclerView.ViewHolder page = mPages.get(i);
            if (page == null) {
                page = mAdapter.onCreateViewHolder(this, mAdapter.getItemViewType(i));
                mPages.put(i, page);
                addView(page.itemView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            page.itemView.setVisibility(i == mCurrentItem ? View.VISIBLE : View.GONE);
            // Each page in range is bound again on every call, even when it was already bound.
            mAdapter.onBindViewHolder(page, i);
        }
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).itemView.setVisibility(mPages.keyAt(i) == mCurrentItem ? View.VISIBLE : View.GONE);
        }
    }
}
