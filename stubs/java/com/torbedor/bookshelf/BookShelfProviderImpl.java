/*
 * Stand-in for the bookshelf plugin's IBookShelfProvider (its APK is not here), registered by the
 * stand-in route table TorbedorRouterMapping_pluginwebdiff_bookshelf_shortstory and reached through
 * Router ("/plugin/pluginwebdiff_bookshelf_shortstory/bookshelf"). It works on the shelf page on
 * screen and on DBAdapter.
 */
package com.torbedor.bookshelf;

import android.text.TextUtils;

import com.torbedor.base.router.IBookShelfProvider;
import com.torbedor.ireadercartoon.ui.fragment.BookShelfFragment;
import com.torbedor.utils.dao.CollectionItem;
import com.torbedor.utils.dao.DBAdapter;
import com.torbedor.utils.event.OnShelfItemDeleteListener;

public class BookShelfProviderImpl implements IBookShelfProvider {

    @Override
    public String test() {
        return PATH;
    }

    /**
     * Adds the collection, or updates it when the shelf already holds it.
     */
    @Override
    public boolean addToBookshelf(CollectionItem collectionItem) {
        if (collectionItem == null || TextUtils.isEmpty(collectionItem.collectionId)) {
            return false;
        }
        DBAdapter db = DBAdapter.getInstance();
        boolean added = db.queryCollection(collectionItem.collectionId) == null
                ? db.insertCollection(collectionItem) > 0
                : db.updateCollection(collectionItem) > 0;
        refresh();
        return added;
    }

    @Override
    public void addOnShelfDeleteListener(OnShelfItemDeleteListener listener) {
        BookShelfFragment.sDeleteListeners.add(listener);
    }

    /**
     * Takes the back press when the shelf is being edited: editing ends.
     */
    @Override
    public boolean back() {
        BookShelfFragment shelf = BookShelfFragment.sCurrent;
        if (shelf != null && shelf.mEditing) {
            shelf.setEditing(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        if (BookShelfFragment.sCurrent != null) {
            BookShelfFragment.sCurrent.refresh();
        }
    }
}
