/*
 * Applies per-feed unread changes to AllFoldersCache on a background thread; the cache re-sums the
 * folders and AllItem and saves when the map is non-empty. The task returns false only if that
 * call throws.
 */
package com.peldevo.xreader.task.local.file;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.HashMap;

/**
 * 按feed加减未读数(key是feedId，value是净变化)，null不做改动
 */
public class ChangeFeedsUnreadNumLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private HashMap<String, Integer> feedIdAndChanges;

	public ChangeFeedsUnreadNumLocalTask(HashMap<String, Integer> feedIdAndChanges) {
		this.feedIdAndChanges = feedIdAndChanges;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean isSuccess = false;
		try {
			AllFoldersCache.changeFeedsUnreadNum(feedIdAndChanges);
			isSuccess = true;
		} catch (Exception ex) {
		}
		return isSuccess;
	}
}
