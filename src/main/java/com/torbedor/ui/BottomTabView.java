/*
 * A four-tab bottom bar that inflates its own layout and keeps the tabs' image and text views in
 * two parallel lists, where position 0 to 3 is the tab index. A click on a tab container sets
 * currentTab, passes it to highlightTab, and then calls the matching method of
 * OnBottomTabClickListener. highlightTab first dims every tab, then colours the chosen text and
 * marks its image selected, so at most one tab is lit. changeTheme replays the highlight for
 * currentTab. The listener must be set before the first click, because onClick calls it without a
 * null check.
 */
package com.torbedor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class BottomTabView extends FrameLayout implements View.OnClickListener {

    public Context context;

    public List<TextView>  tabTextList;
    public List<ImageView> tabImgList;
    /**
     * Index of the last clicked tab, 0 to 3. It starts at 0 and is reused by changeTheme.
     */
    public  int             currentTab;
    /**
     * Text colours read once at the end of initView; dimmed tabs use the first and the highlighted
     * tab uses the second.
     */
    public int day_text_unselected;
    public int day_text_selected;

    public BottomTabView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Delegates to the three-argument constructor with defStyleAttr 0, so both paths end in
     * initView.
     */
    public BottomTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // With attachToRoot true, the layout's children are added to this FrameLayout and the
        // returned view is this view itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.v_bottom_tab, this, true);

        LinearLayout tab_container_0 = inflate.findViewById(R.id.tab_find_container);
        ImageView    tab_iv_0        = inflate.findViewById(R.id.tab_find_iv);
        TextView     tab_tv_0        = inflate.findViewById(R.id.tab_find_tv);
        tab_container_0.setOnClickListener(this);

        LinearLayout tab_container_1 = inflate.findViewById(R.id.tab_home_container);
        ImageView    tab_iv_1        = inflate.findViewById(R.id.tab_home_iv);
        TextView     tab_tv_1        = inflate.findViewById(R.id.tab_home_tv);
        tab_container_1.setOnClickListener(this);

        LinearLayout tab_container_2 = inflate.findViewById(R.id.tab_focus_container);
        ImageView    tab_iv_2        = inflate.findViewById(R.id.tab_focus_iv);
        TextView     tab_tv_2        = inflate.findViewById(R.id.tab_focus_tv);
        tab_container_2.setOnClickListener(this);

        LinearLayout tab_container_3 = inflate.findViewById(R.id.tab_mine_container);
        ImageView    tab_iv_3        = inflate.findViewById(R.id.tab_mine_iv);
        TextView     tab_tv_3        = inflate.findViewById(R.id.tab_mine_tv);
        tab_container_3.setOnClickListener(this);

        // The insertion order fixes each tab's index: find 0, home 1, focus 2, mine 3. It must
        // match the currentTab values in onClick and the order of tabTextList.
        tabImgList = new ArrayList<>();
        tabImgList.add(tab_iv_0);
        tabImgList.add(tab_iv_1);
        tabImgList.add(tab_iv_2);
        tabImgList.add(tab_iv_3);

        tabTextList = new ArrayList<>();
        tabTextList.add(tab_tv_0);
        tabTextList.add(tab_tv_1);
        tabTextList.add(tab_tv_2);
        tabTextList.add(tab_tv_3);

        day_text_unselected = getResources().getColor(R.color.color_4D000000);
        day_text_selected = getResources().getColor(R.color.color_FF6D00);
    }

    //将所有tab重置为未选中状态
    private void darkAll() {
        // Only tabImgList is checked, yet tabTextList is read with the same index, so both lists
        // must stay the same length.
        if (tabImgList == null || tabImgList.size() < 1) {
            return;
        }
        for (int i = 0; i < tabImgList.size(); i++) {
            tabTextList.get(i).setTextColor(day_text_unselected);
            tabImgList.get(i).setSelected(false);
        }
    }

    //高亮使用
    public void highlightTab(int index) {
        // Every tab is dimmed before the bounds check. An index of 4 or more therefore leaves all
        // four tabs unselected.
        darkAll();
        if (tabTextList == null || tabTextList.size() <= index || tabTextList.get(index) == null) {
            return;
        }
        tabTextList.get(index).setTextColor(day_text_selected);
        // Marks the image as selected; how it looks then depends on the drawable's selected state.
        tabImgList.get(index).setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked container id to a tab index and listener method. Home calls
        // onBookShelfTabClick and focus calls onBookLibraryTabClick.
        int currentClick = v.getId();
        if (currentClick == R.id.tab_find_container) {
            currentTab = 0;
            highlightTab(currentTab);
            onBottomTabClickListener.onFindTabClick();
        } else if (currentClick == R.id.tab_home_container) {
            currentTab = 1;
            highlightTab(currentTab);
            onBottomTabClickListener.onBookShelfTabClick();
        } else if (currentClick == R.id.tab_focus_container) {
            currentTab = 2;
            highlightTab(currentTab);
            onBottomTabClickListener.onBookLibraryTabClick();
        } else if (currentClick == R.id.tab_mine_container) {
            currentTab = 3;
            highlightTab(currentTab);
            onBottomTabClickListener.onMineTabClick();
        }
    }

    /**
     * Re-applies the stored tab's highlight; the two colours are not re-read here.
     */
    public void changeTheme() {
        highlightTab(currentTab);
    }

    /**
     * Returns the live list, so changes by callers affect this view's tabs.
     */
    public List<ImageView> getTabImgList() {
        return tabImgList;
    }

    public OnBottomTabClickListener onBottomTabClickListener;

    public void setOnBottomTabClickListener(OnBottomTabClickListener onBottomTabClickListener) {
        this.onBottomTabClickListener = onBottomTabClickListener;
    }

    public interface OnBottomTabClickListener {
        void onFindTabClick();

        void onBookShelfTabClick();

        void onBookLibraryTabClick();

        void onMineTabClick();
    }
}
