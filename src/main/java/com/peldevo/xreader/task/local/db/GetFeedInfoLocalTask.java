/*
 * Looks up info for one feed id in the background. The id goes to getFeedInfo as given, with no
 * empty check, and exceptions are not caught.
 */
package com.peldevo.xreader.task.local.db;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

public class GetFeedInfoLocalTask extends AsyncLocalTask<String, Integer, FeedInfo> {

	private String feedId;

	public GetFeedInfoLocalTask(String feedId) {
		this.feedId = feedId;
	}

	@Override
	protected FeedInfo doInBackground(String... params) {
		return ArticleItemOperation.getFeedInfo(feedId, App.getInstance());
	}

}
