/*
 * Runs an article list query in the background. Its feed ids, load count, maxId and unread flag
 * all come from a GetLocalArticleListBundle built by the caller.
 */
package com.peldevo.xreader.task.local.db;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;
import com.peldevo.xreader.task.local.bundle.GetLocalArticleListBundle;

import java.util.ArrayList;

public class GetArticleListLocalTask extends AsyncLocalTask<String, Integer, ArrayList<Article>> {

	private GetLocalArticleListBundle bundle;

	public GetArticleListLocalTask(GetLocalArticleListBundle bundle) {
		this.bundle = bundle;
	}

	@Override
	protected ArrayList<Article> doInBackground(String... params) {
		// A missing bundle gives null rather than an empty list.
		if (bundle == null) {
			return null;
		}
		// Exceptions from the query are not caught here.
		return ArticleItemOperation.getArticleList(bundle.getFeedIds(), bundle.getLoadCount(), bundle.getMaxId(),
				bundle.isGetUnread(), App.getInstance());
	}
}
