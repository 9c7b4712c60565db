/*
 * Holds one book's metadata and reading state as public fields and copies it to and from rows of a
 * SQLite table. buildByCursor copies the current cursor row into a new BookItem, and the two
 * ContentValues builders turn an item back into column/value maps for insert or update. The path
 * constructor instead derives the display name from a file path, stripping folders, the extension
 * and 《》 marks. The three is-methods only compare int codes with 1 or 2.
 */
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.utils.LOG;

import java.util.Calendar;

public class BookItem {
	/**
	 * Read from the "id" column, but neither ContentValues builder puts it, so writes never set
	 * that column from this field; the path constructor sets it to -1.
	 */
	public long mID;
	public String mName;
	public String mAuthor;
	public long mBookID;
	public String collectionID;
	public String infos;
	
	public String mPublisher;
	public String mDRMToken;
	public String mISBN;
	public String mFile;
	public float totalPercent;
	public String mPinYin;// 拼音首字母
	public String mPinYinAll;// 全拼
	public int mType;
	public String mCoverPath; // 封面地址
	public boolean mIsUserDefCover;
	public int mBookSrc;

	/**
	 * Neither buildByCursor nor the builders touch mResourceType, so isMagazine and isCartoon see
	 * 0 on a loaded item unless something else sets it.
	 */
	public int mResourceType;
	public int mResourceId;
	public int mResourceVersion;
	public String mResourceName;

	public String mReadPosition;
	public float mReadPercent;
	public String mReadSumary;
	public long mReadTime;
	public int mReadTotalTime;
	public int mReadZoom;
	public float mReadOffsetX;
	public float mReadOffsetY;

	public int mNewChapCount;
	public String mDownUrl;
	public int mDownTotalSize;
	public String mPicUrl;

	public String mTags;
	public String mClass;

	public int mDownStatus;

	public int mShelfOrderWeight;

	public long mLastDate;

	public long mLastUpdateDate;

	public String mLastPageTitle;

	public String mLastUploadDate;

	public String mLastRestoreDate;

	public boolean mShelfHide;

	public boolean mIsDeleteable;

	/**
	 * Starts at -1; buildByCursor replaces it with the stored "autoorder" value.
	 */
	public int mAutoOrder = -1;

	public String mCharset;

	public int mBookNoteNum = 0;

	public int mBookMarkNum = 0;

	public int mBookCloudStatus = 0;

	public int mBookOverStatus;

	public int mTotalChapters;

	public int mIsOperateADDBK;

