/*
 * Applies favorite states from a map of article id to Boolean in the background.
 */
package com.peldevo.xreader.task.local.db;

import com.peldevo.xreader.App;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.HashMap;

public class MarkArticlesFavStateLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private HashMap<String, Boolean> toMarkArticleIds;

	public MarkArticlesFavStateLocalTask(HashMap<String, Boolean> toMarkArticleIds) {
		this.toMarkArticleIds = toMarkArticleIds;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A null or empty map does no work and counts as success; only an exception from the store
		// call yields false.
		if (toMarkArticleIds != null && !toMarkArticleIds.isEmpty()) {
			try {
				ArticleItemOperation.markArticleFavState(toMarkArticleIds, App.getInstance());
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
}
