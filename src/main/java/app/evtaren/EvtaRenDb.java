/*
 * Keeps a per-user list of EvtaRen records in SQLite, with one table per account named tablePrefix
 * plus the current user name, worked out again on every call. A single shared instance opens
 * evtaren.db through EvtaRenDbHelper, whose onCreate runs getSQLCreateBookList. close() clears
 * that instance, so the next getInstance() builds and opens a new one. Rows are written in bulk by
 * insertAll or singly by replaceAlbum and soft-deleted by markDeleted setting flagDel to 1. They
 * are read back through fromCursor, and every list query skips flagged rows, while
 * removeStaleDeleted purges flagged rows except those sharing the newest flagged download time.
 */
package app.evtaren;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.cloud3.vo.EvtaRen;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import db.SqliteDbBase;
import util.StringUtil;

public class EvtaRenDb extends SqliteDbBase {
    public static final String dbName = "evtaren.db";
    public static final int dbVersion = 1;

    //书列表
    public static final String tablePrefix = "evtaren_";
    /**
     * Row key from autoincrement; fromCursor never reads it and identifies records by colBookId
     * instead.
     */
    public static final String colId = "_id";// int key auto-increment
    /**
     * Declared UNIQUE in the schema, so "insert or replace" overwrites the existing row with the
     * same book id rather than adding a second one.
     */
    public static final String colBookId = "bookid";// int
    public static final String colType = "type";// int
    public static final String colName = "name";// string
    public static final String colAuthor = "author";
    public static final String colPlayer = "player";
    /**
     * Written from book.downloadTime and read back with getLong; max() over this column drives
     * getLatestDownloadTime and removeStaleDeleted.
     */
    public static final String colDownloadTime = "downloadTime";

    public static final String colCover = "cover";

    public static final String colFlagDel = "flagDel";
    public static final String colFlagAsset = "flagAsset";
    public static final String colPinyin = "pinyin";// 拼音简写
    public static final String colPinyinAll = "pinyinall";// 拼音的全写
    // 备用
    public static final String colExt1 = "ext_txt1";

    public static final String colExt2 = "ext_txt2";

    public static final String colExt3 = "ext_txt3";

    public static final String colExt4 = "ext_txt4";

    public static final String colExt5 = "ext_txt5";

    /**
     * Shared instance built lazily by getInstance and set back to null by close().
     */
    public static EvtaRenDb instance;

    @Override
    public void init() {
        // A failure to open is caught and ignored, so mDB stays unassigned while the constructor
        // still completes and the instance is handed out.
        SQLiteOpenHelper dbHelper = new EvtaRenDbHelper();
        try {
            mDB = dbHelper.getWritableDatabase();
        } catch (Throwable t) {
        }
    }

