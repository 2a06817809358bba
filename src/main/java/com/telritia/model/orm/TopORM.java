/*
 * Stores and reads the cached list of videos in the SQLite table "top", mapping each row to a
 * Video and back. Every public method builds its own SQLiteClient, takes that client's read or
 * write lock, opens a database, runs one statement, and then closes the database and releases the
 * lock in finally, so no connection or lock is kept between calls. Exceptions are swallowed:
 * readers fall back to 0 or null, and writers return false. toContentValues and cursorToVideo are
 * the two mapping points, so a new column has to be added to both and to CREATE_TABLE.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;
import com.telritia.model.Video;

import java.util.ArrayList;

public class TopORM {

  private static final String TAG = TopORM.class.getSimpleName();
  private static final String TABLE = "top";
  private static final String ID = "id";
  private static final String PARTNERS_ID = "partners_id";
  private static final String TITLE = "title";
  private static final String DESC = "desc";
  private static final String GENRES = "genres";
  private static final String DURATION = "duration";
  private static final String DURATION_FULL = "duration_full";
  private static final String YEAR = "year";
  private static final String PRODUCTION = "production";
  private static final String THUMB = "thumb";
  private static final String TYPE = "type";
  private static final String CREATED = "created";
  private static final String VOTES = "votes";
  private static final String ACTORS = "actors";
  private static final String DIRECTOR = "director";
  private static final String PRODUCENT = "producent";
  
  /**
   * The id column is filled from Video.getId() rather than generated, so inserting the same video
   * twice collides on the primary key.
   */
  public static final String CREATE_TABLE = "CREATE TABLE "+TABLE+" (id INTEGER PRIMARY KEY, partners_id INTEGER, title TEXT, desc TEXT NULL, genres TEXT NULL, duration INTEGER NULL, duration_full TEXT NULL, year TEXT NULL, production TEXT NULL, thumb TEXT, type TEXT, created INTEGER, votes REAL NULL,actors TEXT NULL, director TEXT NULL, producent TEXT NULL )";
  public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE;
  
  
  /**
   * Pobiera liczbę wszystkich filmów
   */
  public static int getCount(Context context){
    // The lock is taken before the database is opened and released in finally after it is closed,
    // so the release also runs when the query throws.
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    int count = 0;
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        String sql = "select count("+ID+") from "+TABLE;
        Cursor cursor = db.rawQuery(sql, null);
        // A count() query yields one row, so this guard only matters if none comes back; count
        // stays 0 then, and also on any exception.
        if (cursor.getCount() > 0){
          cursor.moveToFirst();
          count = cursor.getInt(0);
        }
        cursor.close();
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return count;
  }
  
  /**
   * Pobiera listę filmów
   */
  public static ArrayList<Video> getVideos(Context context){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    // This stays null when the table is empty or reading fails, so callers must check for null
    // rather than for an empty list.
    ArrayList<Video> videoList = null;
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        // Rows come back highest votes first, and SQLite decides the order among equal votes.
        String sql = "select * from "+TABLE+" order by "+VOTES+" desc";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0){
          videoList = new ArrayList<Video>();
          cursor.moveToFirst();
          while (!cursor.isAfterLast()){
            Video video = cursorToVideo(cursor);
            videoList.add(video);
            cursor.moveToNext();
          }
        }
        cursor.close();
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return videoList;
  }
  
  /**
   * Pobiera dane filmu o zadanym id
   */
  public static Video getById(Context context, long videoId){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    Video video = null;
    try{
      dbClient.beginReadLock();
      db = dbClient.getReadableDatabase();
      if (db != null){
        // videoId is a long, so the concatenation can only produce a numeric literal; when no row
        // matches, video stays null.
        String sql = "select * from "+TABLE+" where "+ID+" = "+videoId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0){
          cursor.moveToFirst();
          video = cursorToVideo(cursor);
        }
        cursor.close();
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endReadLock();
    }
    return video;
  }
  
  
  /**
   * Usuwa wszystkie filmy
   */
  public static boolean delete(Context context){
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    try{
      dbClient.beginWriteLock();
      db = dbClient.getWritableDatabase();
      if (db != null){
        // A null where clause removes every row, and true is returned whatever number of rows
        // went, including zero.
        db.delete(TABLE, null, null);
        return true;
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endWriteLock();
    }
    return false;
  }
  
  /**
   * Dodaje film
   */
  public static boolean insert(Context context, Video video){
    ContentValues values = toContentValues(video);
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    try{
      dbClient.beginWriteLock();
      db = dbClient.getWritableDatabase();
      if (db != null){
        // The row id returned by insert is not checked, so true means the call was made, not that
        // a row was added; a duplicate id makes SQLiteDatabase.insert return -1 and still ends
        // here.
        db.insert(TABLE, "null", values);
        return true;
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e) {}
      dbClient.endWriteLock();
    }
    return false;
  }
  
  /**
   * Uaktualnia film
   */
  public static boolean update(Context context, Video video){
    ContentValues values = toContentValues(video);
    SQLiteClient dbClient = new SQLiteClient(context);
    SQLiteDatabase db = null;
    try{
      dbClient.beginWriteLock();
      db = dbClient.getWritableDatabase();
      if (db != null){
        // Rows are matched on the video's id, and if none matches nothing changes but true is
        // still returned. The values also carry id, which rewrites it to the same number.
        db.update(TABLE, values, ID+" = "+video.getId(), null);
        return true;
      }
    } catch (Exception e) {
    } finally {
      if (db != null) try { db.close(); } catch(Exception e){}
      dbClient.endWriteLock();
    }
    return false;
  }
  
  /**
   * Every column is written except desc, created and votes, so an insert leaves those NULL and an
   * update leaves their stored values as they were.
   */
  private static ContentValues toContentValues(Video video){
    ContentValues values = new ContentValues();
    values.put(ID, video.getId());
    values.put(PARTNERS_ID, video.getPartnersId());
    values.put(TITLE, video.getTitle());                                                            
    values.put(GENRES, video.getGenres());
    values.put(DURATION, video.getDuration());
    values.put(DURATION_FULL, video.getDurationFull());
    values.put(YEAR, video.getYear());
    values.put(PRODUCTION, video.getProduction());
    values.put(THUMB, video.getThumb());
    values.put(TYPE, video.getType());
    values.put(ACTORS, video.getActors());
    values.put(DIRECTOR, video.getDirector());
    values.put(PRODUCENT, video.getProducent());
    return values;
  }
  
  /**
   * Each column is looked up by name, so this works with select * whatever the column order. desc,
   * created and votes are not read, so the Video carries only what toContentValues writes.
   */
  private static Video cursorToVideo(Cursor cursor){
    Video video = new Video();
    video.setId(cursor.getInt(cursor.getColumnIndex(ID)));
    video.setPartnersId(cursor.getInt(cursor.getColumnIndex(PARTNERS_ID)));
    video.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
    video.setGenres(cursor.getString(cursor.getColumnIndex(GENRES)));
    video.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
    video.setDurationFull(cursor.getString(cursor.getColumnIndex(DURATION_FULL)));
    video.setYear(cursor.getString(cursor.getColumnIndex(YEAR)));
    video.setProduction(cursor.getString(cursor.getColumnIndex(PRODUCTION)));
    video.setThumb(cursor.getString(cursor.getColumnIndex(THUMB)));
    video.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
    video.setActors(cursor.getString(cursor.getColumnIndex(ACTORS)));
    video.setDirector(cursor.getString(cursor.getColumnIndex(DIRECTOR)));
    video.setProducent(cursor.getString(cursor.getColumnIndex(PRODUCENT)));
    return video;
  }
}
