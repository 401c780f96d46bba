/*
 * Marks stored articles as read for the whole store, one folder's feeds or a single feed. It then
 * resets the cached unread count for the same id. The logic lives in the public static toMark,
 * which can also be called without creating a task.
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
 * 标记目录为已读
 */
public class MarkFolderAsReadLocalTask extends AsyncLocalTask<String, Integer, Boolean> {
	// 是否要操作文件夹(否则为Feed)
	private boolean isMarkFolder;
	// 如果操作Folder，就是folder的id，如果操作Feed就是Feed的id
	private String toMarkId;

	public MarkFolderAsReadLocalTask(boolean isMarkFolder, String toMarkId) {
		this.isMarkFolder = isMarkFolder;
		this.toMarkId = toMarkId;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (toMarkId == null || TextUtils.isEmpty(toMarkId)) {
			return false;
		}
		// Only non-empty ids reach toMark from here.
		return toMark(isMarkFolder, toMarkId);
	}

	/**
	 * Called directly with a null id, equals throws inside the try, which is caught, so the result
	 * is false.
	 */
	public static boolean toMark(boolean isMarkFolder, String toMarkId) {
		boolean isSuccess = false;
		try {
			// mark all as read
			if (toMarkId.equals(Folder.ALL_ITEM_FOLDER_ID)) {
				ArticleItemOperation.markAllFeedAsRead(App.getInstance());
			}
			// mark one folder as read
			else if (isMarkFolder) {
				ArrayList<String> feedIds = AllFoldersCache.getChildFeedIds(toMarkId);
				// A folder with no child feeds marks nothing, yet its unread count is still reset
				// and true is returned.
				if (feedIds != null && !feedIds.isEmpty()) {
					ArticleItemOperation.markFeedAsRead(feedIds, App.getInstance());
				}
			}
			// mark one feed as read
			else {
				ArticleItemOperation.markFeedAsRead(toMarkId, App.getInstance());
			}
			// Runs only when marking did not throw, using the same id whether it names a folder, a
			// feed or all items.
			AllFoldersCache.resetUnreadNum(toMarkId);
			isSuccess = true;
		} catch (Exception ex) {
		}
		return isSuccess;
	}
}
