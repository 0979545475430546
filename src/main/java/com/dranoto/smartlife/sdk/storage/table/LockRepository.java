/*
 * Keeps the account's locks in memory by id and mirrors them in the _locks table. The single
 * instance loads the table on first use. putLocks merges server results into the map and rewrites
 * the whole table from it, and clear empties both. Lookups by mac scan the map in insertion order,
 * and a separate flag in SdkSettings records whether the lock set is complete.
 */
package com.dranoto.smartlife.sdk.storage.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.dranoto.smartlife.frame.model.Lock;
import com.dranoto.smartlife.sdk.storage.table.base.SqliteTableBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The locks this account may open (the lock set from the lock server), by id, kept in "_locks";
 * whether the set is complete is kept in the settings.
 */
public class LockRepository extends SqliteTableBase {
    private static LockRepository instance;

    /**
     * The LinkedHashMap keeps the order in which ids were first put; replacing an id keeps its
     * place, and getByMac's scan and save's rows follow this order.
     */
    public final Map<String, Lock> locksById = new LinkedHashMap<>();

    public static synchronized LockRepository getInstance() {
        if (instance == null) {
            instance = new LockRepository();
            instance.load();
        }
        return instance;
    }

    private LockRepository() {
    }

    /** The lock with this mac (any case), or null. */
    public Lock getByMac(String mac) {
        for (Lock lock : locksById.values()) {
            // Locks with no mac are skipped, and with duplicate macs the first one in map order
            // wins. A null mac argument matches nothing, since equalsIgnoreCase(null) is false.
            if (lock.getMac() != null && lock.getMac().equalsIgnoreCase(mac)) {
                return lock;
            }
        }
        return null;
    }

    public Collection<Lock> getLocks() {
        // A live view of the map, so later puts or clears show through it.
        return locksById.values();
    }

    /** Adds (or replaces by id) the locks the server sent, and stores them. */
    public void putLocks(Collection<Lock> locks) {
        for (Lock lock : locks) {
            locksById.put(lock.getId(), lock);
        }
        // Rewrites every row from the map, not only the new ones.
        save();
    }

    public void clearLocks() {
        clear();
    }

    public boolean isLockSetReady() {
        // False until set, as SdkSettings returns false for a missing key.
        return SdkSettings.getInstance().getBoolean("lock_set_ready");
    }

    public void setLockSetReady(boolean ready) {
        SdkSettings.getInstance().putBoolean("lock_set_ready", ready);
    }

    @Override
    public boolean load() {
        locksById.clear();
        Cursor cursor = dbHelper.getReadableDatabase().query("_locks", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Lock lock = new Lock();
            // Columns are read by position, in the order the table was created: _id, _mac, _pwd,
            // _type, _dev, _fw.
            lock.setId(cursor.getString(0));
            lock.setMac(cursor.getString(1));
            lock.setPassword(cursor.getString(2));
            lock.setDevType(cursor.getInt(3));
            lock.setDevId(cursor.getInt(4));
            lock.setFwVersion(cursor.getInt(5));
            locksById.put(lock.getId(), lock);
        }
        cursor.close();
        return true;
    }

    @Override
    public boolean save() {
        List<ContentValues> rows = new ArrayList<>();
        for (Lock lock : locksById.values()) {
            ContentValues row = new ContentValues();
            row.put("_id", lock.getId());
            row.put("_mac", lock.getMac());
            row.put("_pwd", lock.getPassword());
            row.put("_type", lock.getDevType());
            row.put("_dev", lock.getDevId());
            row.put("_fw", lock.getFwVersion());
            rows.add(row);
        }
        replaceRows("_locks", rows);
        return true;
    }

    @Override
    public boolean clear() {
        locksById.clear();
        dropTable(dbHelper.getWritableDatabase(), "_locks");
        return true;
    }
}
