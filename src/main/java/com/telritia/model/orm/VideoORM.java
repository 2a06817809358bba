/*
 * Stores and reads video records in the SQLite table "videos" through static methods that each
 * open their own SQLiteClient, take its read or write lock, open the database, do one job and then
 * close the database and release the lock. Readers run raw queries and turn each row into a Video
 * with cursorToVideo, while writers build column values with toContentValues and run inside one
 * transaction per call. Errors are swallowed, so callers learn of failure only through a null,
 * zero or false result, or not at all for the void writers.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;
import com.telritia.model.Video;

import java.util.ArrayList;

public class VideoORM {

	/** Tag używany w logach */
	private static final String TAG = VideoORM.class.getSimpleName();

	/** Nazwa tabeli */
	public static final String TABLE = "videos";

	/** Komenda tworzenia tabeli */
	public static final String CREATE_TABLE = "create table videos (id integer primary key, " +
			"partners_id integer, " +
			"title text not null, " +
			"desc text null, " +
			"genres text null, " +
			"duration integer, " +
			"duration_full text null, " +
			"year text null, " +
			"production text null, " +
			"thumb text, " +
			"actors text null, " +
			"director text null, " +
			"producent text null, " +
			"rating text null, " +
			"comments_available integer null default 0, " +
			"comments_count integer null default 0, " +
			"type text, " +
			"is_public integer null default 1, " +
			"is_new integer not null default 0, " +
			"created integer, " +
			"published integer )";

	/** Komenda usuwania tabeli */
	public static final String DROP_TABLE = "drop table if exists videos";

	/**
	 * Zwraca liczbę rekordów w tabeli.
	 */
	public static int getCount(Context context) {
		// Stays 0 when no database is returned or any step throws, so a failed count looks the
		// same as an empty table.
		int rows = 0;
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			// Every method pairs begin and end lock calls in finally (read lock for queries, write
			// lock for changes), so the lock is released on each exit path, including after an
			// exception.
			sqLiteClient.beginReadLock();
			sqLiteDatabase = sqLiteClient.getReadableDatabase();
			if (sqLiteDatabase != null) {
				Cursor cur = sqLiteDatabase.rawQuery("select count(id) from videos", null);
				// A count query returns one row even for an empty table, holding 0, so this guard
				// passes and rows becomes 0.
				if (cur.getCount() > 0) { 
					cur.moveToFirst();
					rows = cur.getInt(0);
				}
				cur.close();
			}
		}
		catch (Exception e) {
		}
		finally {
			// The database is closed while the lock is still held, and only then is the lock
			// released.
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endReadLock();
		}
		return rows;
	}
	
	/**
	 * Zwraca liste wideo z bazy.
	 * @return ArrayList<Video> kolekcja wideo
	 */
	public static ArrayList<Video> getVideos(Context context) {
		// Stays null, not an empty list, when the table has no rows or the query fails, so callers
		// must check for null.
		ArrayList<Video> videos = null;
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginReadLock();
			sqLiteDatabase = sqLiteClient.getReadableDatabase();
			if (sqLiteDatabase != null) {
				// Newest first by the published column: rows published 100, 300 and 200 come back
				// as 300, 200, 100.
				Cursor cur = sqLiteDatabase.rawQuery("select * from videos order by published desc", null);
				if (cur.getCount() > 0) {
					videos = new ArrayList<Video>();
					cur.moveToFirst();
					// Walks from the first row until past the last, building one Video per row in
					// cursor order.
					while (!cur.isAfterLast())
					{
						Video video = cursorToVideo(cur);						
						videos.add(video);
						cur.moveToNext();
					}
				}
				cur.close();
			}
		}
		catch (Exception e) {}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endReadLock();
		}
		return videos;
	}

	/**
	 * Zwraca wideo o podanym id.
	 * @param long id identyfikator
	 * @return Video wideo
	 */
	public static Video getById(Context context, long id) {
		// Null when no row has this id or the lookup fails.
		Video video = null;
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginReadLock();
			sqLiteDatabase = sqLiteClient.getReadableDatabase();
			if (sqLiteDatabase != null) {
				// The id is a long appended as a number and matches the primary key, so at most
				// one row comes back.
				Cursor cur = sqLiteDatabase.rawQuery("select * from " + TABLE + " where id = " + id, null);
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					video = cursorToVideo(cur);
				}
				cur.close();
			}
		}
		catch (Exception e) {
		}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endReadLock();
		}
		return video;
	}

	/**
	 * Usuwa wszystkie rekordy z tabeli.
	 * @return boolean success
	 */
	public static boolean delete(Context context) {
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginWriteLock();
			sqLiteDatabase = sqLiteClient.getWritableDatabase();
			if (sqLiteDatabase != null) {
				try {
					// Runs without a transaction; the inner finally closes the database and sets
					// the variable to null so the outer finally does not close it twice but still
					// releases the write lock.
					sqLiteDatabase.execSQL("delete from " + TABLE);
					return true;
				}
				finally {
					if (sqLiteDatabase != null) {
						try { sqLiteDatabase.close(); } catch (Exception e) {}
						sqLiteDatabase = null;
					}
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endWriteLock();
		}
		// Reached only when no database was returned or the delete threw.
		return false;
	}

	/**
	 * Wstawia jeden rekord do tabeli.
	 * @param Video video obiekt wideo
	 */
	public static void insert(Context context, Video video) {
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginWriteLock();
			sqLiteDatabase = sqLiteClient.getWritableDatabase();
			if (sqLiteDatabase != null) {
				// The transaction lets the change be rolled back when an exception skips
				// setTransactionSuccessful.
				sqLiteDatabase.beginTransaction();
				try {
					ContentValues values = toContentValues(video);
					// SQLiteDatabase.insert reports a conflict, such as an id already present, by
					// returning -1 instead of throwing, so the existing row is kept and the
					// transaction still commits.
					sqLiteDatabase.insert(TABLE, "null", values);
					sqLiteDatabase.setTransactionSuccessful();
				}
				catch (Exception e) {
				}
				finally {
					// endTransaction must run before the database is closed in the outer finally;
					// it commits only if setTransactionSuccessful was reached.
					sqLiteDatabase.endTransaction();
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endWriteLock();
		}
	}
	
	/**
	 * Wstawia wiele rekordów do tabeli.
	 * @param ArrayList<Video> videos lista wideo
	 */
	public static void insertRows(Context context, ArrayList<Video> videos) {
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginWriteLock();
			sqLiteDatabase = sqLiteClient.getWritableDatabase();
			if (sqLiteDatabase != null) {
				// All rows go in one transaction: an exception on any element, for example a null
				// Video, skips setTransactionSuccessful and rolls back every row inserted so far,
				// while a duplicate id only skips that one row.
				sqLiteDatabase.beginTransaction();
				try {
					for (Video video : videos) {
						ContentValues values = toContentValues(video);
						sqLiteDatabase.insert(TABLE, "null", values);
					}
					sqLiteDatabase.setTransactionSuccessful();
				}
				catch (Exception e) {
				}
				finally {
					sqLiteDatabase.endTransaction();
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endWriteLock();
		}
	}	

	/**
	 * Aktualizuje rekord w tabeli.
	 * @param Video video obiekt wideo
	 */
	public static void update(Context context, Video video) {
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginWriteLock();
			sqLiteDatabase = sqLiteClient.getWritableDatabase();
			if (sqLiteDatabase != null) {
				sqLiteDatabase.beginTransaction();
				try {
					ContentValues values = toContentValues(video);
					// Matches by primary key; if no row has that id nothing changes and no error
					// is raised.
					sqLiteDatabase.update(TABLE, values, "id = " + video.getId(), null);
					sqLiteDatabase.setTransactionSuccessful();
				}
				catch (Exception e) {
				}
				finally {
					sqLiteDatabase.endTransaction();
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endWriteLock();
		}
	}
	
	/**
	 * Aktualizuje wiele rekordów w tabeli.
	 * @param ArrayList<Video> videos lista wideo
	 */
	public static void updateRows(Context context, ArrayList<Video> videos) {
		SQLiteClient sqLiteClient = new SQLiteClient(context);
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteClient.beginWriteLock();
			sqLiteDatabase = sqLiteClient.getWritableDatabase();
			if (sqLiteDatabase != null) {
				// One transaction for the whole list, so an exception on any element rolls back
				// all updates made earlier in the loop.
				sqLiteDatabase.beginTransaction();
				try {
					for (Video video : videos) {
						ContentValues values = toContentValues(video);
						sqLiteDatabase.update(TABLE, values, "id = " + video.getId(), null);
					}
					sqLiteDatabase.setTransactionSuccessful();
				}
				catch (Exception e) {
				}
				finally {
					sqLiteDatabase.endTransaction();
				}
			}
		}
		catch (Exception e) {
		}
		finally {
			if (sqLiteDatabase != null) {
				try { sqLiteDatabase.close(); } catch (Exception e) {}
			}
			sqLiteClient.endWriteLock();
		}
	}	

	/**
	 * Metoda zwraca obiekt ContentValues zawierający wartości do wstawienia do tabeli.
	 * @param Video video obiekt wideo
	 * @return ContentValues obiekt ContentValues
	 */
	private static ContentValues toContentValues(Video video) {
		// Puts 17 columns; desc, is_public, is_new and created are never set, so an insert gives
		// them their table defaults (null, 1, 0, null) and an update leaves their stored values as
		// they are.
		ContentValues values = new ContentValues();		
        values.put("id", video.getId());
        values.put("partners_id", video.getPartnersId());
        values.put("title", video.getTitle());
        values.put("genres", video.getGenres());
        values.put("duration", video.getDuration());
        values.put("duration_full", video.getDurationFull());
        values.put("year", video.getYear());
        values.put("production", video.getProduction());
        values.put("thumb", video.getThumb());
        values.put("type", video.getType());
        values.put("published", video.getPublished());
        values.put("actors", video.getActors());
        values.put("director", video.getDirector());
        values.put("producent", video.getProducent());
        values.put("rating", video.getRating());
        values.put("comments_available", video.getCommentsAvailable());
        values.put("comments_count", video.getCommentsCount());
		return values;
	}

	/**
	 * Zwraca obiekt Video na podstawie kursora bazy.
	 * @param Cursor cur kursor
	 * @return Video video obiekt wideo
	 */
	private static Video cursorToVideo(Cursor cur) {
		// Looks up each column by name, so the column order of select * does not matter; the
		// caller positions the cursor before calling and moves it afterwards.
		Video video = new Video();
		video.setId(cur.getInt(cur.getColumnIndex("id")));
		video.setPartnersId(cur.getInt(cur.getColumnIndex("partners_id")));
		video.setTitle(cur.getString(cur.getColumnIndex("title")));
		video.setGenres(cur.getString(cur.getColumnIndex("genres")));
		video.setDuration(cur.getInt(cur.getColumnIndex("duration")));
		video.setDurationFull(cur.getString(cur.getColumnIndex("duration_full")));
		video.setYear(cur.getString(cur.getColumnIndex("year")));
		video.setProduction(cur.getString(cur.getColumnIndex("production")));
		video.setThumb(cur.getString(cur.getColumnIndex("thumb")));
		video.setType(cur.getString(cur.getColumnIndex("type")));
		video.setPublished(cur.getInt(cur.getColumnIndex("published")));
		video.setActors(cur.getString(cur.getColumnIndex("actors")));
		video.setDirector(cur.getString(cur.getColumnIndex("director")));
		video.setProducent(cur.getString(cur.getColumnIndex("producent")));
		video.setRating(cur.getString(cur.getColumnIndex("rating")));
		video.setCommentsAvailable(cur.getInt(cur.getColumnIndex("comments_available")));
		video.setCommentsCount(cur.getInt(cur.getColumnIndex("comments_count")));		
		return video;
	}
}
