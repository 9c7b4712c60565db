package androidx.viewpager2.adapter;

import android.util.LongSparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for androidx.viewpager2.adapter.FragmentStateAdapter (the AAR is not served here).
 * Gives each page of a ViewPager2 the fragment from createFragment(position), added to the page's
 * container through the (framework-backed) FragmentManager. As in AndroidX, only the fragment of
 * the current page may be resumed; the others stay started.
 */
public abstract class FragmentStateAdapter extends RecyclerView.Adapter<FragmentViewHolder> {
    private final FragmentManager mFragmentManager;
    private final LongSparseArray<Fragment> mFragments = new LongSparseArray<>();
    private long mPrimaryItemId = RecyclerView.NO_ID;

    public FragmentStateAdapter(FragmentActivity fragmentActivity) {
        mFragmentManager = fragmentActivity.getSupportFragmentManager();
    }

    public abstract Fragment createFragment(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return FragmentViewHolder.create(parent);
    }

    @Override
    public final void onBindViewHolder(FragmentViewHolder holder, int position) {
        long itemId = getItemId(position);
        Fragment fragment = mFragments.get(itemId);
        if (fragment == null) {
            fragment = createFragment(position);
            // Fragments are created once per item id and never removed or state-saved here, unlike
            // the library adapter, which removes the fragments of recycled pages and saves their
            // state.
            mFragments.put(itemId, fragment);
        }
        if (!fragment.isAdded()) {
            mFragmentManager.beginTransaction()
                    .setMaxLifecycle(fragment, itemId == mPrimaryItemId)
                    .add(holder.getContainer().getId(), fragment, "f" + itemId)
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * Called by the ViewPager2 stand-in when the current page changes: the fragment that was
     * resumed is paused first, then the new page's fragment is resumed.
     */
    public void setPrimaryItem(int position) {
        mPrimaryItemId = getItemId(position);
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.keyAt(i) != mPrimaryItemId) {
                mFragmentManager.beginTransaction().setMaxLifecycle(mFragments.valueAt(i), false);
            }
        }
        Fragment primary = mFragments.get(mPrimaryItemId);
        if (primary != null) {
            mFragmentManager.beginTransaction().setMaxLifecycle(primary, true);
        }
    }
}
