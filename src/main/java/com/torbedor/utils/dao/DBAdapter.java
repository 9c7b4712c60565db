/*
 * Provides one shared SQLite access object for a reading app: it holds table and column names for
 * four tables (booklist, collectionlist, collectionautobuylist, openmode), builds their CREATE
 * statements, and offers read, insert, update and delete operations on each. getInstance() builds
 * the adapter lazily; the constructor calls init(), which takes the DBHelper singleton and opens a
 * writable database into the inherited mDB. Book and collection rows go to and from model objects
 * through their toContentValue and buildByCursor helpers, while open-mode rows are mapped field by
 * field here. Failures are mostly caught and logged, and the method then returns -1, null, false
 * or an empty list instead of throwing. close() drops both the database handle and the singleton,
 * so the next getInstance() builds a fresh adapter.
 */
package com.torbedor.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.utils.LOG;
import com.torbedor.utils.Util;
import com.torbedor.utils.dao.catooon.CartoonOpenType;

import java.util.ArrayList;

public class DBAdapter extends AbsDBAdapter
{

    public static final String TAG = "DBAdapter";

    public static final String DATABASE_NAME = "shortstory.db";
    public static final int DATABASE_VER = 1;
    //BookList TB
    public static final String TABLENAME_BOOKLIST = "booklist";
    //基本信息
    public static final String KEY_ID = "id";//ID
    /**
     * KEY_BOOK_ID is a plain integer column, separate from the autoincrement row key KEY_ID:
     * queryBook(long) and updateBook match on KEY_ID, while queryBookById and deleteBookByBookId
     * match on this column.
     */
    public static final String KEY_BOOK_ID = "bookid";//BookId BID
    /**
     * The path column is created as text UNIQUE, so two book rows cannot share a path;
     * queryBookByPath and deleteBookByBookPath rely on it as a natural key.
     */
    public static final String KEY_BOOK_PATH = "path";//路径
    public static final String KEY_BOOK_NAME = "name";//书名
    public static final String KEY_BOOK_TYPE = "type";//书的类型
    public static final String KEY_BOOK_COVER_PATH = "coverpath";//封面路径
    public static final String KEY_BOOK_COVER_USE_DEF = "coverusedef";//封面是否为默认图
    public static final String KEY_BOOK_STATUS = "bookstatus";//书籍状态
    public static final String KEY_BOOK_CHARSET = "charset";//字符编码格式
    public static final String KEY_BOOK_PINYIN = "pinyin";//书名拼音
    /**
     * Uses the same column text as KEY_COLLECTION_ID, which links a book row to its collection
     * row; queryBookByCollectionId and deleteBookByCollectionId filter on it.
     */
    public static final String KEY_BOOK_COLLECTION_ID = "collectionid";
    public static final String KEY_BOOK_NEW_CHAP_COUNT = "newchapcount";//新章节数量
    public static final String KEY_BOOK_AUTO_ORDER = "autoorder";
    //作者相关信息
    public static final String KEY_BOOK_AUTHOR = "author";//作者
    public static final String KEY_BOOK_ISBN = "isbn";//ISBN
    //出版信息
    public static final String KEY_BOOK_PUBLISHER = "pubisher";//出版商
    public static final String KEY_BOOK_PUBLISH_Date = "publishdate";//出版日期
    //书本分类信息
    public static final String KEY_BOOK_CLASS = "class";//分类
    public static final String KEY_BOOK_TAGS = "tags";
    //下载相关信息
    public static final String KEY_BOOK_DOWN_URL = "downurl";//下载路径
    public static final String KEY_BOOK_DOWN_TOTAL_SIZE = "downtotalsize";//总共需下载的大小
    //书架相关信息
    public static final String KEY_BOOK_SHELF_WEIGHT = "shelfweight";//权重
    public static final String KEY_BOOK_SHELF_CAN_DEL = "shelfcandel";//是否可删除
    public static final String KEY_BOOK_SHELF_HIDE = "shelfhide";//是否隐藏
    public static final String KEY_BOOK_DOWN_STATUS = "downstatus";
    //阅读相关信息（保存相关阅读信息）
    public static final String KEY_BOOK_READ_POSITION = "readposition";//阅读位置
    public static final String KEY_BOOK_READ_PERCENT = "readpercent";//阅读百分比
    public static final String KEY_BOOK_READ_LAST_TIME = "readlasttime";//上次阅读时间
    public static final String KEY_BOOK_READ_TOTAL_TIME = "readtotaltime";//阅读总时常
    public static final String KEY_BOOK_READ_SUMMARY = "readsummary";//阅读位置摘要
    public static final String KEY_BOOK_READ_ZOOM = "readzoom";
    public static final String KEY_BOOK_READ_OFFSET_X = "readoffsetx";
    public static final String KEY_BOOK_READ_OFFSET_Y = "readoffsety";
    public static final String KEY_BOOK_DOWNLOAD_OVER = "downloadover";
    public static final String KEY_BOOK_TOTAL_PERCENT = "totalpercent";

