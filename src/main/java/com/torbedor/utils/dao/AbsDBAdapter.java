/*
 * Forwards queries and writes to one shared SQLiteDatabase that subclasses open and close. Calls
 * made before mDB is set throw a NullPointerException.
 */
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's table adapters: holds the open database and passes statements to it.
 * Subclasses open it in init().
 */
public abstract class AbsDBAdapter {
    /**
     * Null until a subclass assigns it. Every forwarding method uses it without a null check.
     */
    public SQLiteDatabase mDB;

    public abstract void init();

    public abstract void open();

    public abstract void close();

    /**
     * Safe to call before opening: a null or closed database answers false.
     */
    public synchronized boolean isOpen() {
        return mDB != null && mDB.isOpen();
    }

    /**
     * Runs the SQL with no bound arguments, so values must already be in the string.
     */
    public Cursor execRawQuery(String sql) {
        return mDB.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDB.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDB.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDB.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDB.delete(table, whereClause, whereArgs);
    }

    public void execSQL(String sql) {
        mDB.execSQL(sql);
    }
}