	/**
	 * Reads the cursor's current row without moving it; every column named here must be in the
	 * cursor's projection, since getColumnIndex returns -1 for a missing one. "downurl" and
	 * "infos" are written by the builders but not read here, so mDownUrl and infos stay null on a
	 * loaded item.
	 */
	public static BookItem buildByCursor(Cursor cursor) {
		BookItem item = new BookItem();
		// 通过Cursor读取记录集
		item.mID = cursor.getInt(cursor.getColumnIndex("id"));
		item.mName = cursor.getString(cursor.getColumnIndex("name"));
		item.mFile = cursor.getString(cursor.getColumnIndex("path"));
		item.mType = cursor.getInt(cursor.getColumnIndex("type"));
		item.mCoverPath = cursor.getString(cursor.getColumnIndex("coverpath"));
		// Stored flags count as true only for values above zero; shelfcandel and shelfhide below
		// follow the same rule.
		item.mIsUserDefCover = cursor.getInt(cursor.getColumnIndex("coverusedef")) > 0;
		item.mCharset = cursor.getString(cursor.getColumnIndex("charset"));
		item.mPinYin = cursor.getString(cursor.getColumnIndex("pinyin"));
		item.mReadPosition = cursor.getString(cursor.getColumnIndex("readposition"));
		item.mReadPercent = cursor.getFloat(cursor.getColumnIndex("readpercent"));
		item.mReadSumary = cursor.getString(cursor.getColumnIndex("readsummary"));
		item.mReadTime = cursor.getLong(cursor.getColumnIndex("readlasttime"));
		item.mReadTotalTime = cursor.getInt(cursor.getColumnIndex("readtotaltime"));
		item.mReadZoom = cursor.getInt(cursor.getColumnIndex("readzoom"));
		item.mReadOffsetX = cursor.getFloat(cursor.getColumnIndex("readoffsetx"));
		item.mReadOffsetY = cursor.getFloat(cursor.getColumnIndex("readoffsety"));

		item.mAuthor = cursor.getString(cursor.getColumnIndex("author"));
		item.mISBN = cursor.getString(cursor.getColumnIndex("isbn"));

		item.mBookID = cursor.getLong(cursor.getColumnIndex("bookid"));
		item.collectionID = cursor.getString(cursor.getColumnIndex("collectionid"));
		item.mPublisher = cursor.getString(cursor.getColumnIndex("pubisher"));
		// mDRMToken travels in the "publishdate" column here and in both builders, so all three
		// must change together.
		item.mDRMToken = cursor.getString(cursor.getColumnIndex("publishdate"));

		item.mClass = cursor.getString(cursor.getColumnIndex("class"));
		item.mTags = cursor.getString(cursor.getColumnIndex("tags"));

		item.mDownStatus = cursor.getInt(cursor.getColumnIndex("downstatus"));
		item.mDownTotalSize = cursor.getInt(cursor.getColumnIndex("downtotalsize"));
		item.mIsDeleteable = cursor.getInt(cursor.getColumnIndex("shelfcandel")) > 0;
		item.mShelfOrderWeight = cursor.getInt(cursor.getColumnIndex("shelfweight"));
		item.mShelfHide = cursor.getInt(cursor.getColumnIndex("shelfhide")) > 0;
		item.mNewChapCount = cursor.getInt(cursor.getColumnIndex("newchapcount"));
		item.mAutoOrder = cursor.getInt(cursor.getColumnIndex("autoorder"));
		
		item.mBookOverStatus = cursor.getInt(cursor.getColumnIndex("bookstatus"));
		
		item.mTotalChapters = cursor.getInt(cursor.getColumnIndex("ext_book_int1"));
		item.mIsOperateADDBK = cursor.getInt(cursor.getColumnIndex("ext_book_int2"));
		return item;
	}

	/**
	 * Column map for the booklist table. Unlike toContentValue, it includes "pinyin" but leaves
	 * out "bookstatus" and "infos", so a row written with it leaves those columns untouched or at
	 * their defaults.
	 */
	public static ContentValues toBookListContentValues(BookItem item) {
		ContentValues values = new ContentValues();
		values.put("name", item.mName);
		values.put("path", item.mFile);
		values.put("type", item.mType);
		values.put("coverpath", item.mCoverPath);
		values.put("coverusedef", item.mIsUserDefCover);
		values.put("charset", item.mCharset);
		values.put("pinyin", item.mPinYin);
		values.put("readposition", item.mReadPosition);
		values.put("readpercent", item.mReadPercent);
		values.put("readlasttime", item.mReadTime);
		values.put("readtotaltime", item.mReadTotalTime);
		values.put("readsummary", item.mReadSumary);
		values.put("readzoom", item.mReadZoom);
		values.put("readoffsetx", item.mReadOffsetX);
		values.put("readoffsety", item.mReadOffsetY);

		values.put("author", item.mAuthor);
		values.put("bookid", item.mBookID);
		values.put("collectionid", item.collectionID);
		values.put("isbn", item.mISBN);
		values.put("pubisher", item.mPublisher);
		values.put("publishdate", item.mDRMToken);

		values.put("class", item.mClass);
		values.put("tags", item.mTags);

		values.put("downstatus", item.mDownStatus);
		values.put("downtotalsize", item.mDownTotalSize);
		values.put("downurl", item.mDownUrl);
		values.put("shelfcandel", item.mIsDeleteable);
		values.put("shelfweight", item.mShelfOrderWeight);
		values.put("shelfhide", item.mShelfHide);
		values.put("newchapcount", item.mNewChapCount);
		values.put("autoorder", item.mAutoOrder);
		values.put("ext_book_int1", item.mTotalChapters);
		values.put("ext_book_int2", item.mIsOperateADDBK);
		return values;
	}
	
