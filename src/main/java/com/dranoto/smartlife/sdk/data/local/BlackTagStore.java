package com.dranoto.smartlife.sdk.data.local;

import android.content.ContentValues;
import android.database.Cursor;

import com.dranoto.smartlife.frame.model.BlackTag;
import com.dranoto.smartlife.sdk.storage.table.base.SqliteTableBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags each lock (by device id) must refuse, to be written to the lock when the app connects
 * to it; kept in "_black_tags" when saved. A device that has no entry has nothing to write.
 */
public class BlackTagStore extends SqliteTableBase {
    private static BlackTagStore instance;
    /**
     * Maps device id to that device's tags by tag id. A present but empty map differs from no
     * entry: the empty list is still there to be written.
     */
    private final Map<Integer, Map<Integer, BlackTag>> devices = new HashMap<>();

    /**
     * The first call loads the saved table; later calls return the same instance without
     * reloading.
     */
    public static synchronized BlackTagStore getInstance() {
        if (instance == null) {
            instance = new BlackTagStore();
            instance.load();
        }
        return instance;
    }

    private BlackTagStore() {
    }

    /** The device's tags by tag id, or null when the device has no entry. */
    public Map<Integer, BlackTag> getTags(int devId) {
        return devices.get(devId);
    }

    public void addTag(BlackTag tag) {
        // Creates the device's entry if it is missing. A tag id already present is replaced and
        // keeps its place in the order.
        resetDevice(tag.devId);
        devices.get(tag.devId).put(tag.tagId, tag);
    }

    /**
     * An empty list adds nothing and creates no entry for the device.
     */
    public void addTags(int devId, List<Integer> tagIds) {
        for (int tagId : tagIds) {
            BlackTag tag = new BlackTag();
            tag.devId = devId;
            tag.tagId = tagId;
            addTag(tag);
        }
    }

    /** Forgets the device: nothing is written to it any more. */
    public void deleteTags(int devId) {
        devices.remove(devId);
    }

    /** Gives the device an entry (empty when new), so that its list is written to it. */
    public void resetDevice(int devId) {
        // Existing tags are kept; only a device with no entry gets an empty map.
        if (!devices.containsKey(devId)) {
            devices.put(devId, new LinkedHashMap<Integer, BlackTag>());
        }
    }

    @Override
    public boolean load() {
        // Memory is replaced by the table's contents, dropping unsaved changes.
        devices.clear();
        Cursor cursor = dbHelper.getReadableDatabase().query("_black_tags", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by position: 0 is the device id, 1 the tag id.
            int devId = cursor.getInt(0);
            resetDevice(devId);
            // A null tag marks a device with an empty list, as save writes it.
            if (!cursor.isNull(1)) {
                BlackTag tag = new BlackTag();
                tag.devId = devId;
                tag.tagId = cursor.getInt(1);
                devices.get(devId).put(tag.tagId, tag);
            }
        }
        cursor.close();
        return true;
    }

    @Override
    public boolean save() {
        List<ContentValues> rows = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, BlackTag>> device : devices.entrySet()) {
            // An empty device is saved as one row with a null tag, so load gives it back its empty
            // entry.
            if (device.getValue().isEmpty()) {
                ContentValues row = new ContentValues();
                row.put("_dev", device.getKey());
                row.putNull("_tag");
                rows.add(row);
            }
            for (BlackTag tag : device.getValue().values()) {
                ContentValues row = new ContentValues();
                row.put("_dev", device.getKey());
                row.put("_tag", tag.tagId);
                rows.add(row);
            }
        }
        // Rows exist only for devices held now, so a device removed by deleteTags has none.
        replaceRows("_black_tags", rows);
        return true;
    }

    @Override
    public boolean clear() {
        devices.clear();
        // Also drops the table, whereas deleteTags changes only memory until the next save.
        dropTable(dbHelper.getWritableDatabase(), "_black_tags");
        return true;
    }
}
