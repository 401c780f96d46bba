package com.peldevo.xreader.cache;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.store.file.AllFoldersProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 内存中的文件夹树(AllItem, Fav, 文件夹及其feed, 根目录)，从folderlist.dat读入，每次改动后写回。
 * 文件夹和AllItem的未读数总是其feed未读数之和。
 */
public class AllFoldersCache {

	private static ArrayList<Folder> folders;

	/**
	 * Loads the tree from the file when it is not in memory yet; null when neither holds one.
	 */
	public static synchronized ArrayList<Folder> getFoldersCache() {
		if (folders == null) {
			folders = AllFoldersProvider.getLocalFolders();
		}
		return folders;
	}

	public static synchronized void setFoldersCache(ArrayList<Folder> newFolders) {
		folders = newFolders;
		save();
	}

	/**
	 * "0" gives every feed, a folder id (also its "查看所有" entry) its feeds, a feed id the feed itself.
	 */
	public static synchronized ArrayList<Folder> getChildFeeds(String folderId) {
		ArrayList<Folder> feeds = new ArrayList<Folder>();
		if (folderId == null || getFoldersCache() == null) {
			return feeds;
		}
		boolean isAllItem = Folder.ALL_ITEM_FOLDER_ID.equals(folderId);
		for (Folder folder : folders) {
			if (folder.getChildren() == null) {
				continue;
			}
			boolean isWholeFolder = isAllItem || folderId.equals(folder.getID());
			for (Folder feed : folder.getChildren()) {
				if (isWholeFolder || folderId.equals(feed.getID())) {
					feeds.add(feed);
				}
			}
		}
		return feeds;
	}

	public static synchronized ArrayList<String> getChildFeedIds(String folderId) {
		ArrayList<String> feedIds = new ArrayList<String>();
		for (Folder feed : getChildFeeds(folderId)) {
			feedIds.add(feed.getID());
		}
		return feedIds;
	}

	public static synchronized void removeFeed(String feedId) {
		if (feedId == null || getFoldersCache() == null) {
			return;
		}
		for (Folder folder : folders) {
			if (folder.getChildren() == null) {
				continue;
			}
			Iterator<Folder> iterator = folder.getChildren().iterator();
			while (iterator.hasNext()) {
				if (feedId.equals(iterator.next().getID())) {
					iterator.remove();
				}
			}
		}
		sumAndSave();
	}

	/**
	 * "0" resets every feed, a folder id the folder and its feeds, a feed id that feed.
	 */
	public static synchronized void resetUnreadNum(String id) {
		for (Folder feed : getChildFeeds(id)) {
			feed.setUnreadNum(0);
		}
		sumAndSave();
	}

	/**
	 * Recounts every feed from the cached articles; a feed without unread articles gets 0.
	 */
	public static synchronized void updateUnreadNumOfFolders(int articleStoreCountPerFeed) {
		HashMap<String, Integer> unreadNums = ArticleItemOperation.getAllFeedUnreadNums(articleStoreCountPerFeed, App.getInstance());
		for (Folder feed : getChildFeeds(Folder.ALL_ITEM_FOLDER_ID)) {
			Integer unreadNum = unreadNums.get(feed.getID());
			feed.setUnreadNum(unreadNum == null ? 0 : unreadNum);
		}
		sumAndSave();
	}

	public static synchronized void updateFeedUnreadNum(String feedId, int unreadNum) {
		for (Folder feed : getChildFeeds(feedId)) {
			feed.setUnreadNum(unreadNum);
		}
		sumAndSave();
	}

	/**
	 * Adds each feed's net change (negative for articles marked read); a null map changes nothing.
	 */
	public static synchronized void changeFeedsUnreadNum(HashMap<String, Integer> feedIdAndChanges) {
		if (feedIdAndChanges == null || feedIdAndChanges.isEmpty()) {
			return;
		}
		for (Map.Entry<String, Integer> entry : feedIdAndChanges.entrySet()) {
			for (Folder feed : getChildFeeds(entry.getKey())) {
				feed.changeUnreadNum(entry.getValue());
			}
		}
		sumAndSave();
	}

	/**
	 * 注销时清除内存和文件中的文件夹树。
	 */
	public static synchronized void clear() {
		folders = null;
		AllFoldersProvider.deleteAllFolders();
	}

	// 文件夹的未读数为其feed之和，AllItem为所有feed之和；Fav不变
	private static void sumAndSave() {
		if (folders == null) {
			return;
		}
		int totalUnreadNum = 0;
		Folder allItemFolder = null;
		for (Folder folder : folders) {
			if (folder.getFolderType() == FolderType.AllItem) {
				allItemFolder = folder;
			} else if (folder.getFolderType() != FolderType.Fav) {
				int folderUnreadNum = 0;
				if (folder.getChildren() != null) {
					for (Folder feed : folder.getChildren()) {
						folderUnreadNum += feed.getUnreadNum();
					}
				}
				folder.setUnreadNum(folderUnreadNum);
				totalUnreadNum += folderUnreadNum;
			}
		}
		if (allItemFolder != null) {
			allItemFolder.setUnreadNum(totalUnreadNum);
		}
		save();
	}

	private static void save() {
		if (folders != null) {
			AllFoldersProvider.saveFolderList(folders);
		}
	}
}
