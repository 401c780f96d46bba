/*
 * Runs in the background and hands back a copy of the cached folder tree, folders and their feeds,
 * or null when neither memory nor the file holds one. Callers that want their edits kept must pass
 * the changed copy to SaveAllFoldersLocalTask.
 */
package com.peldevo.xreader.task.local.file;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

/**
 * 读取文件夹树(内存中没有时从文件读入)。返回的是副本：界面改动它不会影响缓存，
 * 要保存改动请用SaveAllFoldersLocalTask。没有时返回null。
 */
public class GetAllFoldersLocalTask extends AsyncLocalTask<String, Integer, ArrayList<Folder>> {

	public GetAllFoldersLocalTask() {
	}

	@Override
	protected ArrayList<Folder> doInBackground(String... params) {
		// Locking on AllFoldersCache.class, the lock its static synchronized methods use, keeps
		// the tree from changing while it is copied.
		synchronized (AllFoldersCache.class) {
			ArrayList<Folder> folders = AllFoldersCache.getFoldersCache();
			if (folders == null) {
				return null;
			}
			ArrayList<Folder> copiedFolders = new ArrayList<Folder>();
			for (Folder folder : folders) {
				Folder copiedFolder = folder.getCloned();
				if (folder.getChildren() != null) {
					for (Folder feed : folder.getChildren()) {
						copiedFolder.addChild(feed.getCloned());
					}
				}
				copiedFolders.add(copiedFolder);
			}
			return copiedFolders;
		}
	}
}
