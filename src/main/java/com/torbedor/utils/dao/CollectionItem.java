/*
 * Keeps a collection's reading progress (the current book's id, index and path, the book count,
 * two timestamps and an update flag). It copies this field for field between a cursor row and a
 * ContentValues map. The ten columns read by buildByCursor are the same ten written by
 * toContentValue, so a loaded item written back reproduces those columns.
 */
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

public class CollectionItem {

	public String collectionId;// 书集id
	public String collectionName;// 书集名称
	public String coverPath;// 封面
	public int totalBookNum;// 总的书本个数
	public int currentBookId;// 当前阅读位置的id
	/**
	 * Stays -1 for an item built in code; buildByCursor always overwrites it from
	 * "currentbookindex".
	 */
	public int currentBookIndex = -1;// 当前阅读本书在书集中的排序
	public String currentBookPath;// 当前阅读本的路径
	public long updateTime;// 更新时间
	public long lastReadTime;// 最后阅读时间
	public int isUpdate;//是否更新

	/**
	 * Reads only the current row without moving the cursor, and every column named here must be
	 * present in it.
	 */
	public static CollectionItem buildByCursor(Cursor cursor) {
		CollectionItem item = new CollectionItem();
		// 通过Cursor读取记录集
		item.collectionId = cursor.getString(cursor.getColumnIndex("collectionid"));
		item.collectionName = cursor.getString(cursor.getColumnIndex("collectionname"));
		item.coverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
		item.totalBookNum = cursor.getInt(cursor.getColumnIndex("totalbooknum"));
		item.currentBookId = cursor.getInt(cursor.getColumnIndex("currentbookid"));
		item.currentBookPath = cursor.getString(cursor.getColumnIndex("currentbookpath"));
		item.currentBookIndex = cursor.getInt(cursor.getColumnIndex("currentbookindex"));
		item.updateTime = cursor.getLong(cursor.getColumnIndex("updatetime"));
		item.lastReadTime = cursor.getLong(cursor.getColumnIndex("lastreadtime"));
		item.isUpdate =cursor.getInt(cursor.getColumnIndex("isupdate"));
		return item;
	}

	public static ContentValues toContentValue(CollectionItem item) {
		ContentValues values = new ContentValues();
		values.put("collectionid", item.collectionId);
		values.put("collectionname", item.collectionName);
		values.put("coverpath", item.coverPath);
		values.put("totalbooknum", item.totalBookNum);
		values.put("currentbookid", item.currentBookId);
		values.put("currentbookpath", item.currentBookPath);
		values.put("currentbookindex", item.currentBookIndex);
		values.put("updatetime", item.updateTime);
		values.put("lastreadtime", item.lastReadTime);
		values.put("isupdate", item.isUpdate);
		return values;
	}


	public CollectionItem() {

	}

}
