/*
 * Chooses a delete scope by id first and by flag second. The all-items folder id wipes every
 * stored article. Otherwise the flag picks between the child feeds of a folder and a single feed.
 * After any delete that returns normally, the cached unread count for the same id is reset.
 */
package com.peldevo.xreader.task.local.db;

import android.text.TextUtils;

import com.peldevo.xreader.App;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

/**
 * 删除feed或文件夹下的缓存文章，并重置该文件夹或feed下的unreadNum
 */
public class ClearArticleCacheLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private boolean isClearFolder;
	private String toClearId;

	public ClearArticleCacheLocalTask(boolean isClearFolder, String toClearId) {
		this.isClearFolder = isClearFolder;
		this.toClearId = toClearId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// TextUtils.isEmpty also covers null, so either case returns false with nothing deleted.
		if (toClearId == null || TextUtils.isEmpty(toClearId)) {
			return false;
		}
		boolean isSuccess = false;
		try {
			// clear all articles
			if (toClearId.equals(Folder.ALL_ITEM_FOLDER_ID)) {
				ArticleItemOperation.deleteAllArticle(App.getInstance());
			}
			// clear one folder
			else if (isClearFolder) {
				ArrayList<String> feedIds = AllFoldersCache.getChildFeedIds(toClearId);
				// A folder with no child feeds deletes nothing, but it still falls through to the
				// unread reset and reports success.
				if (feedIds != null && !feedIds.isEmpty()) {
					ArticleItemOperation.deleteAllArticle(feedIds, App.getInstance());
				}
			}
			// clear one feed
			else {
				ArticleItemOperation.deleteAllArticle(toClearId, App.getInstance());
			}
			// Reached only when the delete did not throw; any exception skips the reset and leaves
			// isSuccess false.
			AllFoldersCache.resetUnreadNum(toClearId);
			isSuccess = true;
		} catch (Exception ex) {
		}
		return isSuccess;
	}
}
