package com.peldevo.xreader.store.db;

/**
 * Name and version passed to SQLiteOpenHelper.
 */
public class DBConstants {
	public static final String DB_NAME = "db_reader";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database the next time it
	 * opens.
	 */
	public static final int DB_CURRENT_VERSION = 1;
}
