/*
 * Manages the app's local SQLite database file. SQLiteOpenHelper calls onCreate to build seven
 * tables: videos, series, top entries, episodes, user, per-type counts and name/value config. It
 * calls onUpgrade to rebuild them when the version changes. One fair read/write lock, shared by
 * every instance, is exposed through begin/end methods so callers can bracket their own reads and
 * writes, and each begin must be matched by its end on the same thread. dropDatabase removes the
 * whole file through the stored context.
 */
package com.telritia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SQLiteClient extends SQLiteOpenHelper {

	private static final String DB_NAME = "telritia.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an older file is
     * opened, and onUpgrade wipes every table.
     */
    private static final int DB_VERSION = 270;

	private Context context;
	/**
	 * Static, so all helper instances share one lock. The true argument makes it fair, granting
	 * waiting threads roughly in arrival order. Any number of readers may hold it together, while
	 * a writer waits for them and then excludes everyone.
	 */
	private static final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);

	public SQLiteClient(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table videos (id integer primary key, partners_id integer, title text not null, desc text null, genres text null, duration integer, duration_full text null, year text null, production text null, thumb text, actors text null, director text null, producent text null, rating text null, comments_available integer null default 0, comments_count integer null default 0, type text, is_public integer null default 1, is_new integer not null default 0, created integer, published integer )");
		db.execSQL("CREATE TABLE series (id INTEGER PRIMARY KEY, partners_id INTEGER, title TEXT, desc TEXT NULL, genres TEXT NULL, duration INTEGER NULL, duration_full TEXT NULL, year TEXT NULL, production TEXT NULL, thumb TEXT, type TEXT, created INTEGER, actors TEXT NULL, director TEXT NULL, producent TEXT NULL, rating TEXT NULL, episodes_count INTEGER, episodes_updated integer not null, is_new_episode integer not null default 0 )");
		db.execSQL("CREATE TABLE top (id INTEGER PRIMARY KEY, partners_id INTEGER, title TEXT, desc TEXT NULL, genres TEXT NULL, duration INTEGER NULL, duration_full TEXT NULL, year TEXT NULL, production TEXT NULL, thumb TEXT, type TEXT, created INTEGER, votes REAL NULL,actors TEXT NULL, director TEXT NULL, producent TEXT NULL )");
		db.execSQL("create table episodes (id integer primary key, videos_id integer, partners_id integer, season_name integer, episode_nr integer, episode_real_nr integer, episode_name text null, title text, duration integer, duration_full text null, thumb text null, watched integer null, rating real null default 0.0, comments_count integer null default 0, comments_available integer null default 0, is_public integer null default 1, is_new integer not null default 0, premiere_date text )");
		db.execSQL("create table user (id integer primary key autoincrement, email text null)");
		db.execSQL("create table type_count (id integer primary key autoincrement, type text not null, count integer not null default 0)");
		db.execSQL("create table config (id integer primary key autoincrement, name text not null, value text not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every version change throws away all stored rows instead of migrating them: each table
		// is dropped, then onCreate recreates the current schema empty.
		db.execSQL("drop table if exists videos");
		db.execSQL("DROP TABLE IF EXISTS series");
		db.execSQL("DROP TABLE IF EXISTS top");
		db.execSQL("drop table if exists episodes");
		db.execSQL("drop table if exists user");
		db.execSQL("drop table if exists type_count");
		db.execSQL("drop table if exists config");
		onCreate(db);
	}

	// Lock functions

	public void beginReadLock()
	{
		SQLiteClient.rwLock.readLock().lock();
	}

	public void endReadLock()
	{
		// Unlocking without holding the read lock on this thread throws
		// IllegalMonitorStateException, so call this only after beginReadLock, ideally from a
		// finally block.
		SQLiteClient.rwLock.readLock().unlock();
	}

	public void beginWriteLock()
	{
		SQLiteClient.rwLock.writeLock().lock();
	}

	public void endWriteLock()
	{
		SQLiteClient.rwLock.writeLock().unlock();
	}

	// Destroy database
	public void dropDatabase()
	{
		this.context.deleteDatabase(SQLiteClient.DB_NAME);
	}

}
