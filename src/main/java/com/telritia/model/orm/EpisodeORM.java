/*
 * Caches Episode records in the SQLite table "episodes", keyed by the id carried on each Episode
 * rather than a generated one and grouped by videos_id. Every method builds a fresh SQLiteClient,
 * takes its read or write lock, opens the database, does its work, and in finally closes the
 * database and releases the lock. Writes other than delete run inside a transaction, so either all
 * of a call's rows commit or none do. parseToContentValues and parseCursorToEpisode map between
 * Episode getters and setters and the columns. updateRows builds its own values without watched,
 * so refreshed rows keep their stored watched count, while update overwrites it. Errors are
 * swallowed: reads fall back to 0 or null and writes do nothing.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;
import com.telritia.model.Episode;

import java.util.ArrayList;

public class EpisodeORM {

    public static final String TABLE = "episodes";

    private static final String TAG = EpisodeORM.class.getSimpleName();

    /**
     * id is a plain primary key without autoincrement, so callers must supply it; season_name is
     * stored and read back as an integer.
     */
    public static final String CREATE_TABLE = "create table " + TABLE + " (" +
            "id integer primary key, " +
            "videos_id integer, " +
            "partners_id integer, " +
            "season_name integer, " +
            "episode_nr integer, " +
            "episode_real_nr integer, " +
            "episode_name text null, " +
            "title text, " +
            "duration integer, " +
            "duration_full text null, " +
            "thumb text null, " +
            "watched integer null, " +
            "rating real null default 0.0, " +
            "comments_count integer null default 0, " +
            "comments_available integer null default 0, " +
            "is_public integer null default 1, " +
            "is_new integer not null default 0, " +
            "premiere_date text " +
            ")";


    public static final String DROP_TABLE = "drop table if exists " + TABLE;


    /**
     * Returns 0 when no episode has this videos_id, when the database cannot be opened, or on any
     * exception.
     */
    public static int getCount(Context context, int videos_id) {
        int ret                 = 0;
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginReadLock();

            db = dbClient.getReadableDatabase();

            if(db != null) {
                String query = "select count(id)" +
                        " from " + EpisodeORM.TABLE +
                        " where videos_id = ?";

                Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(videos_id)});

                // count always yields exactly one row, so this check only guards against an
                // unexpected empty cursor.
                if(cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    ret = cursor.getInt(0);
                }

                cursor.close();
            }

        } catch(Exception e) {
            // TODO save error
        } finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endReadLock();
        }

        return ret;
    }

    /**
     * Returns null rather than an empty list when no rows match or on error. Rows come back
     * ordered by episode_real_nr descending, so stored numbers 1, 2, 3 are returned as 3, 2, 1.
     */
    public static ArrayList<Episode> getByVideosId(Context context, int videos_id) {
        ArrayList<Episode> ret 	= null;
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginReadLock();

            db = dbClient.getReadableDatabase();

            if(db != null) {
                String query = "select *" +
                        " from " + EpisodeORM.TABLE +
                        " where videos_id = ?" +
                        " order by episode_real_nr desc";

                Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(videos_id)});

                if(cursor.getCount() > 0) {
                    ret = new ArrayList<Episode>();

                    cursor.moveToFirst();

                    while(!cursor.isAfterLast()) {
                        // A row that fails to parse is skipped on its own; the loop still advances
                        // and the remaining rows are kept.
                        try {

                            Episode ep = parseCursorToEpisode(cursor);

                            ret.add(ep);
                        } catch(Exception e) {
                            // TODO save error
                        }

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }

        } catch(Exception e) {
            // TODO save error
        } finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endReadLock();
        }

        return ret;
    }

    /**
     * Delete episode from db by id
     */
    public static boolean delete(Context context, int episodes_id) {
        boolean ret             = true;
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {
            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            if(db != null) {
                try {
                    db.delete(EpisodeORM.TABLE, "id = ?", new String[] { String.valueOf(episodes_id) });
                } catch (Exception e) {
                    // TODO log error
                    ret = false;
                }
            } else
                ret = false;
        } catch (Exception e) {
            // TODO log error
            ret = false;
        }
        finally {

            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endWriteLock();
        }
        return ret;
    }


    /**
     * SQLiteDatabase.insert reports a constraint failure by returning -1 instead of throwing, so
     * an episode whose id already exists leaves the old row untouched while the transaction still
     * commits.
     */
    public static void insert(Context context, Episode episode) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            db.beginTransaction();

            try {
                ContentValues values = parseToContentValues(episode);

                db.insert(EpisodeORM.TABLE, "null", values);

                db.setTransactionSuccessful();
            } catch (Exception e) {
                // TODO log error
            } finally {
                db.endTransaction();
            }

        } catch(Exception e) {}
        finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endWriteLock();
        }
    }

    /**
     * All episodes go into one transaction. An exception on any of them rolls back the whole
     * batch, but duplicate ids only make that insert return -1, so those are skipped and the rest
     * commit. An empty list commits nothing.
     */
    public static void insertRows(Context context, ArrayList<Episode> episodes) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            db.beginTransaction();

            try {

                for(Episode ep : episodes) {
                    ContentValues values = parseToContentValues(ep);

                    db.insert(EpisodeORM.TABLE, "null", values);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                // TODO log error
            } finally {
                db.endTransaction();
            }

        } catch(Exception e) {
            // TODO log error
        }
        finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endWriteLock();
        }
    }

    /**
     * Returns 0 when the row is absent, the database cannot be opened, or on error.
     */
    public static int getWatchedById(Context context, int episodes_id) {
        int ret                 = 0;
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginReadLock();

            db = dbClient.getReadableDatabase();

            if(db != null) {
                String query = "select watched" +
                        " from " + EpisodeORM.TABLE +
                        " where id = ?";

                Cursor cursor = db.rawQuery(query, new String[] {String.valueOf(episodes_id)});

                if(cursor.moveToFirst()) {
                    ret = cursor.getInt(cursor.getColumnIndex("watched"));
                }

                cursor.close();
            }

        } catch(Exception e) {
            // TODO save error
        } finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endReadLock();
        }

        return ret;
    }

    /**
     * Stores the passed value plus one rather than the value itself, so it is meant to receive the
     * current count, for example from getWatchedById. Passing 2 stores 3; Integer.MAX_VALUE wraps
     * to Integer.MIN_VALUE. An id with no row changes nothing.
     */
    public static void updateWatched(Context context, int episodes_id, int watched) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            if(db != null) {
                db.beginTransaction();

                try {
                    // Both values are ints joined straight into the SQL text, so no binding
                    // arguments are needed.
                    int wid = watched + 1;
                    String query = "update " + EpisodeORM.TABLE +
                            " set watched = " + wid +
                            " where id = " + episodes_id;

                    db.execSQL(query);

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // TODO log error
                } finally {
                    db.endTransaction();
                }
            }

        } catch(Exception e) {}
        finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endWriteLock();
        }
    }

    /**
     * Overwrites every column of the row whose id matches, watched included, with the Episode's
     * values; when no row has that id nothing is written and no row is inserted.
     */
    public static void update(Context context, Episode episode) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {
            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            if(db != null) {
                db.beginTransaction();

                try {
                    ContentValues values = parseToContentValues(episode);

                    db.update(EpisodeORM.TABLE, values, "id = " + episode.getId(), null);

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // TODO log error
                } finally {
                    db.endTransaction();
                }
            }

        } catch(Exception e) {}
        finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endWriteLock();
        }
    }

    /**
     * Like update, but for a list in one transaction and with watched left out of the values, so
     * stored watched counts survive. Ids with no row are skipped without notice, and an exception
     * on any episode rolls back every update in the batch.
     */
    public static void updateRows(Context context, ArrayList<Episode> episodes) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            if(db != null) {

                db.beginTransaction();

                try {

                    ContentValues values = null;

                    for(Episode episode : episodes) {
                        values = new ContentValues();

                        // id is written back unchanged, since the where clause selects the row by
                        // the same id.
                        values.put("id", episode.getId());
                        values.put("videos_id", episode.getVideosId());
                        values.put("partners_id", episode.getPartnersId());
                        values.put("season_name", episode.getSeasonName());
                        values.put("episode_nr", episode.getEpisodeNr());
                        values.put("episode_real_nr", episode.getEpisodeRealNr());
                        values.put("episode_name", episode.getEpisodeName());
                        values.put("title", episode.getTitle());
                        values.put("duration", episode.getDuration());
                        values.put("duration_full", episode.getDurationFull());
                        values.put("thumb", episode.getThumb());
                        values.put("rating", episode.getRating());
                        values.put("comments_count", episode.getCommentsCount());
                        values.put("comments_available", episode.getCommentsAvailable());
                        values.put("is_public", episode.getIsPublic());
                        values.put("premiere_date", episode.getPremiereDate());
                        values.put("is_new", episode.getIsNew());

                        db.update(EpisodeORM.TABLE, values, "id = " + episode.getId(), null);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // TODO log error
                } finally {
                    db.endTransaction();
                }
            }

        } catch(Exception e) {
            // TODO log error
        } finally {
            if(db != null) {
                try { db.close(); } catch(Exception e) {}
            }

            dbClient.endWriteLock();
        }

    }

    /**
     * Fills all eighteen table columns, id and watched among them, so insert and update write
     * every field of the Episode.
     */
    private static ContentValues parseToContentValues(Episode episode) {
        ContentValues ret 	= new ContentValues();

        ret.put("id", episode.getId());
        ret.put("videos_id", episode.getVideosId());
        ret.put("partners_id", episode.getPartnersId());
        ret.put("season_name", episode.getSeasonName());
        ret.put("episode_nr", episode.getEpisodeNr());
        ret.put("episode_real_nr", episode.getEpisodeRealNr());
        ret.put("episode_name", episode.getEpisodeName());
        ret.put("title", episode.getTitle());
        ret.put("duration", episode.getDuration());
        ret.put("duration_full", episode.getDurationFull());
        ret.put("thumb", episode.getThumb());
        ret.put("watched", episode.getWatched());
        ret.put("rating", episode.getRating());
        ret.put("comments_count", episode.getCommentsCount());
        ret.put("comments_available", episode.getCommentsAvailable());
        ret.put("is_public", episode.getIsPublic());
        ret.put("premiere_date", episode.getPremiereDate());
        ret.put("is_new", episode.getIsNew());

        return ret;
    }

    /**
     * Reads only the cursor's current row without moving it, and needs every column present, as
     * the select * in getByVideosId provides; getColumnIndex gives -1 for a missing column, which
     * makes the getter fail and the caller skip that row.
     */
    private static Episode parseCursorToEpisode(Cursor cursor) {
        Episode ret = new Episode();

        ret.setId(cursor.getInt(cursor.getColumnIndex("id")));
        ret.setVideosId(cursor.getInt(cursor.getColumnIndex("videos_id")));
        ret.setPartnersId(cursor.getInt(cursor.getColumnIndex("partners_id")));
        ret.setSeasonName(cursor.getInt(cursor.getColumnIndex("season_name")));
        ret.setEpisodeNr(cursor.getInt(cursor.getColumnIndex("episode_nr")));
        ret.setEpisodeRealNr(cursor.getInt(cursor.getColumnIndex("episode_real_nr")));
        ret.setEpisodeName(cursor.getString(cursor.getColumnIndex("episode_name")));
        ret.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        ret.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        ret.setDurationFull(cursor.getString(cursor.getColumnIndex("duration_full")));
        ret.setThumb(cursor.getString(cursor.getColumnIndex("thumb")));
        ret.setWatched(cursor.getInt(cursor.getColumnIndex("watched")));
        ret.setRating(cursor.getFloat(cursor.getColumnIndex("rating")));
        ret.setCommentsAvailable(cursor.getInt(cursor.getColumnIndex("comments_available")));
        ret.setCommentsCount(cursor.getInt(cursor.getColumnIndex("comments_count")));
        ret.setIsPublic(cursor.getInt(cursor.getColumnIndex("is_public")));
        ret.setPremiereDate(cursor.getString(cursor.getColumnIndex("premiere_date")));
        ret.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")));

        return ret;
    }

}
