/*
 * Deletes stored articles for every feed id in the bundle on the background thread.
 */
package com.peldevo.xreader.task.local.db;

import com.peldevo.xreader.App;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;
import com.peldevo.xreader.task.local.bundle.DeleteAllLocalArticleBundle;

public class DeleteAllArticleLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private DeleteAllLocalArticleBundle bundle;

	public DeleteAllArticleLocalTask(DeleteAllLocalArticleBundle bundle) {
		this.bundle = bundle;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// A null bundle counts as nothing to delete; every path that returns gives true.
		if (bundle == null) {
			return true;
		}
		// No exception is caught here, so a failing delete never produces false.
		ArticleItemOperation.deleteAllArticle(bundle.getFeedIds(), App.getInstance());
		return true;
	}
}
