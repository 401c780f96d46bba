/*
 * Downloads the folder list in the background, builds the local folder tree from it and stores
 * that tree in AllFoldersCache. The tree holds AllItem and Fav first, then each server folder with
 * its feeds, and last the root folder with the top-level feeds. After the cache is replaced,
 * unread counts are recomputed from locally cached articles, and the cached list is returned in
 * the result.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.store.setting.SyncAndCacheSetting;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllFoldersHttpTask extends AsyncHttpTask<String, Integer, XGResult<ArrayList<Folder>>> {

    public GetAllFoldersHttpTask() {
    }

    /**
     * 全部条目、收藏、服务器上的文件夹(含feed)、根目录(顶层的feed)；未读数按本地缓存的文章计算，存入AllFoldersCache
     */
    @Override
    protected XGResult<ArrayList<Folder>> doInBackground(String... params) {
        XGResult<ArrayList<Folder>> result = new XGResult<ArrayList<Folder>>();

        // Without a network, no request is made and the result carries only the NoNetwork state.
        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/folderlist.json");
                request.buildUserAuthParam();
                String body = request.getBody();

                ArrayList<Folder> folders = parseFolderList(body);
                // The cache is replaced first because updateUnreadNumOfFolders counts over
                // whatever tree the cache holds; the result then takes that list with its counts
                // set.
                AllFoldersCache.setFoldersCache(folders);
                AllFoldersCache.updateUnreadNumOfFolders(SyncAndCacheSetting.getArticleSyncCountByFeed());
                result.setResult(AllFoldersCache.getFoldersCache());
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }

    private static ArrayList<Folder> parseFolderList(String json) throws JSONException {
        ArrayList<Folder> folders = new ArrayList<Folder>();
        Folder allItemFolder = Folder.getAllItemFolder();
        allItemFolder.setIsSeleted(false);
        folders.add(allItemFolder);
        Folder favFolder = Folder.getFavFolder();
        favFolder.setIsSeleted(false);
        folders.add(favFolder);

        Folder rootFolder = Folder.getRootFolder();
        rootFolder.setIsSeleted(false);

        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            String id = StringUtils.getJsonString(jsonObj, "id");
            Folder folder;
            // Every entry with the root id adds its feeds to the single root folder, so several
            // such entries merge into it.
            if (Folder.ROOT_FOLDER_ID.equals(id)) { // 顶层的feed放在根目录下
                folder = rootFolder;
            } else {
                folder = new Folder();
                folder.setID(id);
                folder.setTitle(StringUtils.htmlDecode(StringUtils.getJsonString(jsonObj, "title")));
                folder.setFolderType(FolderType.Folder);
                folder.setIsSeleted(false);
                folders.add(folder);
            }

            JSONArray feeds = jsonObj.optJSONArray("feeds");
            if (feeds != null) {
                for (int j = 0; j < feeds.length(); j++) {
                    JSONObject feedObj = feeds.getJSONObject(j);
                    Folder feed = new Folder();
                    feed.setID(StringUtils.getJsonString(feedObj, "id"));
                    feed.setTitle(StringUtils.htmlDecode(StringUtils.getJsonString(feedObj, "title")));
                    feed.setFolderType(FolderType.Feed);
                    // Feeds under the root take the root folder's own title here.
                    feed.setParentTitle(folder.getTitle());
                    feed.setIsSeleted(false);
                    folder.addChild(feed);
                }
            }
        }
        // Appended after the loop, so the root comes last even when the server lists it first.
        folders.add(rootFolder);
        return folders;
    }
}
