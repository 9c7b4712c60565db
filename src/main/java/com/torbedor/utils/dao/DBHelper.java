/*
 * Opens the app's SQLite file "shortstory.db" at schema version 1 through one shared helper.
 * onCreate takes its table statements from DBAdapter when the file is first made, and version
 * changes in either direction leave the schema as it is.
 */
package com.torbedor.utils.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.utils.ContextUtils;

/**
 * SQlite数据库操作类，负责建表
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private final static String DB_FILE_NAME = "shortstory.db";
	public static DBHelper instance;

	public DBHelper() {
		super(ContextUtils.getContext(), DB_FILE_NAME, null, VERSION);
	}

	/**
	 * Double-checked lazy creation: the first caller builds the helper and later callers reuse it.
	 * Building it does not yet open the database file.
	 */
	public static DBHelper getInstance() {
		if (instance == null) {
			synchronized (DBHelper.class) {
				if (instance == null) {
					instance = new DBHelper();
				}
			}
		}
		return instance;
	}

	private synchronized void insertBook(SQLiteDatabase db, BookItem item) {
		db.insert(DBAdapter.TABLENAME_BOOKLIST, null, BookItem.toBookListContentValues(item));
	}

	/**
	 * Runs only when the database file is first created, and builds all four tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBAdapter.getInstance().getSQLCreateBookList());
		db.execSQL(DBAdapter.getInstance().getSQLCreateCollectionList());
		db.execSQL(DBAdapter.getInstance().getSQLCreateCollectionAutoBuyList());
		db.execSQL(DBAdapter.getSQLCreateOpenMode());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The empty body replaces SQLiteOpenHelper's default, which throws when the file's version is
	 * higher than VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
