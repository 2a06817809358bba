/*
 * Keeps one stored count per type string in the table type_count, using the same per-call lock,
 * open and close pattern as the other ORM classes. The type column is not unique and update
 * creates no row, so a type is added once with insert and afterwards changed with update.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;

public class TypeCountOrm {

  private static final String TAG = TypeCountOrm.class.getSimpleName();
  public static final String TABLE = "type_count";
  public static final String CREATE_TABLE = "create table "+TABLE+" (id integer primary key autoincrement, type text not null, count integer not null default 0)";
  public static final String DROP_TABLE = "drop table if exists "+TABLE;
  
  public static int getCount(Context context, String type){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    int count = 0;
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        String sql = "select count from "+TABLE+" where type = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{type});
        // If several rows share the type, the first one returned is read; with no row, or on an
        // exception, 0 is returned.
        if (cursor.moveToFirst()){
          count = cursor.getInt(cursor.getColumnIndex("count"));
        }
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return count;
  }
  
  public static boolean update(Context context, String type, int count){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    try{
      dbClient.beginWriteLock();
      db = dbClient.getWritableDatabase();
      if (db != null){
        // Bound arguments keep the type string out of the SQL text. When no row has this type
        // nothing changes, and true is still returned.
        db.execSQL("update "+TABLE+" set count = ? where type = ?", new Object[]{count, type});
        return true;
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endWriteLock();
    }
    return false;
  }
  
  public static boolean insert(Context context, String type, int count){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    try{
      dbClient.beginWriteLock();
      db = dbClient.getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("type", type);
      values.put("count", count);
      if (db != null){
        // The id is left to autoincrement, so each call adds a new row even when the type is
        // already present.
        db.insert(TABLE, null, values);
        return true;
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e){}
      dbClient.endWriteLock();
    }
    return false;
  }
}
