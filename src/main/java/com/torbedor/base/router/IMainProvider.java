/*
 * Provider contract for the main screen, whose changeTab takes a TAB_ constant from 0 to 3 and a
 * Bundle.
 */
package com.torbedor.base.router;

import android.os.Bundle;

import com.torbedor.router.api.IProvider;

public interface IMainProvider extends IProvider {
    String PATH = "/main/main/MainProviderImpl";

    int TAB_FIND = 0;
    int TAB_BOOK_SHELF = 1;
    int TAB_BOOK_STORE = 2;
    int TAB_MINE = 3;

    String test();


    void changeTab(int index, Bundle args);
}
