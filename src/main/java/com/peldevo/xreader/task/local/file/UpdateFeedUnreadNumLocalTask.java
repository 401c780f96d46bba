/*
 * Sets one id's unread count in AllFoldersCache in the background and returns whether that call
 * finished without throwing.
 */
package com.peldevo.xreader.task.local.file;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.task.local.AsyncLocalTask;

/**
 * 同步后设置一个feed的未读数，其文件夹和AllItem随之更新并保存
 */
public class UpdateFeedUnreadNumLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private String feedId;
	private int unreadNum;

	public UpdateFeedUnreadNumLocalTask(String feedId, int unreadNum) {
		this.feedId = feedId;
		this.unreadNum = unreadNum;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSuccess = false;
		try {
			// A folder id here sets every feed in that folder to the same count, since
			// getChildFeeds also matches folder ids.
			AllFoldersCache.updateFeedUnreadNum(feedId, unreadNum);
			isSuccess = true;
		} catch (Exception ex) {
		}
		return isSuccess;
	}
}