    //部分扩展字段
    //文本类型
    public static final String KEY_EXT_BOOK_LIST_TXT1 = "ext_book_txt1";
    public static final String KEY_EXT_BOOK_LIST_TXT2 = "ext_book_txt2";
    public static final String KEY_EXT_BOOK_LIST_TXT3 = "ext_book_txt3";
    public static final String KEY_EXT_BOOK_LIST_TXT4 = "ext_book_txt4";
    public static final String KEY_EXT_BOOK_LIST_TXT5 = "ext_book_txt5";
    public static final String KEY_EXT_BOOK_LIST_TXT6 = "ext_book_txt6";
    public static final String KEY_EXT_BOOK_LIST_TXT7 = "ext_book_txt7";
    public static final String KEY_EXT_BOOK_LIST_TXT8 = "ext_book_txt8";
    public static final String KEY_EXT_BOOK_LIST_TXT9 = "ext_book_txt9";
    public static final String KEY_EXT_BOOK_LIST_TXT10 = "ext_book_txt10";
    //int类型
    public static final String KEY_EXT_BOOK_LIST_INT1 = "ext_book_int1";
    public static final String KEY_EXT_BOOK_LIST_INT2 = "ext_book_int2";
    public static final String KEY_EXT_BOOK_LIST_INT3 = "ext_book_int3";
    public static final String KEY_EXT_BOOK_LIST_INT4 = "ext_book_int4";
    public static final String KEY_EXT_BOOK_LIST_INT5 = "ext_book_int5";
    public static final String KEY_EXT_BOOK_LIST_INT6 = "ext_book_int6";
    public static final String KEY_EXT_BOOK_LIST_INT7 = "ext_book_int7";
    public static final String KEY_EXT_BOOK_LIST_INT8 = "ext_book_int8";
    public static final String KEY_EXT_BOOK_LIST_INT9 = "ext_book_int9";
    public static final String KEY_EXT_BOOK_LIST_INT10 = "ext_book_int10";
    //大文本类型
    public static final String KEY_EXT_BOOK_LIST_INFOS = "infos";


    //CollectionList TB
    public static final String TABLENAME_COLLECTLIST = "collectionlist";
    //基本信息
    public static final String KEY_COLLECTION_ID = "collectionid";//合集id
    public static final String KEY_COLLECTION_NAME = "collectionname";//合集名称
    /**
     * Same column text as KEY_BOOK_COVER_PATH, but it lives in the collection tables, so the two
     * never clash.
     */
    public static final String KEY_COLLECTION_COVER_PATH = "coverpath";//封面路径
    //其他信息
    public static final String KEY_COLLECTION_TOTAL_BOOK_NUM = "totalbooknum";//书籍总数
    public static final String KEY_COLLECTION_CURRENT_BOOK_ID = "currentbookid";//当前阅读ID
    public static final String KEY_COLLECTION_CURRENT_BOOK_PATH = "currentbookpath";//当前阅读路径
    public static final String KEY_COLLECTION_CURRENT_BOOK_INDEX = "currentbookindex";//当前阅读序列
    public static final String KEY_COLLECTION_UPDATE_TIME = "updatetime";
    public static final String KEY_COLLECTION_LAST_READ_TIME = "lastreadtime";
    public static final String KEY_COLLECTION_IS_UPDATE = "isupdate";


