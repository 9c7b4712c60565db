package com.torbedor.base.router;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.base.listener.OnCatalogClickListener;
import com.torbedor.router.api.IProvider;

/**
 * Router service for the book-details plugin. PATH is the key the router resolves, so it must
 * match the path the implementation registers under.
 */
public interface IBookDetailsProvider extends IProvider {
    String PATH = "/plugin/pluginwebdiff_bookdetail_shortstory/BookDetailsProvider";
    /**
     * Key names for plugin name and version. Renaming a value breaks whichever side reads the
     * entry by the old name.
     */
    String PLUGIN_NAME = "plugin_name";
    String PLUGIN_VER = "plugin_ver";


    /**
     * 显示目录弹框
     *
     * @param columnId
     * @param bookId
     * @param positioStatus 状态
     * @param activity
     * @param dialogListener 目录点击事件
     */
    void showCatalogDialog(int columnId,String bookId, String positioStatus, Activity activity, OnCatalogClickListener dialogListener);


    /**
     * 显示目录弹框
     *
     * @param columnId
     * @param bookId
     * @param positioStatus 状态
     * @param activity
     * @param dialogListener 目录点击事件
     */
    void showCatalogDialog(int columnId,String bookId, String positioStatus, Bundle args, Activity activity, OnCatalogClickListener dialogListener);

    /**
     * 显示目录弹框
     * @param type
     * @param bookName
     * @param activity
     * @param dialogListener
     */
    void showCatalogDialog(int type, String bookName, Activity activity, OnCatalogClickListener dialogListener);
}
