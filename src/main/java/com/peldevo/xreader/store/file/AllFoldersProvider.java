/*
 * Keeps the folder list as one serialized object in a fixed file under the app's root directory,
 * and refreshes unread counts on a loaded list from per-feed counts in the database. The load,
 * save and delete methods build the same path, so they all act on that one file. updateUnreadNum
 * changes the Folder objects in place and never writes them back, so a caller that wants the new
 * counts kept must call saveFolderList afterwards.
 */
package com.peldevo.xreader.store.file;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.LocalDataConstants;
import com.peldevo.xreader.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;

//直接存取序列化文件
public class AllFoldersProvider {

    public static ArrayList<Folder> getLocalFolders() {
        String path = FileUtils.getRootDirectory() + LocalDataConstants.FOLDER_LIST_FILE_NAME;
        // Only the ArrayList type is checked at runtime here; the element type is not, so a list
        // holding something other than Folder fails later, where an element is read as a Folder.
        return (ArrayList<Folder>) FileUtils.unserializeObject(path);
    }
    
    public static void deleteAllFolders(){
        String path = FileUtils.getRootDirectory() + LocalDataConstants.FOLDER_LIST_FILE_NAME;
        FileUtils.delete(path);
    }

    /**
     * Sets each child's unread count from the per-feed counts in the database, and each folder's
     * count to the sum of its children, and the AllItem folder's to the sum of the folders. A null
     * or empty list returns before the database is queried.
     */
    public static void updateUnreadNum(ArrayList<Folder> folders) {
        if (null == folders || folders.isEmpty()) {
            return;
        }
        ArrayList<FeedInfo> feedInfoList = ArticleItemOperation.getFeedInfoList(App.getInstance());

        // Maps feed ID to its unread count; if two FeedInfo entries share an ID, the later one's
        // count wins.
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        ArrayList<String> subIDs = new ArrayList<String>();


        if (subIDs != null) {
            for (FeedInfo feedInfo: feedInfoList) {
                subIDs.add(feedInfo.getFeedId());
                map.put(feedInfo.getFeedId(), feedInfo.getCount());
            }
        }

        Folder folder;
        ArrayList<Folder> children;
        int totalUnReadNum = 0;
        int folderUnReadNum;
        Folder allItemFolder = null;

        // Folders of type AllItem are not summed; they are only remembered so the grand total can
        // be written to one of them at the end.
        for (int i = 0; i < folders.size(); i++) {
            folder = folders.get(i);
            if (folder.getFolderType() == FolderType.AllItem) {
                allItemFolder = folder;
            } else {
                folderUnReadNum = 0;
                children = folder.getChildren();
                if (children != null && !children.isEmpty()) {
                    for (Folder sub: children) {
                        // A child with no matching feed ID is reset to 0 rather than keeping an
                        // old count. For feeds {a:3, b:2} and a folder with children a and c, a
                        // gets 3, c gets 0, the folder gets 3, and 3 is added to the total.
                        if (map.keySet().contains(sub.getID())) {
                        	int count = map.get(sub.getID());
                            sub.setUnreadNum(count);
                            folderUnReadNum += count;
                        } else {
                            sub.setUnreadNum(0);
                        }
                    }
                }
                folder.setUnreadNum(folderUnReadNum);
                totalUnReadNum += folderUnReadNum;
            }
        }
        // With no AllItem folder in the list, the total is computed but not stored anywhere.
        if (allItemFolder != null) {
            allItemFolder.setUnreadNum(totalUnReadNum);
        }
    }

    public static void saveFolderList(ArrayList<Folder> folderList){
        String path = FileUtils.getRootDirectory() + LocalDataConstants.FOLDER_LIST_FILE_NAME;
        FileUtils.serializeObject(path, folderList);
    }

}
