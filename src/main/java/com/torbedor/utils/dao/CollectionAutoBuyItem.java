/*
 * Maps a collection's id, name and cover path to and from a row with the columns "collectionid",
 * "collectionname" and "coverpath". buildByCursor reads the cursor's current row, and
 * toContentValue writes the same three columns back, so the two stay symmetric.
 */
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class CollectionAutoBuyItem {

	public String collectionId;// 书集id
	public String collectionName;// 书集名称
	public String coverPath;// 封面

	/**
	 * All three columns must be in the cursor's projection.
	 */
	public static CollectionAutoBuyItem buildByCursor(Cursor cursor) {
		CollectionAutoBuyItem item = new CollectionAutoBuyItem();
		// 通过Cursor读取记录集
		item.collectionId = cursor.getString(cursor.getColumnIndex("collectionid"));
		item.collectionName = cursor.getString(cursor.getColumnIndex("collectionname"));
		item.coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
		return item;
	}

	public static ContentValues toContentValue(CollectionAutoBuyItem item) {
		ContentValues values = new ContentValues();
		values.put("collectionid", item.collectionId);
		values.put("collectionname", item.collectionName);
		values.put("coverpath", item.coverPath);
		return values;
	}

	public CollectionAutoBuyItem() {

	}

}
