package com.peldevo.xreader.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldevo.xreader.store.db.Tables.ArticleItemTable;

/**
 * Keeps one static SQLiteDatabase for the process. Callers use it while holding
 * ReaderDBHelper.class.
 */
public class ReaderDBHelper extends SQLiteOpenHelper {
	private ReaderDBHelper(Context context) {
		super(context, DBConstants.DB_NAME, null, DBConstants.DB_CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createArticleTable(db);
	}

	private void createArticleTable(SQLiteDatabase db) {
		// The primary key is (feed_id, article_id), so the same article id may appear under
		// several feeds. The read and fav flags are stored as text.
		db.execSQL("create table " + ArticleItemTable.TABLE_NAME + "(" + ArticleItemTable.ARTICLE_ID + " integer" + ","
				+ ArticleItemTable.FEED_NAME + " text" + "," + ArticleItemTable.FEED_ID + " text" + "," + ArticleItemTable.TIME
				+ " integer" + "," + ArticleItemTable.TITLE + " text" + "," + ArticleItemTable.IS_READ + " text" + ","
				+ ArticleItemTable.IS_FAV + " text" + "," + ArticleItemTable.URL + " text" + "," + ArticleItemTable.CONTENT + " text" + ","
				+ ArticleItemTable.DESCRIPTION + " text" + "," + "constraint pk primary key (" + ArticleItemTable.FEED_ID + ","
				+ ArticleItemTable.ARTICLE_ID + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private static SQLiteDatabase db = null;

	/**
	 * Static synchronized locks ReaderDBHelper.class, the same monitor the operation classes hold.
	 * Calls from inside their blocks re-enter it. A closed connection is reopened on the next
	 * call.
	 */
	public static synchronized SQLiteDatabase getDB(Context context) {
		if (null == db || !db.isOpen()) {
			ReaderDBHelper dbOpenHelper = new ReaderDBHelper(context);
			db = dbOpenHelper.getWritableDatabase();
		}
		return db;
	}

	@Override
	protected void finalize() throws Throwable {
		closeDB();
		super.finalize();
	}

	/**
	 * Closes only when no other thread holds the database lock. Returns false if it is still open
	 * afterwards.
	 */
	public static synchronized boolean closeDB() {
		boolean closed = true;
		if (null != db) {
			if (db.isOpen() && !db.isDbLockedByOtherThreads()) {
				db.close();
			}
			if (db.isOpen()) {
				closed = false;
			}
		}
		return closed;
	}
}