	/**
	 * Same mapping as toBookListContentValues without "pinyin" and with "bookstatus" and "infos";
	 * an update built from it leaves the stored pinyin as it was.
	 */
	public static ContentValues toContentValue(BookItem item) {
		ContentValues values = new ContentValues();
		values.put("name", item.mName);
		values.put("path", item.mFile);
		values.put("type", item.mType);
		values.put("coverpath", item.mCoverPath);
		values.put("coverusedef", item.mIsUserDefCover);
		values.put("charset", item.mCharset);
		values.put("readposition", item.mReadPosition);
		values.put("readpercent", item.mReadPercent);
		values.put("readlasttime", item.mReadTime);
		values.put("readtotaltime", item.mReadTotalTime);
		values.put("readsummary", item.mReadSumary);
		values.put("readzoom", item.mReadZoom);
		values.put("readoffsetx", item.mReadOffsetX);
		values.put("readoffsety", item.mReadOffsetY);

		values.put("author", item.mAuthor);
		values.put("bookid", item.mBookID);
		values.put("collectionid", item.collectionID);
		values.put("isbn", item.mISBN);
		values.put("pubisher", item.mPublisher);
		values.put("publishdate", item.mDRMToken);

		values.put("class", item.mClass);
		values.put("tags", item.mTags);

		values.put("downstatus", item.mDownStatus);
		values.put("downtotalsize", item.mDownTotalSize);
		values.put("downurl", item.mDownUrl);
		values.put("shelfcandel", item.mIsDeleteable);
		values.put("shelfweight", item.mShelfOrderWeight);
		values.put("shelfhide", item.mShelfHide);
		values.put("newchapcount", item.mNewChapCount);
		values.put("autoorder", item.mAutoOrder);

		values.put("bookstatus", item.mBookOverStatus);
		values.put("infos", item.infos);
		
		values.put("ext_book_int1", item.mTotalChapters);
		values.put("ext_book_int2", item.mIsOperateADDBK);
		return values;
	}

	public boolean isMagazine() {
		return mResourceType == 1;
	}

	public boolean isCartoon() {
		return mResourceType == 2;
	}

	/**
	 * True only for the code 1, which buildByCursor loads from "bookstatus";
	 * toBookListContentValues never writes that column.
	 */
	public boolean isEnd() {
		return mBookOverStatus == 1;
	}

	public BookItem() {

	}

	public BookItem(String file) {
		mID = -1;
		setFileName(file);
	}

	/**
	 * 书名中包含"《》"时，更改书名
	 */
	public String replaceBookTitle(String bookName) {
		// Takes the first 《 and the last 》, so "Vol《Dune》2" gives "Dune" and "《A》and《B》" gives
		// "A》and《B". With no pair, or with 》 before 《, the name comes back unchanged, and "《》"
		// gives an empty string. A null name throws, which setFileName catches.
		int s1 = bookName.indexOf("《");
		int e1 = bookName.lastIndexOf("》");
		if (s1 != -1 && e1 != -1 && s1 < e1) {
			if (s1 + 1 <= bookName.length()) {
				bookName = bookName.substring(s1 + 1, e1);
			}
		}
		return bookName;
	}

	/**
	 * Example: "/books/《Dune》.txt" keeps "《Dune》.txt" after the last slash, drops ".txt" at the
	 * last dot, then strips the marks to "Dune". A name with no dot keeps all of it, and ".txt"
	 * alone becomes an empty name.
	 */
	public void setFileName(String file) {
		try {
			// mFile is assigned before any parsing, so a null path is still stored; the
			// NullPointerException from lastIndexOf is then caught and logged, and mName is left
			// unchanged.
			mFile = file;
			int start = mFile.lastIndexOf('/');
			if (-1 != start) {
				mName = mFile.substring(start + 1, mFile.length());
			} else {
				mName = mFile;
			}

			int end = mName.lastIndexOf(".");
			if (-1 != end) {
				mName = mName.substring(0, end);
			}
			// 去掉书名中的《》
			mName = replaceBookTitle(mName);
		} catch (Exception e) {
			LOG.e(e);
		}
	}

	/**
	 * Stamps the current wall-clock time in milliseconds since the epoch; neither builder writes
	 * mLastDate.
	 */
	public final void setLastDate() {
		mLastDate = Calendar.getInstance().getTimeInMillis();
	}
}
