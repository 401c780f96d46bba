package com.peldevo.xreader.store.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.model.FeedReadState;
import com.peldevo.xreader.store.db.Tables.ArticleItemTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every method that opens the database runs under the ReaderDBHelper.class monitor, so all access
 * to the shared connection is serialized.
 */
public class ArticleItemOperation {
	public static void markArticleFavState(HashMap<String, Boolean> toMarkArticles, Context context) {
		if (toMarkArticles == null || toMarkArticles.isEmpty()) {
			return;
		}
		String[] articleIds = toMarkArticles.keySet().toArray(new String[0]);
		ArrayList<String> markAsFavArticleIds = new ArrayList<String>();
		ArrayList<String> markAsUnFavArticleIds = new ArrayList<String>();
		for (String articleId : articleIds) {
			// A null value in the map throws NullPointerException on unboxing.
			if (toMarkArticles.get(articleId)) {
				markAsFavArticleIds.add(articleId);
			} else {
				markAsUnFavArticleIds.add(articleId);
			}
		}
		// The two updates run under separate locks and outside any transaction, so the first can
		// persist even if the second fails.
		markArticleFavState(markAsFavArticleIds, true, context);
		markArticleFavState(markAsUnFavArticleIds, false, context);
	}

	public static void markArticleFavState(ArrayList<String> articleIds, Boolean isMarkAsFav, Context context) {
		if (articleIds == null || articleIds.isEmpty()) {
			return;
		}
		String where = ArticleItemTable.ARTICLE_ID + " in(" + makePlaceholders(articleIds.size()) + ")";
		String[] whereArgs = articleIds.toArray(new String[0]);
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			String flag = Article.getIsFavFlag(isMarkAsFav);
			ContentValues values = ArticleItemAdapter.favFlagAdapterToContentValues(flag);
			db.update(ArticleItemTable.TABLE_NAME, values, where, whereArgs);
		}
	}

	public static void markArticleReadState(HashMap<String, Boolean> toMarkArticles, Context context) {
		if (toMarkArticles == null || toMarkArticles.isEmpty()) {
			return;
		}
		String[] articleIds = toMarkArticles.keySet().toArray(new String[0]);
		ArrayList<String> markAsReadArticleIds = new ArrayList<String>();
		ArrayList<String> markAsUnreadArticleIds = new ArrayList<String>();
		for (String articleId : articleIds) {
			if (toMarkArticles.get(articleId)) {
				markAsReadArticleIds.add(articleId);
			} else {
				markAsUnreadArticleIds.add(articleId);
			}
		}
		markArticleReadState(markAsReadArticleIds, true, context);
		markArticleReadState(markAsUnreadArticleIds, false, context);
	}

	public static void markArticleReadState(ArrayList<String> articleIds, Boolean isMarkAsRead, Context context) {
		if (articleIds == null || articleIds.isEmpty()) {
			return;
		}
		String where = ArticleItemTable.ARTICLE_ID + " in(" + makePlaceholders(articleIds.size()) + ")";
		String[] whereArgs = articleIds.toArray(new String[0]);
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			String flag = Article.getIsReadFlag(isMarkAsRead);
			ContentValues values = ArticleItemAdapter.readFlagAdapterToContentValues(flag);
			db.update(ArticleItemTable.TABLE_NAME, values, where, whereArgs);
		}
	}

	public static void markFeedAsRead(String feedId, Context context) {
		if (feedId == null || TextUtils.isEmpty(feedId)) {
			return;
		}
		ArrayList<String> feedIds = new ArrayList<String>();
		feedIds.add(feedId);
		markFeedAsRead(feedIds, context);
	}

	public static void markFeedAsRead(ArrayList<String> feedIds, Context context) {
		if (feedIds == null || feedIds.isEmpty()) {
			return;
		}
		String where = ArticleItemTable.FEED_ID + " in(" + makePlaceholders(feedIds.size()) + ")";
		String[] whereArgs = feedIds.toArray(new String[0]);
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			ContentValues values = ArticleItemAdapter.readFlagAdapterToContentValues(Article.getIsReadFlag(true));
			db.update(ArticleItemTable.TABLE_NAME, values, where, whereArgs);
		}
	}

	/**
	 * Builds one placeholder per bound argument, so a count of 3 gives "?,?,?". A count of 0 gives
	 * "" and thus "in()", which callers avoid by returning early on empty lists.
	 */
	private static String makePlaceholders(int count) {
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		return placeholders.toString();
	}

	/**
	 * A null where clause updates every row in the table.
	 */
	public static void markAllFeedAsRead(Context context) {
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			ContentValues values = ArticleItemAdapter.readFlagAdapterToContentValues(Article.getIsReadFlag(true));
			db.update(ArticleItemTable.TABLE_NAME, values, null, null);
		}
	}

	public static void deleteAllArticle(Context context) {
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			db.delete(ArticleItemTable.TABLE_NAME, null, null);
		}
	}

	public static void deleteAllArticle(ArrayList<String> feedIds, Context context) {
		if (feedIds == null || feedIds.isEmpty()) {
			return;
		}
		StringBuilder where = new StringBuilder();
		where.append(ArticleItemTable.FEED_ID);
		where.append(" in(");
		where.append(makePlaceholders(feedIds.size()));
		where.append(")");
		String[] whereArgs = feedIds.toArray(new String[0]);
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			db.delete(ArticleItemTable.TABLE_NAME, where.toString(), whereArgs);
		}
	}

	public static void deleteAllArticle(String feedId, Context context) {
		if (feedId == null || TextUtils.isEmpty(feedId)) {
			return;
		}
		String where = ArticleItemTable.FEED_ID + "=?";
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			db.delete(ArticleItemTable.TABLE_NAME, where, new String[] { feedId });
		}
	}

	/**
	 * 删除某条订阅下id最小的toDeleteNum条文章
	 */
	public static void deleteOldestArticle(String feedId, int toDeleteNum, Context context) {
		// toDeleteNum is concatenated into the SQL, not bound. Article id is an integer column, so
		// the smallest ids are chosen numerically.
		String sql = "delete from " + ArticleItemTable.TABLE_NAME + " where " + ArticleItemTable.ARTICLE_ID + " in(select "
				+ ArticleItemTable.ARTICLE_ID + " from " + ArticleItemTable.TABLE_NAME + " where " + ArticleItemTable.FEED_ID + "=?"
				+ " order by " + ArticleItemTable.ARTICLE_ID + " asc limit " + Integer.toString(toDeleteNum) + ")";
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			db.execSQL(sql, new Object[] { feedId });
		}
	}

	/**
	 * 清理本地数据库下每条订阅下超过最新articleStoreCountPerFeed篇的文章
	 */
	public static void deleteAllDirtyArticle(int articleStoreCountPerFeed, Context context) {
		// The lock is held for the whole sweep. Each feed's delete commits on its own.
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			ArrayList<String> feedIds = getAllFeedId(db);
			if (feedIds == null || feedIds.isEmpty()) {
				return;
			}
			for (String feedId : feedIds) {
				deleteDirtyArticle(feedId, articleStoreCountPerFeed, db);
			}
		}
	}

	private static ArrayList<String> getAllFeedId(SQLiteDatabase db) {
		if (db == null) {
			return null;
		}
		ArrayList<String> feedIds = new ArrayList<String>();
		String sql = "select distinct " + ArticleItemTable.FEED_ID + " from " + ArticleItemTable.TABLE_NAME;
		// Feed ids come from the article rows themselves. Null ids are skipped.
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			String feedId = ArticleItemAdapter.adapterToFeedId(cursor);
			if (feedId != null) {
				feedIds.add(feedId);
			}
		}
		cursor.close();
		return feedIds;
	}

	/**
	 * 删除某条订阅下超过最新articleStoreCountPerFeed篇的文章
	 */
	private static void deleteDirtyArticle(String feedId, int articleStoreCountPerFeed, SQLiteDatabase db) {
		String sql = "delete from " + ArticleItemTable.TABLE_NAME + " where " + ArticleItemTable.FEED_ID + "=? and "
				+ ArticleItemTable.ARTICLE_ID + " not in(select " + ArticleItemTable.ARTICLE_ID + " from "
				+ ArticleItemTable.TABLE_NAME + " where " + ArticleItemTable.FEED_ID + "=? order by "
				+ ArticleItemTable.ARTICLE_ID + " desc limit " + Integer.toString(articleStoreCountPerFeed) + ")";
		db.execSQL(sql, new Object[] { feedId, feedId });
	}

	public static String getOldestArticleId(String feedId, Context context) {
		String oldestId = null;
		// An aggregate without GROUP BY always returns exactly one row, holding NULL when the feed
		// has no articles.
		String sql = "SELECT MIN(" + ArticleItemTable.ARTICLE_ID + ") AS " + ArticleItemTable.SINCE_ID + " FROM " + ArticleItemTable.TABLE_NAME + " WHERE "
				+ ArticleItemTable.FEED_ID + "=?";
		Cursor cursor = null;
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			cursor = db.rawQuery(sql, new String[] { feedId });
			while (cursor.moveToNext()) {
				oldestId = ArticleItemAdapter.adapterToSinceId(cursor);
				break;
			}
		}
		cursor.close();
		return oldestId;
	}

	public static FeedInfo getFeedInfo(String feedId, Context context) {
		FeedInfo feedInfo = null;
		if (feedId == null || TextUtils.isEmpty(feedId)) {
			return feedInfo;
		}
		ArrayList<String> feedIds = new ArrayList<String>();
		feedIds.add(feedId);
		ArrayList<FeedInfo> feedInfos = getFeedInfoList(feedIds, context);
		if (feedInfos == null || feedInfos.isEmpty()) {
			return feedInfo;
		} else {
			feedInfo = feedInfos.get(0);
			return feedInfo;
		}
	}

	/**
	 * With no ids there is no HAVING clause, so one FeedInfo is returned per stored feed.
	 */
	public static ArrayList<FeedInfo> getFeedInfoList(Context context) {
		return getFeedInfoList(null, context);
	}

	public static ArrayList<FeedInfo> getFeedInfoList(ArrayList<String> feedIds, Context context) {
		String[] columns = getFeedInfoColumns();
		String groupBy = ArticleItemTable.FEED_ID;
		String having = getFeedInfoHaving(feedIds);
		// With no where clause, query binds selectionArgs to the HAVING placeholders in order, one
		// per feed id.
		String[] havingArgs = (having == null) ? null : feedIds.toArray(new String[0]);
		ArrayList<FeedInfo> feedInfoList = new ArrayList<FeedInfo>();
		Cursor cursor = null;
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			cursor = db.query(ArticleItemTable.TABLE_NAME, columns, null, havingArgs, groupBy, having, null);
			while (cursor.moveToNext()) {
				FeedInfo feedInfo = ArticleItemAdapter.adapterToFeedInfo(cursor);
				if (feedInfo != null) {
					feedInfoList.add(feedInfo);
				}
			}
		}
		cursor.close();
		return feedInfoList;
	}

	private static String[] getFeedInfoColumns() {
		// The adapters read the aggregates by alias.
		String countColumn = "COUNT(" + ArticleItemTable.ARTICLE_ID + ") AS " + ArticleItemTable.COUNT;
		String maxIdColumn = "MAX(" + ArticleItemTable.ARTICLE_ID + ") AS " + ArticleItemTable.MAX_ID;
		String sinceIdColumn = "MIN(" + ArticleItemTable.ARTICLE_ID + ") AS " + ArticleItemTable.SINCE_ID;
		String[] columns = { ArticleItemTable.FEED_ID, countColumn, maxIdColumn, sinceIdColumn };
		return columns;
	}

	private static String getFeedInfoHaving(ArrayList<String> feedIds) {
		String having = null;
		if (feedIds != null && !feedIds.isEmpty()) {
			having = ArticleItemTable.FEED_ID + " in(" + makePlaceholders(feedIds.size()) + ")";
		}
		return having;
	}

	/**
	 * Counts unread rows among the newest articleStoreCountPerFeed of the feed. A null or empty id
	 * gives 0.
	 */
	public static Integer getFeedUnreadNum(String feedId, int articleStoreCountPerFeed, Context context) {
		int unreadNum = 0;
		if (feedId == null || TextUtils.isEmpty(feedId)) {
			return unreadNum;
		}
		String sql = "SELECT " + ArticleItemTable.IS_READ + " FROM " + ArticleItemTable.TABLE_NAME + " WHERE "
				+ ArticleItemTable.FEED_ID + "=? ORDER BY " + ArticleItemTable.ARTICLE_ID + " DESC LIMIT "
				+ Integer.toString(articleStoreCountPerFeed);
		Cursor cursor = null;
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			cursor = db.rawQuery(sql, new String[] { feedId });
			while (cursor.moveToNext()) {
				boolean isRead = ArticleItemAdapter.adapterToArticleIsRead(cursor);
				if (!isRead) {
					unreadNum++;
				}
			}
			cursor.close();
		}
		return unreadNum;
	}

	/**
	 * Walks every article newest first and counts a row only while it is within the newest
	 * articleStoreCountPerFeed of its feed. With a limit of 2 and one feed whose rows run unread,
	 * read, unread, the result is 1, because the third row is outside the window. Feeds with no
	 * unread article are absent from the map, not 0.
	 */
	public static HashMap<String, Integer> getAllFeedUnreadNums(int articleStoreCountPerFeed, Context context) {
		HashMap<String, Integer> feedIdAnArticleNums = new HashMap<String, Integer>();
		HashMap<String, Integer> feedIdAnUnreadNums = new HashMap<String, Integer>();
		ArrayList<FeedReadState> articleReadStates = getAllArticlesReadState(context);
		if (articleReadStates == null || articleReadStates.isEmpty()) {
			return feedIdAnUnreadNums;
		}
		for (FeedReadState readState : articleReadStates) {
			Integer tempArticleNum = feedIdAnArticleNums.get(readState.getFeedID());
			tempArticleNum = (tempArticleNum == null) ? 1 : ++tempArticleNum;
			feedIdAnArticleNums.put(readState.getFeedID(), tempArticleNum);
			if (tempArticleNum <= articleStoreCountPerFeed) {
				if ((!readState.isRead())) {
					Integer tempUnreadNum = feedIdAnUnreadNums.get(readState.getFeedID());
					if (tempUnreadNum == null) {
						feedIdAnUnreadNums.put(readState.getFeedID(), 1);
					} else {
						if (tempUnreadNum < articleStoreCountPerFeed) {
							feedIdAnUnreadNums.put(readState.getFeedID(), ++tempUnreadNum);
						}
					}
				}
			}
		}
		return feedIdAnUnreadNums;
	}

	public static ArrayList<ArticleReadState> getAllReadStateOfFeed(String feedId, Context context) {
		ArrayList<ArticleReadState> articleReadStates = new ArrayList<ArticleReadState>();
		String[] columns = { ArticleItemTable.ARTICLE_ID, ArticleItemTable.IS_READ };
		String selection = ArticleItemTable.FEED_ID + "=?";
		String[] selectionArgs = { feedId };
		String orderBy = ArticleItemTable.ARTICLE_ID + " desc";
		Cursor cursor = null;
		SQLiteDatabase db = null;
		synchronized (ReaderDBHelper.class) {
			db = ReaderDBHelper.getDB(context);
			cursor = db.query(ArticleItemTable.TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				ArticleReadState readState = ArticleItemAdapter.adapterToArticleReadState(cursor);
				if (readState != null) {
					articleReadStates.add(readState);
				}
			}
		}
		cursor.close();
		return articleReadStates;
	}

	/**
	 * Must stay ordered by article id descending, because getAllFeedUnreadNums depends on seeing
	 * each feed's newest articles first.
	 */
	public static ArrayList<FeedReadState> getAllArticlesReadState(Context context) {
		String[] columns = { ArticleItemTable.FEED_ID, ArticleItemTable.IS_READ };
		String orderBy = ArticleItemTable.ARTICLE_ID + " desc";
		ArrayList<FeedReadState> readStates = new ArrayList<FeedReadState>();
		Cursor cursor = null;
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			cursor = db.query(ArticleItemTable.TABLE_NAME, columns, null, null, null, null, orderBy, null);
			while (cursor.moveToNext()) {
				FeedReadState readState = ArticleItemAdapter.adapterToFeedReadState(cursor);
				if (readState != null) {
					readStates.add(readState);
				}
			}
		}
		cursor.close();
		return readStates;
	}

	/**
	 * Returns null when loadCount is not positive, otherwise a list that may be empty. Arguments
	 * are added in placeholder order: feed ids first, then maxId. A non-null maxId pages to ids
	 * strictly below it. An empty selection matches all rows. A null isGetUnread throws on
	 * unboxing.
	 */
	public static ArrayList<Article> getArticleList(ArrayList<String> feedIds, int loadCount, final String maxId, Boolean isGetUnread,
			Context context) {
		if (loadCount <= 0) {
			return null;
		}
		String selection = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		if (feedIds != null && !feedIds.isEmpty()) {
			selection = getFeedIdSelection(feedIds);
			selectionArgs.addAll(feedIds);
		}
		if (maxId != null) {
			if (!TextUtils.isEmpty(selection)) {
				selection += " and ";
			}
			selection += getMaxIdSelection(maxId);
			selectionArgs.add(maxId);
		}
		if (isGetUnread) {
			if (!TextUtils.isEmpty(selection)) {
				selection += " and ";
			}
			// The unread flag is written into the SQL text, not bound as an argument.
			selection += ArticleItemTable.IS_READ + "=" + Article.getIsReadFlag(false);
		}
		String[] columns = { ArticleItemTable.ARTICLE_ID, ArticleItemTable.FEED_ID, ArticleItemTable.FEED_NAME,
				ArticleItemTable.CONTENT, ArticleItemTable.TIME, ArticleItemTable.TITLE, ArticleItemTable.IS_READ,
				ArticleItemTable.IS_FAV, ArticleItemTable.URL, ArticleItemTable.DESCRIPTION };
		String orderBy = ArticleItemTable.ARTICLE_ID + " desc";
		return getArticleList(selection, selectionArgs.toArray(new String[0]), columns, orderBy,
				Integer.toString(loadCount), context);
	}

	private static String getMaxIdSelection(String maxId) {
		if (maxId == null) {
			return null;
		}
		return ArticleItemTable.ARTICLE_ID + " < ?";
	}

	private static String getFeedIdSelection(ArrayList<String> feedIds) {
		return ArticleItemTable.FEED_ID + " in(" + makePlaceholders(feedIds.size()) + ")";
	}

	private static ArrayList<Article> getArticleList(String selection, String[] columns, String orderBy, String limit, Context context) {
		return getArticleList(selection, null, columns, orderBy, limit, context);
	}

	private static ArrayList<Article> getArticleList(String selection, String[] selectionArgs, String[] columns, String orderBy,
			String limit, Context context) {
		ArrayList<Article> articleList = new ArrayList<Article>();
		Cursor cursor = null;
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			cursor = db.query(ArticleItemTable.TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy, limit);
			while (cursor.moveToNext()) {
				Article article = ArticleItemAdapter.adapterToArticle(cursor);
				if (article != null) {
					articleList.add(article);
				}
			}
		}
		cursor.close();
		return articleList;
	}

	/**
	 * Matches by article id alone, so every feed's row with this id gets the content.
	 */
	public static void saveArticleContent(String articleId, String content, Context context) {
		String where = ArticleItemTable.ARTICLE_ID + "=?";
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			ContentValues values = ArticleItemAdapter.contentAdapterToContentValues(content);
			db.update(ArticleItemTable.TABLE_NAME, values, where, new String[] { articleId });
		}
	}

	/**
	 * Returns null for a null or empty id, or when no row matches. Otherwise only the first row is
	 * read.
	 */
	public static String getArticleContent(String articleId, Context context) {
		String content = null;
		if (articleId == null || TextUtils.isEmpty(articleId)) {
			return content;
		}
		String sql = "select " + ArticleItemTable.CONTENT + " from " + ArticleItemTable.TABLE_NAME + " where "
				+ ArticleItemTable.ARTICLE_ID + "=?";
		Cursor cursor = null;
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(context);
			cursor = db.rawQuery(sql, new String[] { articleId });
			while (cursor.moveToNext()) {
				content = ArticleItemAdapter.adapterToArticleContent(cursor);
				break;
			}
			cursor.close();
			return content;
		}
	}

	/**
	 * Takes no lock. The caller must pass a non-null db and hold ReaderDBHelper.class. Both parts
	 * of the primary key are matched.
	 */
	public static boolean isArticleExist(Article article, SQLiteDatabase db) {
		boolean isExist = false;
		// 参数为空认为无此记录，不再插入
		if (article == null) {
			return isExist;
		}
		String[] selectionArgs = { article.getFeedID(), article.getID() };
		String selectionExpression = ArticleItemTable.FEED_ID + "=? and " + ArticleItemTable.ARTICLE_ID + "=?";
		Cursor cursor = db.query(ArticleItemTable.TABLE_NAME, null, selectionExpression, selectionArgs, null, null, null);
		while (cursor.moveToNext()) {
			isExist = true;
			break;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * Rows already present for the same feed and article id are skipped silently, never updated.
	 */
	public static void insertArticle(Article article, SQLiteDatabase db) {
		if (article == null) {
			return;
		}
		if (!isArticleExist(article, db)) {
			ContentValues contentValues = ArticleItemAdapter.articleAdapterToContentValues(article);
			db.insert(ArticleItemTable.TABLE_NAME, null, contentValues);
		}
	}

	/**
	 * All inserts share one transaction. Any exception reaching finally ends it without
	 * setTransactionSuccessful, so the whole list rolls back. A caught SQLiteException is rethrown
	 * as a new one with neither its message nor its cause.
	 */
	public static void insertArticleList(ArrayList<Article> articleList, Context context) {
		if (articleList == null || articleList.isEmpty()) {
			return;
		}
		SQLiteDatabase db = null;
		synchronized (ReaderDBHelper.class) {
			try {
				db = ReaderDBHelper.getDB(context);
				db.beginTransaction();
				for (Article article : articleList) {
					ArticleItemOperation.insertArticle(article, db);
				}
				db.setTransactionSuccessful();
			} catch (SQLiteException ex) {
				throw new SQLiteException();
			} finally {
				if (null != db) {
					db.endTransaction();
				}
			}
		}
	}
}
