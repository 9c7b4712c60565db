/*
 * Persists download tasks in one SQLite table keyed by a unique file path and rebuilds them at
 * startup. The outer class is the synchronized entry point: save and saveStatus upsert through the
 * inner DownloadStore, removeByPath deletes a row, loadAll opens the database and fills a caller's
 * map, and close releases the connection. DatabaseHelper creates the table from the SQL built by
 * createTableSql, and parseTask turns each cursor row back into a DownloadTask. Upserts return
 * without writing while the store is not open, so loadAll or another openDatabase call must run
 * before saves take effect.
 */
package app.download2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.plugin.download.DOWNLOAD_INFO;
import com.torbedor.plugin.download.Download;
import com.torbedor.plugin.fileDownload.FileDownloadConfig;
import com.torbedor.utils.APPUtil;
import com.torbedor.utils.ContextUtils;
import com.torbedor.utils.LOG;
import com.torbedor.utils.STR;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 下载数据表,负责将下载信息持久化到一张表中
 */
public class DownloadDatabase {


    /* 数据库名称 */
    public static final String TABLE_NAME = "TBFileDownload";
    /* 数据库字段 */
    public static final String ID_COLUMN = "id";
    public static final String ROW_ID_COLUMN = "_id";
    public static final String FILE_PATH_COLUMN = "FilePath";
    /**
     * Holds the PluginInfo JSON from toJsonString; it is written only on insert and never changed
     * by an update.
     */
    public static final String BASE_COLUMN = "Base";
    /**
     * Holds the task's extra as JSON text, or an empty string when extra is null; it is rewritten
     * on every upsert.
     */
    public static final String EXT_COLUMN = "Ext";
    public static final String STATUS_COLUMN = "DownloadStatus";
    /**
     * Stores taskInfo.pluginId, and parseTask reads this column back into pluginId.
     */
    public static final String FILE_NAME_COLUMN = "DownloadFileName";
    public static final String FILE_SIZE_COLUMN = "DownloadFileSize";
    public static final String URL_COLUMN = "DownloadURL";
    /**
     * 1 for a silent task and 0 otherwise; parseTask treats only the value 1 as silent.
     */
    public static final String AUTO_STATUS_COLUMN = "AutoStatus";
    /**
     * Holds the task's createTime, which parseTask parses back with Long.parseLong.
     */
    public static final String EXT2_COLUMN = "Ext2";
    public static final String EXT3_COLUMN = "Ext3";
    public static final String EXT4_COLUMN = "Ext4";
    public static final String EXT5_COLUMN = "Ext5";
    public static final String EXT6_COLUMN = "Ext6";

    /**
     * Created by the constructor; the outer methods reach SQLite only through this object.
     */
    public DownloadStore store;
    /**
     * Holds the last saved status for each file path. removeByPath drops the path's entry.
     */
    public LinkedHashMap<String, Integer> lastStatusByPath = new LinkedHashMap<>();


    public DownloadDatabase() {
        store = new DownloadStore();
    }

    /**
     * 保存数据库
     */
    public synchronized void save(DownloadTask task) {
        // A null task is ignored quietly, and upsert itself also returns without writing while the
        // database is closed.
        if (task == null || store == null) {
            return;
        }
        store.upsert(task);
    }

    /**
     * 删除数据库记录
     */
    public final synchronized boolean removeByPath(String filePathName) {
        // The cached status is dropped before any check, so even an empty path or a failed delete
        // clears it, and the next saveStatus for this path writes whatever the status is.
        lastStatusByPath.remove(filePathName);
        // Short-circuits: false for a path STR.isEmpty reports empty or a missing store, otherwise
        // true only when at least one row was deleted.
        return !STR.isEmpty(filePathName)
                && store != null
                && store.deleteRow(filePathName);
    }

