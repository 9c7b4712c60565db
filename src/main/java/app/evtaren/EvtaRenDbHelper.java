/*
 * Opens evtaren.db at EvtaRenDb.dbVersion with the application context. On first creation it runs
 * EvtaRenDb's create statement, so the table is named for the user logged in at that moment.
 */
package app.evtaren;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

public class EvtaRenDbHelper extends SQLiteOpenHelper {

    public EvtaRenDbHelper() {
        super(IreaderApplication.getInstance(), EvtaRenDb.dbName, null, EvtaRenDb.dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EvtaRenDb.getSQLCreateBookList());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
