package com.peldevo.xreader.task.local.db;

import android.R;
import android.text.TextUtils;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

public class DeleteAllAndSaveNewArticlesLocalTask extends AsyncLocalTask<String, R.integer, Boolean> {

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
		// The delete runs before the insert so the new articles replace the feed's old ones. The
		// task returns true even if either step throws.
		try {
			ArticleItemOperation.deleteAllArticle(toDeleteFeedId, App.getInstance());
			ArticleItemOperation.insertArticleList(toSaveArticles, App.getInstance());
		} catch (Exception ex) {
		}
		return true;
	}
}
