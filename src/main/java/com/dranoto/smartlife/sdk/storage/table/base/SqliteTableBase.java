package com.dranoto.smartlife.sdk.storage.table.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranoto.smartlife.sdk.control.LopeManager;

import java.util.List;

/**
 * A table of the SDK's one SQLite database (in the app context LopeManager holds); every table is
 * created with the database.
 */
public abstract class SqliteTableBase {
    /**
     * One helper is shared by all tables and created by the first table constructed.
     * MainApplication.onCreate sets the context this helper needs.
     */
    private static SQLiteOpenHelper helper;

    protected final SQLiteOpenHelper dbHelper;

    protected SqliteTableBase() {
        // The lock makes two tables built at once share one helper.
        synchronized (SqliteTableBase.class) {
            if (helper == null) {
                helper = new Database(LopeManager.getInstance().context);
            }
            dbHelper = helper;
        }
    }

    public abstract boolean load();

    public abstract boolean save();

    public abstract boolean clear();

    /** Empties the table; it stays, ready for new rows. */
    protected void dropTable(SQLiteDatabase db, String name) {
        // A delete with no where clause removes every row and keeps the schema.
        db.delete(name, null, null);
    }

    /** Empties the table and writes these rows in its place, in one transaction. */
    protected void replaceRows(String table, List<ContentValues> rows) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            dropTable(db, table);
            for (ContentValues row : rows) {
                db.insert(table, null, row);
            }
            // Without this, endTransaction rolls back and the old rows stay.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // onCreate runs only when the file does not exist yet. onUpgrade does nothing, so
            // raising the version alone changes no table.
            super(context, "lope_sdk.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE _app_info (_pkg TEXT, _vs TEXT, _vi INTEGER)");
            // SdkSettings' replace-on-conflict writes rely on this primary key.
            db.execSQL("CREATE TABLE _settings (_key TEXT PRIMARY KEY, _value INTEGER)");
            // LockRepository.load reads these columns by position, so their order matters.
            db.execSQL("CREATE TABLE _locks (_id TEXT, _mac TEXT, _pwd TEXT, _type INTEGER, _dev INTEGER, _fw INTEGER)");
            // a row with a NULL tag keeps a device whose list was reset to empty
            db.execSQL("CREATE TABLE _black_tags (_dev INTEGER, _tag INTEGER)");
            db.execSQL("CREATE TABLE _access (_account TEXT, _lock TEXT, _dev INTEGER, _start INTEGER, _end INTEGER, _result INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
