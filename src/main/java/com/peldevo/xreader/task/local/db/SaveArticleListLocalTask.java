/*
 * Inserts a list of articles into the store in the background.
 */
package com.peldevo.xreader.task.local.db;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

public class SaveArticleListLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private ArrayList<Article> toSaveArticles;

	public SaveArticleListLocalTask(ArrayList<Article> toSaveArticles) {
		this.toSaveArticles = toSaveArticles;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A null or empty list is treated as done, without touching the store.
		if (toSaveArticles == null || toSaveArticles.isEmpty()) {
			return true;
		}
		// An exception from the insert is not caught here, so true is the only value this method
		// returns.
		ArticleItemOperation.insertArticleList(toSaveArticles, App.getInstance());
		return true;
	}
}