    //CollectionAutoBuyList TB
    public static final String TABLENAME_AUTO_BUY_COLLECTLIST = "collectionautobuylist";

    //OpenMode TB
    public static final String KEY_AC_BOOKID = "bookId";
    public static final String KEY_AC_OPEN_TYPE_INIT = "initialOpenType";
    public static final String KEY_AC_OPEN_TYPE_CUSTOM = "customOpenType";
    public static final String KEY_AC_READ_TYPE = "readType";
    public static final String KEY_AC_SCREEN_MODE = "screenMode";
    public static final String TABLENAME_OPEN_MODE_AC = "openmode";

    //table operation
    public DBHelper mDBHelper;
    /**
     * volatile makes the double-checked locking in getInstance() publish a fully constructed
     * adapter to other threads.
     */
    public static volatile DBAdapter mAdapter = null;

    /**
     * Construction already tries to open the writable database; if that fails, mDB stays null
     * until open() or init() runs again.
     */
    public DBAdapter()
    {
        init();
    }

    /**
     * The outer null check skips the lock on the common path; the second check inside the lock
     * stops two threads that both saw null from creating two adapters.
     */
    public static DBAdapter getInstance()
    {
        if (mAdapter == null)
        {
            synchronized (DBAdapter.class)
            {
                if (mAdapter == null)
                {
                    mAdapter = new DBAdapter();
                }
            }

        }
        return mAdapter;
    }

    @Override
    public synchronized void close()
    {
        if (mDB != null)
        {
            mDB.close();
            // Clearing mDB lets open() on this adapter open the database again through init().
            mDB = null;
            // Dropping the singleton makes the next getInstance() build a new adapter with its own
            // init().
            mAdapter = null;
        }
    }

    @Override
    public synchronized void open()
    {
        if (!isOpen())
        {
            init();
        }
    }

    @Override
    public void init()
    {
        if (mDBHelper == null)
        {
            mDBHelper = DBHelper.getInstance();
        }
        if (mDB == null)
        {
            try
            {
                // getWritableDatabase can throw, for example while creating or upgrading the file;
                // Throwable is caught and logged, leaving mDB null so a later init() retries.
                mDB = mDBHelper.getWritableDatabase();
            } catch (Throwable e)
            {
                LOG.e(e);
            }
        }
    }

    ///////////////////////
    /*BookList DB Operation*/
    ///////////////////////

    public ArrayList<BookItem> queryALLBook()
    {
        ArrayList<BookItem> lvs = new ArrayList<BookItem>();
        Cursor cursor = null;
        try
        {
            // The query runs on the shared singleton instance rather than on this object directly.
            cursor = DBAdapter.getInstance().execRawQuery("select * from " + TABLENAME_BOOKLIST);
            if (cursor != null && cursor.getCount() > 0)
            {
                // moveToNext starts before the first row, so the loop visits each row exactly
                // once; buildByCursor reads the cursor's current row.
                while (cursor.moveToNext())
                {
                    lvs.add(BookItem.buildByCursor(cursor));
                }
            }
        } catch (Exception e)
        {
            LOG.e(e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lvs;
    }

    /**
     * Collects every book whose collectionid equals cid, in the table's natural order; cid is
     * bound as a parameter rather than concatenated.
     */
    public ArrayList<BookItem> queryBookByCollectionId(String cid)
    {
        ArrayList<BookItem> lvs = new ArrayList<BookItem>();
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_BOOKLIST, null, KEY_BOOK_COLLECTION_ID + "=?", new String[]{cid}, null,
                    null, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    lvs.add(BookItem.buildByCursor(cursor));
                }
            }
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lvs;
    }

    /**
     * Shorthand that passes true as the second argument of the two-argument overload.
     */
    public synchronized long insertBook(BookItem aBook)
    {
        return insertBook(aBook, true);
    }

