package com.peldevo.xreader.task.local.db;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.store.db.ReaderDBHelper;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

public class DeleteAllAndSaveNewArticlesLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private String toDeleteFeedId;
	private ArrayList<Article> toSaveArticles;

	public DeleteAllAndSaveNewArticlesLocalTask(String feedId, ArrayList<Article> toSaveArticles) {
		this.toDeleteFeedId = feedId;
		this.toSaveArticles = toSaveArticles;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A missing feed id or an empty new list skips both steps, so the old articles are kept
		// when nothing new arrived.
		if (toDeleteFeedId == null || TextUtils.isEmpty(toDeleteFeedId)) {
			return true;
		}
		if (toSaveArticles == null || toSaveArticles.isEmpty()) {
			return true;
		}
		// The delete runs before the insert so the new articles replace the feed's old ones. Both
		// share one transaction: if either step throws, the old articles stay and false is returned.
		synchronized (ReaderDBHelper.class) {
			SQLiteDatabase db = ReaderDBHelper.getDB(App.getInstance());
			db.beginTransaction();
			try {
				ArticleItemOperation.deleteAllArticle(toDeleteFeedId, App.getInstance());
				ArticleItemOperation.insertArticleList(toSaveArticles, App.getInstance());
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				return false;
			} finally {
				db.endTransaction();
			}
		}
		return true;
	}
}
