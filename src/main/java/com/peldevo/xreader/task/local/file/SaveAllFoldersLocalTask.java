/*
 * Replaces the cached folder tree with the given list on a background thread, and AllFoldersCache
 * writes it to its file; a null list is refused with false.
 */
package com.peldevo.xreader.task.local.file;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

/**
 * 用给定的文件夹树替换缓存并写入文件
 */
public class SaveAllFoldersLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private ArrayList<Folder> folders;

	public SaveAllFoldersLocalTask(ArrayList<Folder> folders) {
		this.folders = folders;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (folders == null) {
			return false;
		}
		AllFoldersCache.setFoldersCache(folders);
		return true;
	}
}