    /**
     * 加载本地下载任务
     */
    public synchronized void loadAll(LinkedHashMap<String, DownloadTask> dataMap) {
        Cursor cursor = null;
        try {
            // Opens or reopens the writable database first; this is also what lets later save and
            // saveStatus calls write.
            store.openDatabase();
            // queryAll returns null when the open failed, which leaves dataMap untouched.
            cursor = store.queryAll();
            if (cursor != null) {
                DownloadTask task;
                while (cursor.moveToNext()) {
                    task = parseTask(cursor);
                    // Rows that parseTask can't rebuild come back null and are skipped instead of
                    // ending the load.
                    if (task != null) {
                        dataMap.put(task.taskInfo.getFilePath(), task);
                    }
                }
            }
        } catch (Throwable e) {
            // Any other failure is logged and ends the load early; tasks already put into dataMap
            // stay there.
            LOG.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * 释放数据库连接
     */
    public synchronized void close() {
        // Only the connection is closed; the helper is kept so a later openDatabase reuses it.
        if(store != null && store.isReady()) {
            store.closeDatabase();
        }

    }

    /**
     * Passed to SQLiteOpenHelper; since onUpgrade and onDowngrade are empty, raising it leaves an
     * existing table's columns as they are.
     */
    public static final int DB_VERSION = 1;

    public class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper() {
            // The database file takes its name from TABLE_NAME and is opened with the app context
            // from ContextUtils.
            super(ContextUtils.getContext(), TABLE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created; the statement also carries "if
            // not exists".
            db.execSQL(createTableSql());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Overridden as a no-op because SQLiteOpenHelper's default onDowngrade throws, which would
         * make opening fail after a version decrease.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 数据库操作类
     */
    public class DownloadStore {

        /**
         * Built lazily by openDatabase and reused across reopenings.
         */
        public DatabaseHelper helper;

        /**
         * Null until the first successful open; isReady checks both null and the open state.
         */
        public SQLiteDatabase database;

        public synchronized void ensureOpen() {
            if (!isReady()) {
                openDatabase();
            }
        }

        public synchronized boolean isReady() {
            return database != null && database.isOpen();
        }

        public synchronized void openDatabase() {
            if (helper == null) {
                helper = new DatabaseHelper();
            }

            // An error from getWritableDatabase is logged and swallowed, leaving the store not
            // ready, so later upserts and queries return without touching SQLite.
            try {
                // 数据库已关闭时重新打开, 避免与ensureOpen相互递归
                if (database == null || !database.isOpen()) {
                    // getWritableDatabase creates the file and runs onCreate when the database
                    // doesn't exist yet.
                    database = helper.getWritableDatabase();
                }
                ensureOpen();
            } catch (Throwable e) {
                LOG.e(e);
            }
        }

        public synchronized void closeDatabase() {
            // Closing only when open keeps a second close call harmless.
            if (isReady()) {
                database.close();
            }
        }

        /**
         * Inserts a full row for a new path, otherwise updates only the changing columns; both the
         * lookup and the WHERE clause use mDownloadInfo.filePathName. Exceptions are swallowed, so
         * a failed write leaves the stored row as it was.
         */
        private void upsert(DownloadTask task) {
            try {
                if (!isReady()) {
                    return;
                }
                if (task != null) {
                    ContentValues values = new ContentValues();
                    // An empty string instead of null keeps the column non-null; parseTask builds
                    // an empty JSONObject for a value STR.isEmptyNull reports empty.
                    String ext = "";
                    if (task.taskInfo.extra != null) {
                        ext = task.taskInfo.extra.toJson().toString();
                    }
                    // exists queries the row and parses it through parseTask, so a stored row
                    // parseTask can't rebuild counts as absent and leads to the insert branch.
                    boolean exist = DownloadStore.this.exists(task.mDownloadInfo.filePathName);
                    if (!exist) {
                        values.put(FILE_PATH_COLUMN, task.mDownloadInfo.filePathName);
                        values.put(BASE_COLUMN, task.taskInfo.toJsonString());
                        values.put(EXT_COLUMN, ext);

                        // 区分静默|显示下载
                        values.put(AUTO_STATUS_COLUMN, task.taskInfo.silent == true ? 1 : 0);
                        // 记录任务创建时间
                        values.put(EXT2_COLUMN, task.taskInfo.createTime);

                        values.put(FILE_NAME_COLUMN, task.taskInfo.pluginId);
                        values.put(STATUS_COLUMN, task.taskInfo.downloadInfo.downloadStatus);
                        values.put(FILE_SIZE_COLUMN, task.taskInfo.downloadInfo.fileTotalSize);
                        values.put(URL_COLUMN, task.taskInfo.url);

                        // Because FilePath is UNIQUE, at most one row can hold a given path.
                        database.insert(TABLE_NAME, null, values);
                    } else {
                        // The update leaves FilePath, Base, Ext2, the pluginId column and the URL
                        // as first inserted; only Ext, AutoStatus, status and total size change.
                        values.put(EXT_COLUMN, ext);
                        values.put(AUTO_STATUS_COLUMN, task.taskInfo.silent == true ? 1 : 0);

                        values.put(STATUS_COLUMN, task.taskInfo.downloadInfo.downloadStatus);
                        values.put(FILE_SIZE_COLUMN, task.taskInfo.downloadInfo.fileTotalSize);

                        database.update(TABLE_NAME, values, FILE_PATH_COLUMN + "= ?",
                                new String[]{task.mDownloadInfo.filePathName});
                    }
                }
            } catch (Exception e) {
            }
        }

        /**
         * 是否存在记录
         *
         * @param filePathName 文件路径
         * @return true表示存在, false表示不存在
         */
        private boolean exists(String filePathName) {
            return queryByPath(filePathName) != null;
        }

        /**
         * 查询对应下载记录
         *
         * @param filePathName 文件路径
         */
        private DownloadTask queryByPath(String filePathName) {
            // Returns null when the database is closed, no row matches, the row can't be parsed or
            // an SQLException occurs; the cursor is closed in each case.
            if (!isReady()) {
                return null;
            }
            Cursor cursor = null;
            try {
                // The path goes in as a bind argument, so quotes or other special characters in
                // file paths don't alter the SQL.
                cursor = database.query(TABLE_NAME, null, FILE_PATH_COLUMN + "=?", new String[]{filePathName},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    // Only the first row is read; the UNIQUE FilePath column allows at most one
                    // match.
                    return DownloadDatabase.this.parseTask(cursor);
                }
            } catch (SQLException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * 删除对应记录
         *
         * @param filePathName 文件路径
         */
        private boolean deleteRow(String filePathName) {
            boolean ret = false;
            try {
                // Returns false when the database is closed or an SQLiteException occurs, and true
                // only when the delete reports at least one removed row.
                if (database != null && database.isOpen()) {
                    ret = database.delete(TABLE_NAME, FILE_PATH_COLUMN + " =?",
                            new String[]{filePathName}) > 0;
                }
            } catch (SQLiteException e) {
            }
            return ret;
        }

        private Cursor queryAll() {
            // Returns null when the database isn't open; the caller owns the returned cursor and
            // must close it, as loadAll does.
            if (isReady()) {
                String sql = "select * from " + TABLE_NAME;
                return database.rawQuery(sql, null);
            }
            return null;
        }
    }

    /**
     * Pairs a column name with its SQL type text; only createTableSql uses it, to assemble the
     * create statement.
     */
    public static final class ColumnDef {
        public String name;
        public String type;

        public ColumnDef(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    /**
     * Builds one statement from an ordered column list, giving "create table if not exists
     * TBFileDownload (id integer primary key autoincrement,FilePath text UNIQUE,Base text, … ,Ext6
     * text);".
     */
    public static final String createTableSql() {
        final List<ColumnDef> columnDefs = new ArrayList<>();

        ColumnDef idCol = new ColumnDef(
                ID_COLUMN, "integer primary key autoincrement");
        columnDefs.add(idCol);

        // UNIQUE on FilePath makes the path the key that upsert, delete and lookup all rely on.
        ColumnDef filePathCol = new ColumnDef(FILE_PATH_COLUMN, "text UNIQUE");
        columnDefs.add(filePathCol);

        ColumnDef baseCol = new ColumnDef(BASE_COLUMN, "text");
        columnDefs.add(baseCol);

        ColumnDef extCol = new ColumnDef(EXT_COLUMN, "text");
        columnDefs.add(extCol);

        ColumnDef statusCol = new ColumnDef(STATUS_COLUMN, "integer");
        columnDefs.add(statusCol);

        ColumnDef fileNameCol = new ColumnDef(FILE_NAME_COLUMN, "text");
        columnDefs.add(fileNameCol);

        ColumnDef fileSizeCol = new ColumnDef(FILE_SIZE_COLUMN, "integer");
        columnDefs.add(fileSizeCol);

        ColumnDef urlCol = new ColumnDef(URL_COLUMN, "text");
        columnDefs.add(urlCol);

        ColumnDef autoCol = new ColumnDef(AUTO_STATUS_COLUMN, "integer");
        columnDefs.add(autoCol);

        ColumnDef ext2Col = new ColumnDef(EXT2_COLUMN, "text");
        columnDefs.add(ext2Col);

        ColumnDef ext3Col = new ColumnDef(EXT3_COLUMN, "text");
        columnDefs.add(ext3Col);

        ColumnDef ext4Col = new ColumnDef(EXT4_COLUMN, "text");
        columnDefs.add(ext4Col);

        ColumnDef ext5Col = new ColumnDef(EXT5_COLUMN, "text");
        columnDefs.add(ext5Col);

        ColumnDef ext6Col = new ColumnDef(EXT6_COLUMN, "text");
        columnDefs.add(ext6Col);

        final StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(TABLE_NAME)
                .append(" (");
        final int size = columnDefs.size();
        for (int i = 0; i < size; i++) {
            final ColumnDef col = columnDefs.get(i);
            if (col != null) {
                sb.append(col.name).append(" ").append(col.type);
                // The comma goes after every column except index size - 1, so the list ends
                // without a trailing comma before ");".
                if (i != (size - 1)) {
                    sb.append(",");
                }
            }
        }
        sb.append(");");
        return sb.toString();
    }

    /**
     * Rebuilds a task from the current cursor row: the Base JSON gives the PluginInfo, and the
     * other columns overwrite silent, pluginId, url, size, status and createTime. Any exception,
     * such as malformed JSON, makes it return null.
     */
    private DownloadTask parseTask(Cursor cursor) {
        try {
            String base = cursor
                    .getString(cursor.getColumnIndex(BASE_COLUMN));
            String ext = cursor
                    .getString(cursor.getColumnIndex(EXT_COLUMN));

            int autoStatus = cursor
                    .getInt(cursor.getColumnIndex(AUTO_STATUS_COLUMN));
            boolean silent = autoStatus == 1;

            String timeStr = cursor.getString(cursor.getColumnIndex(EXT2_COLUMN));

            JSONObject baseObj = new JSONObject(base);
            PluginInfo obj = PluginInfo.fromJson(baseObj);
            obj.silent = silent;

            JSONObject extObj = STR.isEmptyNull(ext) ? new JSONObject() : new JSONObject(ext);

            // 数据信息补全
            obj.pluginId = cursor.getString(cursor
                    .getColumnIndex(FILE_NAME_COLUMN));
            obj.url = cursor.getString(cursor
                    .getColumnIndex(URL_COLUMN));

            // Download info
            int fileTotalSize = cursor.getInt(cursor
                    .getColumnIndex(FILE_SIZE_COLUMN));
            int state = cursor.getInt(cursor.getColumnIndex(STATUS_COLUMN));
            final String targetFilePath = cursor.getString(cursor.getColumnIndex(FILE_PATH_COLUMN));
            // Second location checked for TYPE_EXTERNAL_PKG tasks: a "zy.skin" file in the
            // directory getSkinUnzipDstPath gives for the plugin's name.
            String tempFilePath = FileDownloadConfig.getSkinUnzipDstPath(obj.name) + File.separator + "zy.skin";

            // An empty stored path falls back to getDownloadFullPath(pluginId).
            String filePathName = STR.isEmptyNull(targetFilePath) ? FileDownloadConfig.getDownloadFullPath(obj.pluginId) : targetFilePath;
            int downloadState = state;
            // Paths containing APPLICATION_ID keep their stored status without a file check.
            // Otherwise an unreadable file turns the status into STATUS_STOP, unless the task is
            // TYPE_EXTERNAL_PKG and its "zy.skin" file is readable; for example, a RUN row whose
            // file was deleted is loaded as STOP.
            if (!STR.isEmptyNull(targetFilePath)) {
                if (targetFilePath.contains(APPUtil.APPLICATION_ID)) {
                    // APP专用地址暂使用原路径
                } else if (!new File(targetFilePath).canRead()) {
                    if (!((obj.type == PluginInfo.TYPE_EXTERNAL_PKG) && new File(tempFilePath).canRead())) {
                        downloadState = Download.STATUS_STOP;
                    }
                }
            }
            DownloadExtra extra = DownloadExtra.fromJson(extObj);

            // The last argument is true, as in DownloadListLoader's handleResponse.
            obj.downloadInfo = new DOWNLOAD_INFO(filePathName, obj.url,
                    fileTotalSize, obj.isRange, true);
            // A task stored as running is restored as paused, so a reloaded task never starts out
            // running: RUN becomes PAUSE, while STOP or FINISH stay as they are.
            obj.downloadInfo.downloadStatus = downloadState == Download.STATUS_RUN ? Download.STATUS_PAUSE
                    : downloadState;
            obj.extra = extra;
            long currTime = System.currentTimeMillis();
            // A null or empty Ext2 uses the load time; a non-numeric value throws and drops the
            // whole row.
            obj.createTime = timeStr == null || timeStr.equals("") ? currTime
                    : Long.parseLong(timeStr);
            return new DownloadTask(obj);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 根据下载状态做一些防止下载状态反复频繁入库
     */
    public synchronized void saveStatus(DownloadTask mTask) {
        if (mTask == null) {
            return;
        }

        String filePath = mTask.taskInfo.downloadInfo.filePathName;
        // Skips the write when the status equals the last one saved for this path; saving RUN,
        // RUN, PAUSE for one path writes twice, skipping the second RUN.
        if (lastStatusByPath.containsKey(filePath)) {
            if (lastStatusByPath.get(filePath) == mTask.taskInfo.downloadInfo.downloadStatus) {
                return;
            }
        }
        // The cache is updated before the upsert, so if the store isn't open the status still
        // counts as saved and the same status is not retried.
        lastStatusByPath.put(filePath, mTask.taskInfo.downloadInfo.downloadStatus);
        store.upsert(mTask);
    }

}
