/*
 * Keeps a user's email in the table user, of which only the first row returned is ever read.
 * insert appends a row, and nothing here replaces or deletes one. getUser, getEmail and getCount
 * read back through the same per-call lock, open and close pattern used by the other ORM classes.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;
import com.telritia.model.User;

public class UserOrm {

  public static final String TABLE = "user";
  public static final String CREATE_TABLE = "create table "+TABLE+" (id integer primary key autoincrement, email text null)";
  public static final String DROP_TABLE = "drop table if exists "+TABLE;
  
  public static User getUser(Context context){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    User user = null;
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        String sql = "select * from "+TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        // An empty table or a failure leaves user null. Otherwise a User is built from the context
        // and given only the email of whichever row SQLite returns first.
        if (cursor.getCount() > 0){
          cursor.moveToFirst();
          user = new User(context);
          user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        }   
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return user;
  }
  
  public static int getCount(Context context){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    int count = 0;
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        // Counting id gives the number of stored rows, and the result is 0 when the table is empty
        // or reading fails.
        String sql = "select count(id) from "+TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0){
          cursor.moveToFirst();
          count = cursor.getInt(0);
        }   
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return count;
  }
  
  public static String getEmail(Context context){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    // This starts as the empty string, which is what comes back when there is no row or reading
    // fails.
    String email = "";
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        String sql = "select * from "+TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()){
          email = cursor.getString(cursor.getColumnIndex("email"));
        }   
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return email;
  }
  
  public static boolean insert(Context context, String email){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    try{
      dbClient.beginWriteLock();
      db = dbClient.getWritableDatabase();
      ContentValues values = new ContentValues();
      // The email may be null because the column allows it, and the id is generated, so each call
      // adds another row.
      values.put("email", email);
      if (db != null){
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
