/*
 * Loads the read states of one feed's stored articles in the background.
 */
package com.peldevo.xreader.task.local.db;

import android.text.TextUtils;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

public class GetAllReadStateOfFeedLocalTask extends AsyncLocalTask<String, Integer, ArrayList<ArticleReadState>> {

	private String feedId;

	public GetAllReadStateOfFeedLocalTask(String feedId) {
		this.feedId = feedId;
	}

	@Override
	protected ArrayList<ArticleReadState> doInBackground(String... params) {
		// Null is returned both for a missing id and for any exception, so callers cannot tell a
		// bad id from a failed query.
		if (feedId == null || TextUtils.isEmpty(feedId)) {
			return null;
		}
		try {
			return ArticleItemOperation.getAllReadStateOfFeed(feedId, App.getInstance());
		} catch (Exception e) {
		}
		return null;
	}
}
