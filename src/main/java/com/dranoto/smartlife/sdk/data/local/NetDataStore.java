/*
 * Holds unsent access records in a list guarded by the instance's lock. Every method that touches
 * the list or the table is synchronized. save empties the list through takeAll into rows, and load
 * reads the rows back into the list and drops the table, so a record is held in one place at a
 * time.
 */
package com.dranoto.smartlife.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.frame.model.Access;
import com.dranoto.smartlife.sdk.storage.table.base.SqliteTableBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Access records that could not be sent yet. cacheNetData moves them into "_access";
 * prepareSyncData moves them back, to be sent.
 */
public class NetDataStore extends SqliteTableBase {
    /**
     * Created lazily without loading, so stored rows stay in the table until prepareSyncData or
     * load runs.
     */
    private static NetDataStore instance;
    private final List<Access> unsent = new ArrayList<>();

    public static synchronized NetDataStore getInstance() {
        if (instance == null) {
            instance = new NetDataStore();
        }
        return instance;
    }

    private NetDataStore() {
    }

    public synchronized void add(Access access) {
        unsent.add(access);
    }

    /** Takes every unsent record out of the store. */
    public synchronized List<Access> takeAll() {
        // Copies before clearing, so the caller owns the returned list and later adds never reach
        // it.
        List<Access> all = new ArrayList<>(unsent);
        unsent.clear();
        return all;
    }

    /** Loads the stored unsent records, to be sent. */
    public void prepareSyncData() {
        load();
    }

    /** Stores the unsent records. */
    public void cacheNetData() {
        save();
    }

    @Override
    public synchronized boolean load() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query("_access", null, null, null, null, null, null);
        // Reads columns by position, expecting account, lock, device id, start, end and result in
        // the order save writes them. Loaded records are appended after any already in the list.
        while (cursor.moveToNext()) {
            Access access = new Access();
            access.setAccountId(cursor.getString(0));
            access.setLockId(cursor.getString(1));
            access.setDevId(cursor.getInt(2));
            access.setStartTime(cursor.getLong(3));
            access.setEndTime(cursor.getLong(4));
            access.setResult(cursor.getInt(5));
            unsent.add(access);
        }
        cursor.close();
        // Dropped only after all rows are read, so the same records are not loaded twice.
        dropTable(db, "_access");
        return true;
    }

    @Override
    public synchronized boolean save() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // takeAll re-enters the lock save already holds and leaves the list empty, so a second
        // save with no new records inserts nothing.
        for (Access access : takeAll()) {
            ContentValues row = new ContentValues();
            row.put("_account", access.getAccountId());
            row.put("_lock", access.getLockId());
            row.put("_dev", access.getDevId());
            row.put("_start", access.getStartTime());
            row.put("_end", access.getEndTime());
            row.put("_result", access.getResult());
            db.insert("_access", null, row);
        }
        return true;
    }

    @Override
    public synchronized boolean clear() {
        unsent.clear();
        dropTable(dbHelper.getWritableDatabase(), "_access");
        return true;
    }
}
