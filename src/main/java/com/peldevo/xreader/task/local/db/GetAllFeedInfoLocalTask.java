/*
 * Reads the info list for all feeds from the article store in the background. It returns that list
 * unchanged as the task result and catches no exception.
 */
package com.peldevo.xreader.task.local.db;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

public class GetAllFeedInfoLocalTask extends AsyncLocalTask<String, Integer, ArrayList<FeedInfo>> {

	public GetAllFeedInfoLocalTask() {
	}

	@Override
	protected ArrayList<FeedInfo> doInBackground(String... params) {
		return ArticleItemOperation.getFeedInfoList(App.getInstance());
	}

}
