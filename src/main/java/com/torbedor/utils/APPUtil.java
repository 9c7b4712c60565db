/*
 * Process-wide static holder for app values that are set outside this class, plus a shared Handler
 * and a package-name helper. All fields are public and mutable, so any value here is whatever was
 * last assigned.
 */
package com.torbedor.utils;

import android.content.Context;
import android.os.Handler;

public class APPUtil {
    public static String APPLICATION_ID;
    public static String  VERSION_NAME;
    public static String  INNER_VERSION_CODE;
    public static int VERSION_CODE;

    public static String  CUSTOMER_ID;
    public static int     PLGUIN_API_VERSION;
    public static boolean IS_TOUFANG;
    public static boolean IS_DEBUG;
    public static boolean IS_DG_CONFIG;
    public static double  VERSION_FIND;
    public static double  VERSION_BOOKSTORE;
    public static double  VERSION_READER;
    public static double  VERSION_SEARCH;
    public static double  VERSION_MINE;
    public static double  VERSION_BOOKSHELF;
    public static double  VERSION_BOOKDETAILS;

    public static Handler mHandler;

    public static Handler getHandler() {
        return mHandler;
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * volatile so a write on one thread is seen by reads on others.
     */
    public static volatile boolean mCalledOnCreate;


    /**
     * A null context yields an empty string instead of an exception.
     */
    public static String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }
}
