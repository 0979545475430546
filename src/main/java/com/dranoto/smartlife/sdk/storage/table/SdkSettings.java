/*
 * Holds boolean switches in a map backed by the _settings table, one row per key. The single
 * instance loads all rows on first use, and every putBoolean writes the whole map back. Each key
 * replaces its old row because _key is the primary key.
 */
package com.dranoto.smartlife.sdk.storage.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.sdk.storage.table.base.SqliteTableBase;

import java.util.HashMap;
import java.util.Map;

/** The SDK's switches (shake to open, pending tag clear, lock set ready), kept in "_settings". */
public class SdkSettings extends SqliteTableBase {
    private static SdkSettings instance;
    private final Map<String, Boolean> values = new HashMap<>();

    public static synchronized SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
            instance.load();
        }
        return instance;
    }

    private SdkSettings() {
    }

    /** False when never set. */
    public boolean getBoolean(String key) {
        Boolean value = values.get(key);
        // A missing key gives false instead of unboxing null.
        return value != null && value;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
        save();
    }

    @Override
    public boolean load() {
        values.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("_settings", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Values are stored as 0 or 1, and any non-zero value reads as true.
            values.put(cursor.getString(0), cursor.getInt(1) != 0);
        }
        cursor.close();
        return true;
    }

    @Override
    public boolean save() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            ContentValues row = new ContentValues();
            row.put("_key", entry.getKey());
            row.put("_value", entry.getValue() ? 1 : 0);
            // CONFLICT_REPLACE swaps out the row with the same _key, so saving twice still leaves
            // one row per key.
            db.insertWithOnConflict("_settings", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return true;
    }

    @Override
    public boolean clear() {
        values.clear();
        // Empties the table as well as the map, so a later load also finds nothing.
        dropTable(dbHelper.getWritableDatabase(), "_settings");
        return true;
    }
}
