/*
 * Fetches one article's stored content by id in the background.
 */
package com.peldevo.xreader.task.local.db;

import android.text.TextUtils;

import com.peldevo.xreader.App;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

public class GetArticleContentLocalTask extends AsyncLocalTask<String, Integer, String> {

	private String articleId;

	public GetArticleContentLocalTask(String articleId) {
		this.articleId = articleId;
	}

	@Override
	protected String doInBackground(String... params) {
		if (articleId == null || TextUtils.isEmpty(articleId)) {
			return null;
		}
		// Stays null when the lookup throws, so null covers a blank id and a failed read alike.
		String content = null;
		try {
			content = ArticleItemOperation.getArticleContent(articleId, App.getInstance());
		} catch (Exception e) {
		}
		return content;
	}
}
