/*
 * Stand-in base of the four tab pages that the tab plugins (find, bookshelf, book store, mine) hold
 * and MainActivity asks for by page url; the plugin APKs are not here. A tab page shows its name,
 * what it was opened with, and whether it is shown.
 */
package stubplugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.base.FragmentBase;
import com.torbedor.base.OnLifeChangeListener;

public abstract class TabPage extends FragmentBase implements OnLifeChangeListener {

    public TextView mTextView;
    public boolean mShown;
    public int mTabClicks;

    public abstract String title();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTextView = OpenedWith.view(inflater.getContext(), title(), getArguments());
        return mTextView;
    }

    @Override
    public void onShow(Bundle bundle) {
        mShown = true;
    }

    @Override
    public void onHide(Bundle bundle) {
        mShown = false;
    }

    @Override
    public void onTabClick(boolean isRefresh, Bundle bundle) {
        mTabClicks++;
        if (mTextView != null) {
            mTextView.setText(OpenedWith.describe(title(), getArguments()) + "\ntab clicks = " + mTabClicks);
        }
    }
}
