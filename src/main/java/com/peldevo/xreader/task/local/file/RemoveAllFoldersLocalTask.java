/*
 * Clears the folder tree from memory and from its file in the background, and reports true once
 * clearing completes.
 */
package com.peldevo.xreader.task.local.file;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.task.local.AsyncLocalTask;

/**
 * 注销时删除内存和文件中的文件夹树
 */
public class RemoveAllFoldersLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	public RemoveAllFoldersLocalTask() {
	}

	@Override
	protected Boolean doInBackground(String... params) {
		AllFoldersCache.clear();
		return true;
	}
}
