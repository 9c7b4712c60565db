/*
 * Stand-in for the bookshelf plugin's tab page BookShelfFragment (its APK is not here), opened
 * through DyncEnterManager.getPluginFragment("page://main/com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment").
 * It lists the books and collections of DBAdapter. A long press starts editing, where a tap on a
 * book deletes it; back (through IBookShelfProvider.back) ends editing.
 */
package com.torbedor.ireadercartoon.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torbedor.utils.dao.BookItem;
import com.torbedor.utils.dao.CollectionItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.event.OnShelfItemDeleteListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubplugin.OpenedWith;
import stubplugin.TabPage;

public class BookShelfFragment extends TabPage {

    /** The shelf page on screen, for the bookshelf provider. */
    public static BookShelfFragment sCurrent;
    public static final List<OnShelfItemDeleteListener> sDeleteListeners = new ArrayList<>();

    public ListView mListView;
    public ArrayAdapter<String> mAdapter;
    public final ArrayList<BookItem> mBooks = new ArrayList<>();
    public boolean mEditing;

    @Override
    public String title() {
        return mEditing ? "BookShelfFragment (editing)" : "BookShelfFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        mTextView = OpenedWith.view(inflater.getContext(), title(), getArguments());
        root.addView(mTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView = new ListView(inflater.getContext());
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            setEditing(true);
            return true;
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            if (mEditing && position < mBooks.size()) {
                delete(mBooks.get(position));
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        sCurrent = this;
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
        mTextView.setText(OpenedWith.describe(title(), getArguments()));
    }

    /** Books first, then collections. */
    public void refresh() {
        mBooks.clear();
        mBooks.addAll(DBAdapter.getInstance().queryALLBook());
        ArrayList<String> rows = new ArrayList<>();
        for (BookItem book : mBooks) {
            rows.add(book.mName);
        }
        for (CollectionItem collection : DBAdapter.getInstance().queryALLCollection()) {
            rows.add(collection.collectionName);
        }
        mAdapter.clear();
        mAdapter.addAll(rows);
    }

    public void delete(BookItem book) {
        DBAdapter.getInstance().deleteBookByBookId(book.mBookID);
        for (OnShelfItemDeleteListener listener : new ArrayList<>(sDeleteListeners)) {
            listener.delete(Collections.singletonList(String.valueOf(book.mBookID)));
        }
        refresh();
    }
}
