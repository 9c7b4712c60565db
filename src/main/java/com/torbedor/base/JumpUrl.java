/*
 * Fully qualified fragment class names used as jump targets, each built by appending a class name
 * to the shared package prefix in URL_BASE.
 */
package com.torbedor.base;

public class JumpUrl {

    public static final String URL_BASE = "com.torbedor.ireadercartoon.ui.fragment.";
    public static final String URL_BOOK_SHELF = URL_BASE+"BookShelfFragment";
    public static final String URL_BOOK_LIBRARY = URL_BASE+"BookLibraryFragment";
    public static final String URL_BOOK_SEARCH = URL_BASE+"SearchFragment";
    public static final String URL_BOOK_DETAIL = URL_BASE+"BookDetailFragment";
    public static final String URL_FIND = URL_BASE+"FindFragment";
    public static final String URL_MINE = URL_BASE+"MineFragment";
    

}
