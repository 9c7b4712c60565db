/*
 * Opens the cloud.db SQLite file at schema version 10 with the application context. On first
 * creation it runs DownloadTaskFactory's create statement, and an upgrade changes nothing.
 */
package app.evtaren;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

public class CloudDbHelper extends SQLiteOpenHelper {
	
    public CloudDbHelper() {
        super(IreaderApplication.getInstance(), "cloud.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	db.execSQL(DownloadTaskFactory.getSQLCreateBookList());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	
    }

}
