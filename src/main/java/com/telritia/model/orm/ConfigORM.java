/*
 * Keeps string name/value pairs in the SQLite table "config". Each method builds a fresh
 * SQLiteClient, takes its read or write lock, opens the database, and in finally closes it and
 * releases the lock. Failures are swallowed, so getName returns null and insert or update quietly
 * do nothing. Because name is not unique, inserting a name that already exists adds a second row,
 * and update never creates a row, so callers choose insert or update themselves.
 */
package com.telritia.model.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telritia.SQLiteClient;

public class ConfigORM {

    public static final String TABLE         = "config";

    /**
     * Only id is unique; several rows may share a name.
     */
    public static final String CREATE_TABLE = "create table " + TABLE + " (" +
            "id integer primary key autoincrement, " +
            "name text not null, " +
            "value text not null)";

    public static final String DROP_TABLE = "drop table if exists " + TABLE;

    /**
     * Get value
     */
    public static String getName(Context context, String name) {
        // Stays null when the name has no row, when the database cannot be opened, or on any
        // exception.
        String ret 				= null;
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginReadLock();

            db = dbClient.getReadableDatabase();

            if(db != null) {
                String query = "select value" +
                        " from " + ConfigORM.TABLE +
                        " where name = ?";

                Cursor cursor = db.rawQuery(query, new String[] {name});

                // The query has no order by, so when a name appears twice which value is returned
                // is not fixed.
                if(cursor.moveToFirst()) {
                    ret = cursor.getString(cursor.getColumnIndex("value"));
                }

                cursor.close();
            }

        } catch(Exception e) {
            // TODO save error
        } finally {
            if(db != null) {
                db.close();
            }

            dbClient.endReadLock();
        }

        return ret;
    }

    public static void insert(Context context, String name, String value) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            if(db != null) {
                // The row is committed only if setTransactionSuccessful is reached; an exception
                // in between rolls it back.
                db.beginTransaction();

                try {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("value", value);

                    db.insert(ConfigORM.TABLE, "null", values);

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
                db.close();
            }

            dbClient.endWriteLock();
        }
    }

    public static void update(Context context, String name, String value) {
        SQLiteClient dbClient 	= new SQLiteClient(context);
        SQLiteDatabase db 		= null;

        try {

            dbClient.beginWriteLock();

            db = dbClient.getWritableDatabase();

            if(db != null) {
                db.beginTransaction();

                try {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    values.put("value", value);

                    // Rewrites every row with this name and affects zero rows when none exists, in
                    // which case nothing is stored.
                    db.update(ConfigORM.TABLE, values, "name = ?", new String[] {name});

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
                db.close();
            }

            dbClient.endWriteLock();
        }

    }

}
