/*
 * Provider contract for a bookshelf, with its route string in PATH. Callers can add a
 * CollectionItem and learn if that worked, register listeners for shelf deletions, and request
 * back handling or a refresh.
 */
package com.torbedor.base.router;

import com.torbedor.router.api.IProvider;
import com.torbedor.utils.dao.CollectionItem;
import com.torbedor.utils.event.OnShelfItemDeleteListener;

public interface IBookShelfProvider extends IProvider {
    String PATH = "/plugin/pluginwebdiff_bookshelf_shortstory/bookshelf";

    String test();


    /**
     * 加入书架
     *
     * @param collectionItem
     * @return true 加入书架成功， false 加入书架失败
     */
    boolean addToBookshelf(CollectionItem collectionItem);

    void addOnShelfDeleteListener(OnShelfItemDeleteListener listener);
    boolean back();
    void refresh();
}