    /**
     * Returns -1 for a null book without touching the database; otherwise returns whatever the
     * inherited insert reports. Because path is UNIQUE, inserting a second book with a stored path
     * conflicts with the existing row.
     */
    public synchronized long insertBook(BookItem aBook, boolean mCheckName)
    {
        long lResult = -1;
        if (aBook == null)
        {
            return lResult;
        }
        if (aBook.mName != null)
        {
            // Strips both title marks wherever they appear, not only at the ends, and writes the
            // result back into the caller's object: "《A》B《C》" becomes "ABC".
            aBook.mName = aBook.mName.replace("《", "").replace("》", "");
        }
        ContentValues values = BookItem.toContentValue(aBook);
        lResult = insert(TABLENAME_BOOKLIST, null, values);
        return lResult;
    }

    /**
     * Updates the row whose autoincrement id equals aBook.mID, so the item must come from an
     * earlier insert or query that set mID. Returns the rows changed, 0 when no row has that id,
     * or -1 on an exception. aBook must not be null, because the log line dereferences it before
     * the try.
     */
    public int updateBook(BookItem aBook)
    {
        LOG.I("LOG", "UpdateBook:" + aBook.mDownStatus + " BookId:" + aBook.mBookID + " Path:" + aBook.mFile);
        int lResult = -1;
        if (aBook.mName != null)
        {
            aBook.mName = aBook.mName.replace("《", "").replace("》", "");
        }
        try
        {
            ContentValues values = BookItem.toContentValue(aBook);
            // mID is numeric, so it is appended directly into the where clause instead of being
            // bound.
            lResult = update(TABLENAME_BOOKLIST, values, KEY_ID + "=" + aBook.mID, null);
        } catch (Exception e)
        {
            LOG.E("log", e.getMessage());
        }
        return lResult;
    }

    /**
     * Looks up a book by its autoincrement row id, returning null when none matches or the query
     * fails.
     */
    public BookItem queryBook(long aBookId)
    {
        BookItem lResultBook = null;
        Cursor cursor = null;
        // Before the lookup, every booklist row with a null path is deleted; this statement runs
        // before and outside the try block, so any failure here is not caught by it.
        getInstance().execSQL("delete from " + TABLENAME_BOOKLIST + " where " + KEY_BOOK_PATH + " is null");
        try
        {
            cursor = query(TABLENAME_BOOKLIST, null, KEY_ID + "=" + aBookId, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                lResultBook = BookItem.buildByCursor(cursor);
            }
        } catch (Exception ex)
        {
            LOG.e(ex);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lResultBook;
    }

    /**
     * 根据BOOKID查询书籍信息
     *
     * @param aBookId
     * @return
     */
    public BookItem queryBookById(long aBookId)
    {
        BookItem lResultBook = null;
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_BOOKLIST, null, KEY_BOOK_ID + "=" + aBookId, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst())
            {
                lResultBook = BookItem.buildByCursor(cursor);
            }
        } catch (Exception ex)
        {
            LOG.e(ex);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lResultBook;
    }

