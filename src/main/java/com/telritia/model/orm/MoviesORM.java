/*
 * Stores Video objects as rows of the SQLite table "videos" and reads them back. Every public
 * method follows the same pattern: it builds its own SQLiteClient, takes that client's read or
 * write lock, and opens a database. It then runs one query or one transaction, and in a finally
 * block closes the database before releasing the lock. All exceptions are swallowed, so callers
 * only see failure as a default result (0, null, false) or as nothing at all. The two private
 * helpers map between a Video and a row using the same sixteen columns.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;
import com.telritia.model.Video;

import java.util.ArrayList;

public class MoviesORM {
	
	private static final String TAG = MoviesORM.class.getSimpleName();
	
    /**
     * Table name that every statement in this class concatenates into its SQL.
     */
    public static final String TABLE = "videos";

    /**
     * The id column is an integer primary key, so ids supplied through toContentValues become the
     * row key. Columns that toContentValues never fills (desc, is_public, is_new, created) take
     * their defaults on insert: null, 1, 0 and null.
     */
    public static final String CREATE_TABLE = "create table " + TABLE +
		" (id integer primary key, " +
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
			"created integer)";
 
    /**
     * Uses "if exists", so running it against a database without the table does not fail.
     */
    public static final String DROP_TABLE = "drop table if exists " + TABLE; 
      
    
    /**
     * Returns the row count, or 0 when the database is null or any step throws.
     */
    public static int getCount( Context context ) {
        SQLiteClient dbClient = new SQLiteClient( context );
        SQLiteDatabase db = null;
        int result = 0;

        try {
        	dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();

            if( db != null ) {
                Cursor c = db.rawQuery( "select count(id) from " + TABLE, null );
                // count(id) yields exactly one row, so this guard passes whenever the query runs;
                // a table with three rows gives result 3.
                if( c.getCount() > 0 ) {
                    c.moveToFirst();
                	result = c.getInt( 0 );
                }
                c.close();
            }
        }
        catch( Exception e ) { 
        }
        finally {
            // The database is closed here while the read lock is still held; endReadLock runs only
            // afterwards, in the same finally block.
            if( db != null ) {
                try {
                    db.close();
                }
                catch( Exception e ) {
                }
            }

            dbClient.endReadLock();
        }

        return result;
    }

    
    /**
     * Returns every row, ordered by the created column with the largest value first. It returns
     * null rather than an empty list when the table is empty or an error occurs, so callers must
     * check for null.
     */
    public static ArrayList<Video> getVideos( Context context ) {
        SQLiteClient dbClient = new SQLiteClient( context );
        SQLiteDatabase db = null;
        ArrayList<Video> result = null;

        try {
        	dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();

            if( db != null ) {
                Cursor c = db.rawQuery( "select * from " + TABLE + " order by created desc", null);
                if( c.getCount() > 0 ) {
                	result = new ArrayList<Video>();
                    c.moveToFirst();
                    // moveToFirst has already placed the cursor on row 0, so each pass converts
                    // the current row before advancing. The loop stops once the cursor passes the
                    // last row.
                    while( !c.isAfterLast() ) {
                    	Video video = cursorToVideo( c );
                        result.add( video );
                        c.moveToNext();
                    }
                }
                c.close();
            }
        }
        catch( Exception e ) {
        }
        finally {
            if( db != null ) {
                try {
                    db.close();
                }
                catch( Exception e ) {
                }
            }

            dbClient.endReadLock();
        }

        return result;
    }
    
    
    /**
     * The id is a long appended directly into the SQL, so the clause can only hold digits and an
     * optional minus sign. Returns null when no row matches or on error.
     */
    public static Video getById( Context context, long id ) {
        SQLiteClient dbClient = new SQLiteClient( context );
        SQLiteDatabase db = null;
        Video result = null;

        try {
        	dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();

            if( db != null ) {
                Cursor c = db.rawQuery( "select * from " + TABLE + " where id = " + id, null );
                if( c.getCount() > 0 ) {
                    c.moveToFirst();
                	result = cursorToVideo( c );
                }
                c.close();
            }
        }
        catch( Exception e ) { 
        }
        finally {
            if( db != null ) {
                try {
                    db.close();
                }
                catch( Exception e ) {
                }
            }

            dbClient.endReadLock();
        }

        return result;
    }
    
        
    /**
     * Removes all rows but keeps the table. Returns true once the statement has run, and false if
     * the database is null or execSQL throws.
     */
    public static boolean delete( Context context ) {

    	boolean result = false;

    	SQLiteClient dbClient = new SQLiteClient( context );
    	SQLiteDatabase db = null;

    	try {
    		dbClient.beginWriteLock();
    		db = dbClient.getWritableDatabase();

    		if( db != null ) {
				db.execSQL( "delete from " + TABLE );
				result = true;
			}
    	}
    	catch( Exception e ) {
    	}
    	finally {
    		if( db != null ) {
    			try {
    				db.close();
    			}
    			catch( Exception e ) { 
    			}
    		}

    		dbClient.endWriteLock();
    	}

    	return result;
    }
    
    public static void insert( Context context, Video video ) {
        SQLiteClient dbClient = new SQLiteClient( context );
        SQLiteDatabase db = null;

        try {
        	dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();
            // The insert runs inside a transaction that endTransaction commits only if
            // setTransactionSuccessful was reached.
            db.beginTransaction();

            try {
            	ContentValues values = toContentValues( video );
                // The "null" argument is the null-column hack, which SQLite only uses when the
                // values are empty. toContentValues always supplies sixteen keys, so it never
                // takes effect here.
                db.insert( TABLE, "null", values );
                // SQLiteDatabase.insert reports a constraint failure, such as a duplicate id, by
                // returning -1 instead of throwing. The transaction is therefore still marked
                // successful and simply commits no new row.
                db.setTransactionSuccessful();
            }
            catch( Exception e ) {
            }
            finally {
                db.endTransaction();
            }
        }
        catch( Exception e ) { 
        }
        finally {
            if( db != null ) {
                try {
                    db.close();
                }
                catch( Exception e ) { 
                }
            }

            dbClient.endWriteLock();
        }
    }

    
    /**
     * All items go into one transaction. If anything in the loop throws (for example, a null
     * element reaching toContentValues), the catch skips setTransactionSuccessful and every row
     * inserted so far is rolled back. Items whose id already exists are skipped individually,
     * because insert returns -1 for them.
     */
    public static void insertRows( Context context, ArrayList<Video> items ) {
        SQLiteClient dbClient = new SQLiteClient( context );
        SQLiteDatabase db = null;

        try {
        	dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();

            if( db != null ) {
                db.beginTransaction();

                try {
                    for( Video video : items  ) {
                        ContentValues values = toContentValues( video );
                        db.insert( TABLE, "null", values );
                    }
                    db.setTransactionSuccessful();
                }
                catch( Exception e ) {
                }
                finally {
                    db.endTransaction();
                }
            }
        }
        catch( Exception e ) {
        }
        finally { 
            if( db != null ) {
                try {
                    db.close();
                }
                catch( Exception e ) {
                }
            }

            dbClient.endWriteLock();
        }
    }
    
    
    public static void update( Context context, Video video ) {
        // The values are built before taking the lock, so the lock is not held while the Video is
        // read.
        ContentValues values = toContentValues( video );

        SQLiteClient dbClient = new SQLiteClient( context );
        SQLiteDatabase db = null;
        
        try {
        	dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();

            if( db != null ) {
                db.beginTransaction();

                try {
                    // Matches the row by video.getId() and rewrites all sixteen mapped columns,
                    // including id with the same value. If no row has that id, nothing changes and
                    // no error is raised.
                    db.update( TABLE, values, "id = " + video.getId(), null );
                    db.setTransactionSuccessful();
                }
                catch( Exception e ) {
                }
                finally {
                    db.endTransaction();
                }
            }
        }
        catch( Exception e ) {
        }
        finally {
            if( db != null ) {
                try {
                    db.close();
                }
                catch( Exception e ) {
                }
            }

            dbClient.endWriteLock();
        }
    }

    
    /**
     * Maps a Video to column/value pairs keyed by the column names in CREATE_TABLE. insert,
     * insertRows and update all depend on these keys matching the schema.
     */
    private static ContentValues toContentValues(Video entity ) {
    	ContentValues result = new ContentValues();
    	result.put("id", entity.getId());
        result.put("partners_id", entity.getPartnersId());
        result.put("title", entity.getTitle());
		result.put("genres", entity.getGenres());
		result.put("duration", entity.getDuration());
		result.put("duration_full", entity.getDurationFull());
		result.put("year", entity.getYear());
		result.put("production", entity.getProduction());
		result.put("thumb", entity.getThumb());
		result.put("type", entity.getType());
		result.put("actors", entity.getActors());
		result.put("director", entity.getDirector());
		result.put("producent", entity.getProducent());
		result.put("rating", entity.getRating());
		result.put("comments_available", entity.getCommentsAvailable());
		result.put("comments_count", entity.getCommentsCount());
    	
        return result;
    }
    
    /**
     * Reads the row at the cursor's current position and does not move the cursor. Columns are
     * looked up by name, which fits the "select *" queries above. It fills the same sixteen fields
     * that toContentValues writes.
     */
    private static Video cursorToVideo( Cursor cursor ){
    	Video result = new Video();
    	result.setId( cursor.getInt(cursor.getColumnIndex("id") ));
        result.setPartnersId( cursor.getInt(cursor.getColumnIndex("partners_id") ));
        result.setTitle( cursor.getString(cursor.getColumnIndex("title") ));
        result.setGenres( cursor.getString(cursor.getColumnIndex("genres") ));
        result.setDuration( cursor.getInt(cursor.getColumnIndex("duration") ));
        result.setDurationFull( cursor.getString(cursor.getColumnIndex("duration_full") ));
        result.setYear( cursor.getString(cursor.getColumnIndex("year") ));
        result.setProduction( cursor.getString(cursor.getColumnIndex("production") ));
        result.setThumb( cursor.getString(cursor.getColumnIndex("thumb") ));
        result.setType( cursor.getString(cursor.getColumnIndex("type") ));
        result.setActors( cursor.getString(cursor.getColumnIndex("actors") ));
        result.setDirector( cursor.getString(cursor.getColumnIndex("director") ));
        result.setProducent( cursor.getString(cursor.getColumnIndex("producent") ));
        result.setRating( cursor.getString(cursor.getColumnIndex("rating") ));
        result.setCommentsAvailable( cursor.getInt(cursor.getColumnIndex("comments_available") ));
        result.setCommentsCount( cursor.getInt(cursor.getColumnIndex("comments_count") ));
        return result;
    }
}