    public EvtaRenDb() {
        init();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static EvtaRenDb getInstance() {
        if (instance == null) {
            synchronized (EvtaRenDb.class) {
                if (instance == null) {
                    instance = new EvtaRenDb();
                }
            }
        }
        return instance;
    }

    /**
     * Reopens only when isOpen() reports the database closed, by running init again with a new
     * helper.
     */
    @Override
    public synchronized void open() {
        if (!isOpen())
            init();
    }

    public static String withDbName(String pathDir) {
        return pathDir + dbName;
    }

    /**
     * For user "abc" this gives "evtaren_abc"; because every statement calls it, switching
     * accounts switches tables without reopening the database.
     */
    public static String currentTableName() {
        String curUsrName = Account.getInstance().getUserName();
        return tablePrefix + curUsrName;
    }

    public static String getSQLCreateBookList() {
        // The order of this list is the table's column order, which is the order select * returns
        // them in.
        List<ColumnDef> columns = new ArrayList<ColumnDef>();
        columns.add(new ColumnDef(colId, "integer primary key autoincrement"));
        columns.add(new ColumnDef(colBookId, "integer UNIQUE"));
        columns.add(new ColumnDef(colName, "text"));
        columns.add(new ColumnDef(colAuthor, "text"));
        columns.add(new ColumnDef(colPlayer, "text"));
        columns.add(new ColumnDef(colDownloadTime, "text"));
        columns.add(new ColumnDef(colType, "integer"));
        columns.add(new ColumnDef(colCover, "text"));
        columns.add(new ColumnDef(colFlagDel, "integer"));
        columns.add(new ColumnDef(colFlagAsset, "integer"));
        columns.add(new ColumnDef(colPinyin, "text"));
        columns.add(new ColumnDef(colPinyinAll, "text"));

        columns.add(new ColumnDef(colExt1, "text"));
        columns.add(new ColumnDef(colExt2, "text"));
        columns.add(new ColumnDef(colExt3, "text"));
        columns.add(new ColumnDef(colExt4, "text"));
        columns.add(new ColumnDef(colExt5, "text"));

        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(currentTableName());
        sb.append(" (");
        int size = columns.size();
        // Joins "name type" pairs with commas, producing "create table if not exists evtaren_abc
        // (_id integer primary key autoincrement,bookid integer UNIQUE,...,ext_txt5 text);".
        for (int i = 0; i < size; i++) {
            ColumnDef column = columns.get(i);
            if (null == column) {
                continue;
            }
            sb.append(column.name);
            sb.append(" ");
            sb.append(column.type);
            if (i != size - 1)
                sb.append(",");
        }
        sb.append(");");
        return sb.toString();
    }

    /**
     * 增量更新<br>
     * : replace if exists <br>
     * : insert if not exists
     *
     * @param downloadTimeOfSameBookId to find the book
     */
    public void replaceAlbum(int downloadTimeOfSameBookId, EvtaRen book) {
        // A null book returns without touching the database.
        if (null == book)
            return;
        // The delete matches colBookId against the parameter, while the insert that follows in the
        // same string writes book.id, so the two can name different rows; the whole string is
        // passed to one execSQL call.
        StringBuilder sb = new StringBuilder();
        sb.append("delete from " + currentTableName());
        sb.append(" where ");
        sb.append(colBookId);
        sb.append("=");
        sb.append(downloadTimeOfSameBookId);
        sb.append(";");

        sb.append("insert or replace into ");
        sb.append(currentTableName());
        sb.append(" (");
        sb.append(colBookId);
        sb.append(",");
        sb.append(colName);
        sb.append(",");
        sb.append(colAuthor);
        sb.append(",");
        sb.append(colPlayer);
        sb.append(",");
        sb.append(colDownloadTime);
        sb.append(",");
        sb.append(colType);
        sb.append(",");
        sb.append(colCover);
        sb.append(",");
        sb.append(colFlagDel);
        sb.append(",");
        sb.append(colFlagAsset);
        sb.append(",");
        sb.append(colPinyin);
        sb.append(",");
        sb.append(colPinyinAll);
        sb.append(")");
        sb.append(" values (");
        sb.append(book.id);
        sb.append(",");
        // Text fields go through StringUtil.quote before being appended, while numeric fields are
        // appended as they are.
        sb.append(StringUtil.quote(book.getBookName()));
        sb.append(",");
        sb.append(StringUtil.quote(book.author));
        sb.append(",");
        sb.append(StringUtil.quote(book.player));
        sb.append(",");
        sb.append(book.downloadTime);
        sb.append(",");
        sb.append(book.type);
        sb.append(",");
        sb.append(StringUtil.quote(book.cover));
        sb.append(",");
        sb.append(book.flagDel);
        sb.append(",");
        sb.append(book.flagAsset);
        sb.append(",");
        sb.append(StringUtil.quote(book.getPinYin()));
        sb.append(",");
        sb.append(StringUtil.quote(book.getPinYinALL()));
        sb.append(")");
        execSQL(sb.toString());
    }

    /**
     * Clearing instance first makes the next getInstance() create and open a fresh EvtaRenDb
     * instead of returning this closed one.
     */
    @Override
    public synchronized void close() {
        instance = null;
        if (mDB != null) {
            mDB.close();
        }
        mDB = null;
    }

    /**
     * Reads the row at the cursor's current position by column name, so any select that includes
     * these columns works; the caller must have moved the cursor onto a row first, and colId and
     * the ext columns are not read.
     */
    public static EvtaRen fromCursor(Cursor c) {
        EvtaRen book = new EvtaRen();
        book.id = c.getInt(c.getColumnIndex(colBookId));
        book.name = c.getString(c.getColumnIndex(colName));
        book.author = c.getString(c.getColumnIndex(colAuthor));
        book.player = c.getString(c.getColumnIndex(colPlayer));
        book.type = c.getInt(c.getColumnIndex(colType));
        book.downloadTime = c.getLong(c.getColumnIndex(colDownloadTime));
        book.cover = c.getString(c.getColumnIndex(colCover));
        book.flagDel = c.getInt(c.getColumnIndex(colFlagDel));
        book.flagAsset = c.getInt(c.getColumnIndex(colFlagAsset));
        book.pinYin = c.getString(c.getColumnIndex(colPinyin));
        book.setPinYinAll(c.getString(c.getColumnIndex(colPinyinAll)));
        return book;
    }

    /**
     * Advances with moveToNext from the current position, so a fresh cursor yields every row.
     * Returns null, not an empty list, when the cursor is null or has no rows, and leaves the
     * cursor open for the caller.
     */
    public static List<EvtaRen> listFromCursor(Cursor c) {
        if (c != null && c.getCount() > 0) {
            List<EvtaRen> listEvtaRen = new ArrayList<EvtaRen>();
            while (c.moveToNext()) {
                listEvtaRen.add(EvtaRenDb.fromCursor(c));
            }
            return listEvtaRen;
        }
        return null;
    }

    /**
     * 删除已标记删除、且下载时间不是其中最新的记录
     */
    public void removeStaleDeleted() {
        // For flagged rows with download times 100, 200 and 200, the max is 200, so the delete
        // removes only the row at 100 and keeps both at 200.
        Cursor c = null;
        try {
            String tableName = EvtaRenDb.currentTableName();
            String sql = "select max(" + colDownloadTime + ")"+ " from " + tableName + " where " + colFlagDel + " = 1";
            c = rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                StringBuilder sb = new StringBuilder();
                sb.append("delete from ");
                sb.append(tableName);
                sb.append(" where ");
                sb.append(colFlagDel);
                sb.append(" = 1");

                sb.append(" and ");
                sb.append(colDownloadTime);
                sb.append(" <> ");
                // Column 0 is the single max() value selected above.
                long maxDownloadTime = c.getLong(0);
                sb.append(maxDownloadTime);

                execSQL(sb.toString());
            }
        } catch (SQLException e) {
            LOG.E("log", e.getMessage());
        } finally {
            Util.close(c);
        }
    }

