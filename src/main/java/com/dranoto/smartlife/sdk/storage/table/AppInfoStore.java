/*
 * Singleton that holds app records (package name, version name, version code) in memory and
 * mirrors them in the _app_info SQLite table through the inherited dbHelper. load replaces the
 * list with the table's rows, save rewrites the table from the list inside one transaction, and
 * clear empties only the table, leaving the in-memory list as it is. Each operation opens and
 * closes its own database handle.
 */
package com.dranoto.smartlife.sdk.storage.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranoto.smartlife.frame.data.app.model.AppInfoRecord;
import com.dranoto.smartlife.sdk.storage.table.base.SqliteTableBase;

import java.util.ArrayList;
import java.util.List;

public class AppInfoStore extends SqliteTableBase
{
  private static volatile AppInfoStore   instance;
  
  public static AppInfoStore getInstance()
  {
    // Double-checked locking: the volatile field lets the unlocked check see a fully built
    // instance, and the second check inside the lock stops two threads from each creating one.
    if (instance == null)
      synchronized (AppInfoStore.class)
      {
        if (instance == null)
          instance = new AppInfoStore();
      }
    return instance;
  }
  
  private List<AppInfoRecord> records = new ArrayList();
  
  private AppInfoStore() {}
  
  @Override
  public final boolean load()
  {
    // Emptied first so that repeated loads don't add duplicate records; an empty table yields an
    // empty list and still returns true.
    this.records.clear();
    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    Cursor cursor = db.query("_app_info", null, null, null, null, null, null, null);
    

    while (cursor.moveToNext())
    {
      AppInfoRecord record = new AppInfoRecord();
      record.packageName = cursor.getString(cursor.getColumnIndex("_pkg"));
      record.versionName = cursor.getString(cursor.getColumnIndex("_vs"));
      record.versionCode = cursor.getInt(cursor.getColumnIndex("_vi"));
      this.records.add(record);
    }
    
    cursor.close();
    db.close();
    return true;
  }
  
  @Override
  public final boolean save()
  {
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    db.beginTransaction();
    try
    {
      // The table is emptied and rewritten from the in-memory records
      dropTable(db, "_app_info");
      for (AppInfoRecord record : this.records)
      {
        ContentValues values = new ContentValues();
        values.put("_pkg", record.packageName);
        values.put("_vs", record.versionName);
        values.put("_vi", record.versionCode);
        db.insert("_app_info", null, values);
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
      // The rewrite was rolled back: nothing was saved.
      return false;
    } finally {
      db.endTransaction();
      db.close();
    }
    return true;
  }
  
  @Override
  public final boolean clear()
  {
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    dropTable(db, "_app_info");
    db.close();
    return true;
  }
}
