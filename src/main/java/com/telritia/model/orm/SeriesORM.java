/*
 * Stores Video objects in the SQLite table series and reads them back through static methods, each
 * of which builds its own SQLiteClient. Every public query or write takes the client's read or
 * write lock before it gets a database, and in its finally block closes that database and then
 * releases the same lock. Inserts and updates run inside one transaction, so a thrown exception
 * skips setTransactionSuccessful and endTransaction rolls the work back. Rows become ContentValues
 * through toContentValues on the way in and become Video objects through cursorToVideo on the way
 * out. Exceptions are swallowed, so a failure shows only as a default result: 0, null, false or an
 * unchanged table.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;
import com.telritia.model.Video;

import java.util.ArrayList;

public class SeriesORM {

    private static final String TAG = SeriesORM.class.getSimpleName();

    private static final String TABLE = "series";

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
    private static final String ACTORS = "actors";
    private static final String DIRECTOR = "director";
    private static final String PRODUCENT = "producent";
    private static final String RATING = "rating";
    private static final String EPISODES_COUNT = "episodes_count";

    /**
     * episodes_updated is NOT NULL with no default, so every insert must supply it. is_new_episode
     * defaults to 0, and no method here writes it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (" +
            ID + " INTEGER PRIMARY KEY, " +
            PARTNERS_ID + " INTEGER, " +
            TITLE + " TEXT, " +
            DESC + " TEXT NULL, " +
            GENRES + " TEXT NULL, " +
            DURATION + " INTEGER NULL, " +
            DURATION_FULL + " TEXT NULL, " +
            YEAR + " TEXT NULL, " +
            PRODUCTION + " TEXT NULL, " +
            THUMB + " TEXT, " +
            TYPE + " TEXT, " +
            CREATED + " INTEGER, " +
            ACTORS + " TEXT NULL, " +
            DIRECTOR + " TEXT NULL, " +
            PRODUCENT + " TEXT NULL, " +
            RATING + " TEXT NULL, " +
            EPISODES_COUNT + " INTEGER, " +
            "episodes_updated integer not null, " +
            "is_new_episode integer not null default 0" +
            " )";
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE;

    /**
     * Returns the number of rows in series. It returns 0 when the database can't be opened or the
     * query throws, which is the same value an empty table gives.
     */
    public static int getCount(Context context)
    {
        int count = 0;
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;

        try {
            dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();
            if (db != null) {
                String sql = "select count(id) from series";
                Cursor cursor = db.rawQuery(sql, null);
                // An aggregate count returns one row even for an empty table, and that row holds
                // 0.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        finally {
            // The database is closed before the read lock is released, so no writer can take the
            // lock while this connection is still open. The same close-then-unlock order is kept
            // in every method.
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endReadLock();
        }
        return count;
    }

    /**
     * videosId is matched against the id column. A missing row leaves the result at 0, which looks
     * the same as a series with no episodes.
     */
    public static int getEpisodeCount(Context context, int videosId)
    {
        int count = 0;
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;

        try {
            dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();
            if (db != null) {
                String sql = "select episodes_count from series where id = ?";
                // The id is bound as a string. Because the column has INTEGER affinity, SQLite
                // converts "42" to 42 before it compares.
                Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(videosId)});
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(cursor.getColumnIndex(EPISODES_COUNT));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endReadLock();
        }
        return count;
    }

    /**
     * Returns every row as a Video. It returns null, not an empty list, when the table is empty or
     * anything throws, so callers must check for null.
     */
    public static ArrayList<Video> getVideos(Context context)
    {
        ArrayList<Video> videos = null;
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;

        try {
            dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();
            if (db != null) {
                // Rows with the highest episodes_updated come first. Inserted rows start at 0; the
                // value is set by updateEpisodesUpdated.
                String sql = "select * from series order by episodes_updated desc";
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    videos = new ArrayList<Video>();
                    Video video;
                    cursor.moveToFirst();
                    // moveToFirst was called above, so the loop reads each row once and stops
                    // after the last one.
                    while (!cursor.isAfterLast()) {
                        video = cursorToVideo(cursor);
                        videos.add(video);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endReadLock();
        }
        return videos;
    }

    /**
     * Returns the row with this id, or null when there is none or the query throws. The id is a
     * long joined into the SQL text, so only digits and a minus sign can reach the statement.
     */
    public static Video getById(Context context, long id)
    {
        Video video = null;
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;

        try {
            dbClient.beginReadLock();
            db = dbClient.getReadableDatabase();
            if (db != null) {

                String sql = "select * from series where id = " + id;
                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    video = cursorToVideo(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endReadLock();
        }
        return video;
    }

    /**
     * A null where clause matches every row, so this empties the table but keeps its schema. It
     * returns true once the delete call returns, and false only when opening the database or
     * deleting throws.
     */
    public static boolean delete(Context context)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        boolean result = false;

        SQLiteDatabase db = null;

        try {
            dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();
            if (db != null) {
                // Runs outside a transaction, since it is a single statement.
                db.delete(TABLE, null, null);
                result = true;
            }
        } catch (Exception e) {
        }
        finally {
            if (db != null)
                try {
                    db.close();
                }
                catch (Exception e) {
                }

            dbClient.endWriteLock();
        }
        return result;
    }

    /**
     * Adds one row with episodes_updated at 0. SQLiteDatabase.insert reports a constraint failure,
     * such as an id that is already present, by returning -1 rather than throwing. In that case
     * the row is dropped silently and the transaction still commits.
     */
    public static void insert(Context context, Video video)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;

        try {
            dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    ContentValues newValues = toContentValues(video);
                    // Needed because episodes_updated is NOT NULL with no default and
                    // toContentValues leaves it out. Without this line every insert would fail the
                    // constraint.
                    newValues.put("episodes_updated", 0);
                    db.insert(TABLE, "null", newValues);
                    db.setTransactionSuccessful();
                }
                catch (Exception e) {
                }
                finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
        }
        finally {
            if (db != null)
                try {
                    db.close();
                }
                catch (Exception e) {
                }

            dbClient.endWriteLock();
        }
    }

    /**
     * All videos go in through one transaction, so they commit together. A thrown exception, for
     * example from a null list, skips setTransactionSuccessful and rolls back the whole batch. A
     * duplicate id only drops its own row, because insert returns -1 for it. An empty list commits
     * nothing.
     */
    public static void insertRows(Context context, ArrayList<Video> videos)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;
        try {
            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    ContentValues newValues;
                    for (Video video : videos) {
                        newValues = toContentValues(video);
                        newValues.put("episodes_updated", 0);
                        db.insert(TABLE, "null", newValues);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endWriteLock();
        }
    }

    /**
     * Both ints are joined into the statement text. If no row has that id, nothing changes and no
     * error is raised.
     */
    public static void updateEpisodeCount(Context context, int videoId, int episodesCount)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;
        try {
            dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    // execSQL runs a single statement with no result, so the caller can't tell how
                    // many rows matched.
                    String query = "UPDATE series SET episodes_count = " + episodesCount + " WHERE id = " + videoId;
                    db.execSQL(query);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endWriteLock();
        }
    }

    /**
     * Sets the value that getVideos sorts by, highest first. The values are bound as strings, but
     * the column's INTEGER affinity stores them as integers. Sorting is therefore numeric: 10
     * ranks above 9 rather than below it.
     */
    public static void updateEpisodesUpdated(Context context, int videoId, int episodesUpdated)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;
        try {
            dbClient.beginWriteLock();
            db = dbClient.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    String query = "update series set episodes_updated = ? where id = ?";
                    db.execSQL(query, new Object[] {String.valueOf(episodesUpdated), String.valueOf(videoId)});
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
        } finally {
            if (db != null) try {
                db.close();
            } catch (Exception e) {
            }
            dbClient.endWriteLock();
        }
    }

    /**
     * Rewrites the columns from toContentValues on the row whose id equals video.getId().
     * episodes_updated and is_new_episode keep their values because they are not in the map. A
     * video whose id has no row changes nothing and is not inserted.
     */
    public static void update(Context context, Video video)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;
        try {
            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    ContentValues newValues = toContentValues(video);
                    // The where clause is built by joining the id onto the text, and no argument
                    // array is passed.
                    db.update(TABLE, newValues, ID + " = " + video.getId(), null);
                    db.setTransactionSuccessful();
                }
                catch (Exception e) {
                }
                finally {
                    db.endTransaction();
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endWriteLock();
        }
    }

    /**
     * Applies update's rules to each video inside one shared transaction. Videos whose ids have no
     * row are skipped. A thrown exception partway through rolls back the updates already made in
     * this call.
     */
    public static void updateRows(Context context, ArrayList<Video> videos)
    {
        SQLiteClient dbClient = new SQLiteClient(context);
        SQLiteDatabase db = null;
        try {
            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();
            if (db != null) {
                db.beginTransaction();
                try {
                    ContentValues newValues;
                    for (Video video : videos) {
                        newValues = toContentValues(video);
                        db.update(TABLE, newValues, ID + " = " + video.getId(), null);
                    }
                    db.setTransactionSuccessful();
                }
                catch (Exception e) {
                }
                finally {
                    db.endTransaction();
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            if (db != null) try {
                db.close();
            }
            catch (Exception e) {
            }
            dbClient.endWriteLock();
        }
    }

    /**
     * The id is always put, so the map is never empty. Columns not listed here are left out of
     * the update; insert and insertRows add episodes_updated.
     */
    private static ContentValues toContentValues(Video video)
    {
        ContentValues newValues = new ContentValues();
        // On update this writes the row's own id back into it, so the key stays the same.
        newValues.put(ID, video.getId());
        newValues.put(PARTNERS_ID, video.getPartnersId());
        newValues.put(TITLE, video.getTitle());
        newValues.put(GENRES, video.getGenres());
        newValues.put(DURATION, video.getDuration());
        newValues.put(DURATION_FULL, video.getDurationFull());
        newValues.put(YEAR, video.getYear());
        newValues.put(PRODUCTION, video.getProduction());
        newValues.put(THUMB, video.getThumb());
        newValues.put(TYPE, video.getType());
        newValues.put(ACTORS, video.getActors());
        newValues.put(DIRECTOR, video.getDirector());
        newValues.put(PRODUCENT, video.getProducent());
        newValues.put(RATING, video.getRating());
        // The count in the Video overwrites the stored episodes_count. A full update can therefore
        // undo an earlier updateEpisodeCount if the Video holds an older count.
        newValues.put(EPISODES_COUNT, video.getEpisodesCount());
        return newValues;
    }

    /**
     * Reads the row the cursor already points at, so callers must move the cursor first. Columns
     * are looked up by name, so the query must select all of them, as select * does. desc,
     * created, episodes_updated and is_new_episode are not copied into the Video.
     */
    private static Video cursorToVideo(Cursor cursor)
    {
        Video video = new Video();
        video.setId(cursor.getInt(cursor.getColumnIndex(ID)));
        video.setPartnersId(cursor.getInt(cursor.getColumnIndex(PARTNERS_ID)));
        video.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        video.setGenres(cursor.getString(cursor.getColumnIndex(GENRES)));
        // duration is stored as INTEGER, so it is read with getInt, while the text columns around
        // it use getString.
        video.setDuration(cursor.getInt(cursor.getColumnIndex(DURATION)));
        video.setDurationFull(cursor.getString(cursor.getColumnIndex(DURATION_FULL)));
        video.setYear(cursor.getString(cursor.getColumnIndex(YEAR)));
        video.setProduction(cursor.getString(cursor.getColumnIndex(PRODUCTION)));
        video.setThumb(cursor.getString(cursor.getColumnIndex(THUMB)));
        video.setType(cursor.getString(cursor.getColumnIndex(TYPE)));
        video.setActors(cursor.getString(cursor.getColumnIndex(ACTORS)));
        video.setDirector(cursor.getString(cursor.getColumnIndex(DIRECTOR)));
        video.setProducent(cursor.getString(cursor.getColumnIndex(PRODUCENT)));
        video.setRating(cursor.getString(cursor.getColumnIndex(RATING)));
        video.setEpisodesCount(cursor.getInt(cursor.getColumnIndex(EPISODES_COUNT)));
        return video;
    }
}
