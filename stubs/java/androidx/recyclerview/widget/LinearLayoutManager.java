package androidx.recyclerview.widget;

import android.content.Context;

/**
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager (the AAR is not served here).
 * The RecyclerView stand-in lays its items out as a vertical list; this marks it as managed.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Empty body: unlike the library class, no orientation or layout state is kept.
     */
    public LinearLayoutManager(Context context) {
    }
}