    /**
     * Returns null instead of throwing when the query fails; a returned cursor belongs to the
     * caller to close.
     */
    @Override
    public Cursor execRawQuery(String sql) {
        try {
            return rawQuery(sql, null);
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return null;
    }

    /**
     * 获取最新下载时间
     */
    public long getLatestDownloadTime() {
        // Stays 0 when the query fails or yields no row; the max also counts rows flagged as
        // deleted.
        long ret = 0;
        Cursor c = null;
        try {
            String sql = "select max(" + colDownloadTime + ")"+ " from " + EvtaRenDb.currentTableName();
            c = rawQuery(sql, null);
            if (c != null && c.moveToFirst()) {
                ret = c.getLong(0);
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        } finally {
            Util.close(c);
        }
        return ret;
    }

    /**
     * 找到第一张缓存表的表名后缀（即用户名）
     */
    public String findUserSuffix() {
        // Takes the first sqlite_master name matching the pattern "evtaren_%" and strips
        // tablePrefix, so "evtaren_abc" gives "abc". Null is returned when nothing matches or the
        // query fails.
        String ret = null;
        Cursor c = null;
        try {
            String sql = "select name from sqlite_master where name like ?";
            c = rawQuery(sql, new String[]{tablePrefix + "%"});
            if (c != null && c.moveToFirst()) {
                String tbl = c.getString(c.getColumnIndex("name"));
                ret = tbl.substring(tablePrefix.length());
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        } finally {
            Util.close(c);
        }
        return ret;
    }

    /**
     * Whether a table with the given name exists
     */
    public boolean tableExists(String tableName) {
        // True only when sqlite_master lists an entry of type table with exactly this name; the
        // return inside try still runs finally, which closes the cursor.
        Cursor c = null;
        try {
            c = rawQuery("select * from sqlite_master where type=? and name=?", new String[]{"table", tableName});

            return c != null && c.moveToFirst();
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        } finally {
            Util.close(c);
        }
        // Reached only when the query threw.
        return false;
    }

    /**
     * 标记为已删除
     */
    public boolean markDeleted(String bid) {
        // Splits a comma-separated id list, trims each id and binds one ? per id, so "12, 34"
        // becomes "bookid in (?,?)" with args {"12","34"}. True when at least one row changed, and
        // a null list returns false before any update.
        ContentValues cv = new ContentValues();
        cv.put(colFlagDel, 1);
        if (bid == null)
            return false;
        String[] ids = bid.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            if (i > 0)
                placeholders.append(",");
            placeholders.append("?");
        }
        return update(EvtaRenDb.currentTableName(), cv, colBookId + " in (" + placeholders + ")", ids) > 0;
    }

    /**
     * Compiles one parameterized insert or replace and reruns it for each book inside a single
     * transaction; a null or empty list returns at once and null books are skipped.
     */
    public void insertAll(List<EvtaRen> books) {
        if (null == books || books.isEmpty())
            return;
        StringBuilder sb = new StringBuilder();

        sb.append("insert or replace into ");
        sb.append(currentTableName());
        sb.append(" (");
        sb.append(colBookId);
        sb.append(",");
        sb.append(colName);
        sb.append(",");
        sb.append(colAuthor);
        sb.append(",");
        sb.append(colPlayer);
        sb.append(",");
        sb.append(colDownloadTime);
        sb.append(",");
        sb.append(colType);
        sb.append(",");
        sb.append(colCover);
        sb.append(",");
        sb.append(colFlagDel);
        sb.append(",");
        sb.append(colFlagAsset);
        sb.append(",");
        sb.append(colPinyin);
        sb.append(",");
        sb.append(colPinyinAll);
        sb.append(")");
        // Eleven placeholders, matching the eleven columns listed above in the same order.
        sb.append(" values (?,?,?,?,?,?,?,?,?,?,?)");

        this.beginTransaction();
        try {
            SQLiteStatement stat = this.compileStatement(sb.toString());
            int size = books.size();
            for (int i = 0; i < size; i++) {
                EvtaRen book = books.get(i);
                if (book == null)
                    continue;
                // Values are bound as parameters, so they go in as they are; a null binds as NULL.
                stat.bindLong(1, book.id);
                // Every index from 1 to 11 is rebound for each book, so no value carries over from
                // the previous row into the reused statement.
                DatabaseUtils.bindObjectToProgram(stat, 2, book.getBookName());
                DatabaseUtils.bindObjectToProgram(stat, 3, book.author);
                DatabaseUtils.bindObjectToProgram(stat, 4, book.player);
                stat.bindLong(5, book.downloadTime);
                stat.bindLong(6, book.type);
                DatabaseUtils.bindObjectToProgram(stat, 7, book.cover);
                stat.bindLong(8, book.flagDel);
                stat.bindLong(9, book.flagAsset);
                DatabaseUtils.bindObjectToProgram(stat, 10, book.getPinYin());
                DatabaseUtils.bindObjectToProgram(stat, 11, book.getPinYinALL());

                stat.execute();
            }
            /** Mark the transaction successful; it is ended below even when a row fails. */
            this.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; an exception
            // from any execute skips it and the whole batch is rolled back.
            this.endTransaction();
        }
    }

    /**
     * Returns rows whose flagDel is not 1, newest download time first; unlike the list queries,
     * exceptions from rawQuery are not caught here, and the caller must close the cursor.
     */
    public Cursor queryNotDeleted() {
        String sql = "select * from " + EvtaRenDb.currentTableName() + " where " + colFlagDel + " <> " + "1"
                + " order by " + colDownloadTime + " desc";
        return rawQuery(sql, null);
    }

    /**
     * 分页查询
     */
    public List<EvtaRen> queryPage(int offset, int limit) {
        // With offset 20 and limit 10 this returns the 21st to 30th non-deleted rows by newest
        // download time. Null comes back rather than an empty list when the page is empty or the
        // query fails.
        List<EvtaRen> books = null;
        Cursor c = null;
        try {
            String sql = "select * from " + EvtaRenDb.currentTableName() + " where " + colFlagDel + " <> " + 1
                    + " order by " + colDownloadTime + " desc limit " + limit + " offset " + offset;

            c = rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {
                books = new ArrayList<EvtaRen>();
                while (c.moveToNext()) {
                    books.add(EvtaRenDb.fromCursor(c));
                }
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        } finally {
            Util.close(c);
        }
        return books;
    }

    /**
     * query book list sorted by pinyin
     *
     * @return list
     */
    public List<EvtaRen> queryAllSortedByPinyin() {
        // Orders only by the abbreviated pinyin column, ascending, so rows with equal
        // abbreviations have no fixed order; null when there are no rows or the query fails.
        List<EvtaRen> books = null;
        Cursor c = null;
        try {
            String sql = "select * from " + EvtaRenDb.currentTableName() + " where " + colFlagDel + " <> " + "1"
                    + " order by " + colPinyin;
            c = rawQuery(sql, null);

            if (c != null && c.getCount() > 0) {
                books = new ArrayList<EvtaRen>();
                while (c.moveToNext()) {
                    books.add(EvtaRenDb.fromCursor(c));
                }
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        } finally {
            Util.close(c);
        }
        return books;
    }

    /**
     * @return the cursor that point to the list
     */
    public Cursor queryByAsset(boolean isAsset) {
        // Compares flagAsset with 1 when isAsset is true and 0 otherwise, so rows holding any
        // other flagAsset value match neither call; the caller must close the returned cursor.
        String sql = "select * from " + EvtaRenDb.currentTableName() + " where " + colFlagDel + " <> " + 1
                + " and " +colFlagAsset+" == "+(isAsset?1:0)
                + " order by " + colDownloadTime + " desc";
        return rawQuery(sql, null);
    }
}