    /**
     * Matches a row by path OR bookid and returns the first row found. If one row has the path and
     * another has the id, either may come back, depending on the order SQLite returns them.
     */
    public BookItem queryBook(String aBookPath, String aBookId)
    {
        BookItem lbook = null;
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_BOOKLIST, null, KEY_BOOK_PATH + "=? or " + KEY_BOOK_ID
                    + "=?", new String[]{aBookPath, aBookId}, null, null, null);
            if (cursor.moveToFirst())
            {
                lbook = BookItem.buildByCursor(cursor);
            }
        } catch (Exception e)
        {
            LOG.E("log", e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lbook;
    }

    /**
     * Because path is UNIQUE, at most one row can match; null means no match or a failed query.
     */
    public BookItem queryBookByPath(String aBookPath)
    {
        BookItem lbook = null;
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_BOOKLIST, null, KEY_BOOK_PATH + "=?",
                    new String[]{aBookPath}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                lbook = BookItem.buildByCursor(cursor);
            }
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lbook;
    }

    /**
     * Removes every row with that bookid; returns true only when at least one row went, and an
     * exception is swallowed and reported as false.
     */
    public boolean deleteBookByBookId(long id)
    {
        boolean lIsDelete = false;
        try
        {
            int num = delete(TABLENAME_BOOKLIST, KEY_BOOK_ID + "=" + id, null);
            lIsDelete = num > 0;
        } catch (Exception e)
        {

        }
        return lIsDelete;
    }

    /**
     * Same contract as deleteBookByBookId, keyed on the unique path and binding it as an argument;
     * exceptions print a stack trace and yield false.
     */
    public boolean deleteBookByBookPath(String aPath)
    {
        boolean lIsDelete = false;
        try
        {
            int num = delete(TABLENAME_BOOKLIST, KEY_BOOK_PATH + "=?", new String[]{aPath});
            lIsDelete = num > 0;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return lIsDelete;
    }


    ///////////////////////
	/*Collection List DB Operation*/
    ///////////////////////

    public ArrayList<CollectionItem> queryALLCollection()
    {
        ArrayList<CollectionItem> lvs = new ArrayList<CollectionItem>();
        Cursor cursor = null;
        try
        {
            cursor = DBAdapter.getInstance().execRawQuery("select * from " + TABLENAME_COLLECTLIST);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    lvs.add(CollectionItem.buildByCursor(cursor));
                }
            }
        } catch (Exception e)
        {
            LOG.e(e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lvs;
    }

    /**
     * collectionid is the primary key, so at most one row matches; returns null when it is missing
     * or the query throws.
     */
    public synchronized CollectionItem queryCollection(String id)
    {
        CollectionItem item = null;
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_COLLECTLIST, null, KEY_COLLECTION_ID + "=?", new String[]{id},
                    null, null, null);
            if (cursor.moveToFirst())
            {
                item = CollectionItem.buildByCursor(cursor);
            }
        } catch (Exception e)
        {
            LOG.E("log", e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Writes every column from toContentValue over the row whose id matches; String.valueOf lets
     * any id type be bound as text. It never inserts: 0 means no such collection (for example, id
     * "42" not stored yet), -1 means an exception.
     */
    public int updateCollection(CollectionItem aCollection)
    {
        int update = -1;
        try
        {
            update = update(TABLENAME_COLLECTLIST, CollectionItem.toContentValue(aCollection),
                    KEY_COLLECTION_ID + "=?", new String[]{String.valueOf(aCollection.collectionId)});
        } catch (Exception e)
        {
            LOG.E("DBAdapter", e.getMessage());
        }
        return update;
    }

    /**
     * Returns -1 for null input; a second insert with an existing collection id conflicts with the
     * primary key, so updateCollection is the path for rows that already exist.
     */
    public synchronized long insertCollection(CollectionItem aCollection)
    {
        if (aCollection == null)
        {
            return -1;
        }
        ContentValues values = CollectionItem.toContentValue(aCollection);
        return insert(TABLENAME_COLLECTLIST, null, values);
    }

    /**
     * Null or empty ids return -1 without touching the database, distinct from 0 for no matching
     * row. The collection's book rows are not removed here; deleteBookByCollectionId does that
     * separately.
     */
    public int deleteCollection(String collectionId)
    {
        if (TextUtils.isEmpty(collectionId))
        {
            return -1;
        }
        int delete = -1;
        try
        {
            delete = delete(TABLENAME_COLLECTLIST, KEY_COLLECTION_ID + "=?", new String[]{collectionId});
        } catch (Exception e)
        {
            LOG.E("DBAdapter", e.getMessage());
        }
        return delete;
    }

    ///////////////////////
    /*AutoBuyCollection DB Operation*/
    ///////////////////////

    public ArrayList<CollectionAutoBuyItem> queryALLAutoBuyCollection()
    {
        ArrayList<CollectionAutoBuyItem> lvs = new ArrayList<CollectionAutoBuyItem>();
        Cursor cursor = null;
        try
        {
            cursor = DBAdapter.getInstance().execRawQuery(
                    "select * from " + TABLENAME_AUTO_BUY_COLLECTLIST);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    lvs.add(CollectionAutoBuyItem.buildByCursor(cursor));
                }
            }
        } catch (Exception e)
        {
            LOG.e(e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return lvs;
    }

    /**
     * Single-row lookup by primary key on the auto-buy table; null when absent.
     */
    public synchronized CollectionAutoBuyItem queryAutoBuyCollection(String id)
    {
        CollectionAutoBuyItem item = null;
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_AUTO_BUY_COLLECTLIST, null, KEY_COLLECTION_ID + "=?",
                    new String[]{id}, null, null, null);
            if (cursor.moveToFirst())
            {
                item = CollectionAutoBuyItem.buildByCursor(cursor);
            }
        } catch (Exception e)
        {
            LOG.E("log", e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Overwrites the matching auto-buy row; 0 when none matches, -1 on an exception.
     */
    public int updateAutoBuyCollection(CollectionAutoBuyItem aCollection)
    {
        int update = -1;
        try
        {
            update = update(TABLENAME_AUTO_BUY_COLLECTLIST,
                    CollectionAutoBuyItem.toContentValue(aCollection),
                    KEY_COLLECTION_ID + "=?", new String[]{String.valueOf(aCollection.collectionId)});
        } catch (Exception e)
        {
            LOG.E("DBAdapter", e.getMessage());
        }
        return update;
    }

    /**
     * Same contract as insertCollection, writing to the auto-buy table.
     */
    public synchronized long insertAutoBuyCollection(CollectionAutoBuyItem aCollection)
    {
        if (aCollection == null)
        {
            return -1;
        }
        ContentValues values = CollectionAutoBuyItem.toContentValue(aCollection);
        return insert(TABLENAME_AUTO_BUY_COLLECTLIST, null, values);
    }

    /**
     * Empty or null ids return -1 before any SQL runs; otherwise returns the rows removed.
     */
    public int deleteAutoBuyCollection(String aCollectionId)
    {
        if (TextUtils.isEmpty(aCollectionId))
        {
            return -1;
        }
        int delete = -1;
        try
        {
            delete = delete(TABLENAME_AUTO_BUY_COLLECTLIST, KEY_COLLECTION_ID + "=?",
                    new String[]{aCollectionId});
        } catch (Exception e)
        {
            LOG.E("DBAdapter", e.getMessage());
        }
        return delete;
    }

    /**
     * Removes all booklist rows linked to the collection and returns how many went; empty ids
     * return -1.
     */
    public int deleteBookByCollectionId(String aCollectionId)
    {
        if (TextUtils.isEmpty(aCollectionId))
        {
            return -1;
        }
        int delete = -1;
        try
        {
            delete = delete(TABLENAME_BOOKLIST, KEY_BOOK_COLLECTION_ID + "=?", new String[]{aCollectionId});
        } catch (Exception e)
        {
            LOG.E("DBAdapter", e.getMessage());
        }
        return delete;
    }

    public String getSQLCreateBookList()
    {
        ArrayList<Field> kv = new ArrayList<Field>();
        kv.add(new Field(KEY_ID, "integer primary key autoincrement"));
        kv.add(new Field(KEY_BOOK_PATH, "text UNIQUE"));
        kv.add(new Field(KEY_BOOK_NAME, "text"));
        kv.add(new Field(KEY_BOOK_TYPE, "text"));
        kv.add(new Field(KEY_BOOK_COVER_PATH, "text"));
        kv.add(new Field(KEY_BOOK_COVER_USE_DEF, "integer"));
        kv.add(new Field(KEY_BOOK_CHARSET, "text"));
        kv.add(new Field(KEY_BOOK_PINYIN, "text"));
        kv.add(new Field(KEY_BOOK_READ_POSITION, "text"));
        kv.add(new Field(KEY_BOOK_READ_PERCENT, "real"));
        kv.add(new Field(KEY_BOOK_READ_LAST_TIME, "text"));
        kv.add(new Field(KEY_BOOK_READ_TOTAL_TIME, "integer"));
        kv.add(new Field(KEY_BOOK_READ_SUMMARY, "text"));
        kv.add(new Field(KEY_BOOK_READ_ZOOM, "integer"));
        kv.add(new Field(KEY_BOOK_READ_OFFSET_X, "text"));
        kv.add(new Field(KEY_BOOK_READ_OFFSET_Y, "text"));
        kv.add(new Field(KEY_BOOK_AUTHOR, "text"));
        kv.add(new Field(KEY_BOOK_ID, "integer"));
        kv.add(new Field(KEY_BOOK_COLLECTION_ID, "text"));
        kv.add(new Field(KEY_BOOK_ISBN, "text"));
        kv.add(new Field(KEY_BOOK_PUBLISHER, "text"));
        kv.add(new Field(KEY_BOOK_PUBLISH_Date, "text"));
        kv.add(new Field(KEY_BOOK_CLASS, "text"));
        kv.add(new Field(KEY_BOOK_TAGS, "text"));
        kv.add(new Field(KEY_BOOK_DOWN_URL, "text"));
        kv.add(new Field(KEY_BOOK_DOWN_TOTAL_SIZE, "integer"));
        kv.add(new Field(KEY_BOOK_SHELF_WEIGHT, "integer"));
        kv.add(new Field(KEY_BOOK_SHELF_CAN_DEL, "integer"));
        kv.add(new Field(KEY_BOOK_SHELF_HIDE, "integer"));
        kv.add(new Field(KEY_BOOK_DOWN_STATUS, "integer"));
        kv.add(new Field(KEY_BOOK_NEW_CHAP_COUNT, "integer"));
        kv.add(new Field(KEY_BOOK_AUTO_ORDER, "integer"));
        kv.add(new Field(KEY_BOOK_STATUS, "integer"));
        kv.add(new Field(KEY_BOOK_TOTAL_PERCENT, "integer"));
        kv.add(new Field(KEY_BOOK_DOWNLOAD_OVER, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT1, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT2, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT3, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT4, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT5, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT6, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT7, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT8, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT9, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_TXT10, "text"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT1, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT2, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT3, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT4, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT5, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT6, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT7, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT8, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT9, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INT10, "integer"));
        kv.add(new Field(KEY_EXT_BOOK_LIST_INFOS, "text"));
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLENAME_BOOKLIST).append(" ").append("(");
        // A comma follows every field except the one at the last index, so the column list ends
        // cleanly before ");".
        int len = kv.size();
        for (int i = 0; i < len; i++)
        {
            Field key_value = kv.get(i);
            if (key_value != null)
            {
                sb.append(key_value.FieldName).append(" ").append(key_value.FieldType);
                if (i != len - 1)
                {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    public String getSQLCreateCollectionList()
    {
        ArrayList<Field> kv = new ArrayList<Field>();
        kv.add(new Field(KEY_COLLECTION_ID, "text primary key"));
        kv.add(new Field(KEY_COLLECTION_NAME, "text"));
        kv.add(new Field(KEY_COLLECTION_COVER_PATH, "text"));
        kv.add(new Field(KEY_COLLECTION_TOTAL_BOOK_NUM, "integer"));
        kv.add(new Field(KEY_COLLECTION_CURRENT_BOOK_ID, "integer"));
        kv.add(new Field(KEY_COLLECTION_CURRENT_BOOK_PATH, "text"));
        kv.add(new Field(KEY_COLLECTION_CURRENT_BOOK_INDEX, "integer"));
        kv.add(new Field(KEY_COLLECTION_UPDATE_TIME, "integer"));
        kv.add(new Field(KEY_COLLECTION_LAST_READ_TIME, "integer"));
        kv.add(new Field(KEY_COLLECTION_IS_UPDATE, "integer"));
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLENAME_COLLECTLIST).append(" ")
                .append("(");
        int len = kv.size();
        for (int i = 0; i < len; i++)
        {
            Field key_value = kv.get(i);
            if (key_value != null)
            {
                sb.append(key_value.FieldName).append(" ").append(key_value.FieldType);
                if (i != len - 1)
                {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    public String getSQLCreateCollectionAutoBuyList()
    {
        ArrayList<Field> kv = new ArrayList<Field>();
        kv.add(new Field(KEY_COLLECTION_ID, "text primary key"));
        kv.add(new Field(KEY_COLLECTION_NAME, "text"));
        kv.add(new Field(KEY_COLLECTION_COVER_PATH, "text"));
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLENAME_AUTO_BUY_COLLECTLIST).append(" ")
                .append("(");
        int len = kv.size();
        for (int i = 0; i < len; i++)
        {
            Field key_value = kv.get(i);
            if (key_value != null)
            {
                sb.append(key_value.FieldName).append(" ").append(key_value.FieldType);
                if (i != len - 1)
                {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    public static String getSQLCreateOpenMode()
    {
        ArrayList<Field> kv = new ArrayList<Field>();
        kv.add(new Field(KEY_ID, "integer primary key autoincrement "));
        kv.add(new Field(KEY_AC_BOOKID, "integer"));
        kv.add(new Field(KEY_AC_OPEN_TYPE_INIT, "integer"));
        kv.add(new Field(KEY_AC_OPEN_TYPE_CUSTOM, "integer"));
        kv.add(new Field(KEY_AC_READ_TYPE, "integer"));
        kv.add(new Field(KEY_AC_SCREEN_MODE, "integer"));
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLENAME_OPEN_MODE_AC).append(" ")
                .append("(");
        int len = kv.size();
        for (int i = 0; i < len; i++)
        {
            Field key_value = kv.get(i);
            if (key_value != null)
            {
                sb.append(key_value.FieldName).append(" ").append(key_value.FieldType);
                if (i != len - 1)
                {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    public void createOpenModeTB()
    {
        execSQL(getSQLCreateOpenMode());
    }

    //查询打开方式
    public CartoonOpenType queryCartoonOpenType(String bookId, boolean isSX)
    {
        CartoonOpenType openType = null;
        Cursor cursor = null;
        String sql = "select * from " + TABLENAME_OPEN_MODE_AC + " where " + KEY_AC_BOOKID + " = ? and "
                + KEY_AC_SCREEN_MODE + " = " + (isSX ? "'1'" : "'2'");
        try
        {
            cursor = rawQuery(sql, new String[]{bookId});
            if (cursor.moveToFirst())
            {
                openType = new CartoonOpenType();
                openType.mBookId = cursor.getString(cursor.getColumnIndex(KEY_AC_BOOKID));
                openType.mInitialOpenType = cursor.getInt(cursor.getColumnIndex(KEY_AC_OPEN_TYPE_INIT));
                openType.mCustomOpenType = cursor.getInt(cursor.getColumnIndex(KEY_AC_OPEN_TYPE_CUSTOM));
                openType.mReadType = cursor.getInt(cursor.getColumnIndex(KEY_AC_READ_TYPE));
                openType.mScreenMode = cursor.getInt(cursor.getColumnIndex(KEY_AC_SCREEN_MODE));
            }
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
        } finally
        {
            // Util.close takes over the null check and closing that the other queries do inline.
            Util.close(cursor);
        }
        return openType;
    }

    //保存打开方式，同一书籍同一屏幕模式只保留一条
    public void insertOpenModeAC(CartoonOpenType ac)
    {
        try
        {
            // Appending "" turns the book id and screen mode into string bind arguments; integer
            // affinity converts them back when comparing, so "7" matches a stored 7.
            delete(TABLENAME_OPEN_MODE_AC, KEY_AC_BOOKID + "= ? and "
                    + KEY_AC_SCREEN_MODE + " = ?", new String[]{ac.mBookId + "", ac.mScreenMode + ""});
            ContentValues values = new ContentValues();
            values.put(KEY_AC_BOOKID, ac.mBookId);
            values.put(KEY_AC_OPEN_TYPE_INIT, ac.mInitialOpenType);
            values.put(KEY_AC_OPEN_TYPE_CUSTOM, ac.mCustomOpenType);
            values.put(KEY_AC_READ_TYPE, ac.mReadType);
            values.put(KEY_AC_SCREEN_MODE, ac.mScreenMode);
            insert(TABLENAME_OPEN_MODE_AC, null, values);
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
        }
    }

    //清除全部打开方式
    public void clearOpenModeAC()
    {
        try
        {
            delete(TABLENAME_OPEN_MODE_AC, null, null);
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
        }
    }


    //清除指定书籍的打开方式
    public void deleteOpenType(String bookIds)
    {
        try
        {
            delete(TABLENAME_OPEN_MODE_AC, KEY_AC_BOOKID + "=?", new String[]{bookIds});
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
        }
    }
}
