/*
 * Syncs article favourite and unfavourite marks with the server, and keeps any marks that could
 * not be sent on local storage. doInBackground sorts the bundle's new marks by their Boolean
 * value. It does the same for the marks an earlier run left in ArticleFavStateRecorder, cancels
 * ids marked both ways, and sends each list through toMark. If both sides succeed, the stored
 * record is deleted. Otherwise only the ids of the side that did not succeed are saved back, for a
 * later run to merge and retry.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.store.file.ArticleFavStateRecorder;
import com.peldevo.xreader.task.http.bundle.MarkArticleFavStateBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkArticleFavStateHttpTask extends AsyncHttpTask<String, Integer, Boolean> {

    private MarkArticleFavStateBundle bundle;

    public MarkArticleFavStateHttpTask(MarkArticleFavStateBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // A null bundle ends the run before the stored record is read, so that record is left as
        // it was.
        if (bundle == null) {
            return false;
        }

        // 分类存放
        ArrayList<String> toMarkAsFavArticleIds = new ArrayList<String>();
        ArrayList<String> toMarkAsUnFavArticleIds = new ArrayList<String>();
        // Both flags start false, so with no network every merged id falls through to the save
        // branch below.
        boolean isMarkAsFavSuccess = false;
        boolean isMarkAsUnFavSuccess = false;

        // bundle中是新标记的
        HashMap<String, Boolean> originalArticleIds = bundle.getArticleIds();
        String[] ids;
        if (originalArticleIds != null && originalArticleIds.size() > 0) {
            ids = originalArticleIds.keySet().toArray(new String[] {});
            for (String articleId : ids) {
                if (originalArticleIds.get(articleId)) {
                    toMarkAsFavArticleIds.add(articleId);
                } else {
                    toMarkAsUnFavArticleIds.add(articleId);
                }
            }
        }

        // 从文件中取出记录并分类存放
        HashMap<String, Boolean> toMergeArticleIds = ArticleFavStateRecorder.get();
        ArrayList<String> toMergeFavIds = null;
        ArrayList<String> toMergeUnFavIds = null;
        if (toMergeArticleIds != null && !toMergeArticleIds.isEmpty()) {
            toMergeFavIds = new ArrayList<String>();
            toMergeUnFavIds = new ArrayList<String>();
            ids = toMergeArticleIds.keySet().toArray(new String[] {});
            for (String articleId : ids) {
                if (toMergeArticleIds.get(articleId)) {
                    toMergeFavIds.add(articleId);
                } else {
                    toMergeUnFavIds.add(articleId);
                }
            }
        }

        // 执行合并
        ArrayList<String> toRemoveArticleIds;

        // A stored favourite that the bundle now unfavourites cancels out. With stored {A: true}
        // and bundle {A: false}, A leaves both lists and no request is sent for it. The other
        // stored favourites join the favourite list.
        if (toMergeFavIds != null && !toMergeFavIds.isEmpty()) {  // 合并标记喜欢的
            toRemoveArticleIds = new ArrayList<String>();
            for (String toMergeAsFavId : toMergeFavIds) {
                if (toMarkAsUnFavArticleIds.contains(toMergeAsFavId)) {
                    toRemoveArticleIds.add(toMergeAsFavId);
                }
            }
            if (!toRemoveArticleIds.isEmpty()) {
                toMarkAsUnFavArticleIds.removeAll(toRemoveArticleIds);
                toMergeFavIds.removeAll(toRemoveArticleIds);
            }
            toMarkAsFavArticleIds.addAll(toMergeFavIds);
        }

        // Stored unfavourites cancel against the favourite list in the same way. The stored map
        // holds one value per id, so only bundle favourites can match here.
        if (toMergeUnFavIds != null && !toMergeUnFavIds.isEmpty()) {  // 合并标记不喜欢的
            toRemoveArticleIds = new ArrayList<String>();
            for (String toMergeAsUnFavId : toMergeUnFavIds) {
                if (toMarkAsFavArticleIds.contains(toMergeAsUnFavId)) {
                    toRemoveArticleIds.add(toMergeAsUnFavId);
                }
            }
            if (!toRemoveArticleIds.isEmpty()) {
                toMarkAsFavArticleIds.removeAll(toRemoveArticleIds);
                toMergeUnFavIds.removeAll(toRemoveArticleIds);
            }
            toMarkAsUnFavArticleIds.addAll(toMergeUnFavIds);
        }

        // The favourite request runs first. If it throws, the unfavourite request is skipped and
        // both flags stay false. A throw in the second request keeps the first one's result.
        if (CommonUtils.isNetworkConnected()) {
            try {
                if(!toMarkAsFavArticleIds.isEmpty()) { // 同步标记为收藏的
                    isMarkAsFavSuccess = toMark(true, toMarkAsFavArticleIds);
                } else { // 标记为收藏的为空时，假设已同步成功
                    isMarkAsFavSuccess = true;
                }

                if(!toMarkAsUnFavArticleIds.isEmpty()) { // 同步取消收藏的
                    isMarkAsUnFavSuccess = toMark(false, toMarkAsUnFavArticleIds);
                } else { // 取消收藏的为空时，假设已同步成功
                    isMarkAsUnFavSuccess = true;
                }
            } catch (Exception e) {
            }
        }

        if (isMarkAsFavSuccess && isMarkAsUnFavSuccess) { // 同步成功，删除记录
            ArticleFavStateRecorder.delete();
            return true;
        } else { // 同步失败，则保存记录到文件中
            // Only the side that did not succeed is written back. A run where favourites went
            // through but unfavourites failed keeps just the unfavourite ids, each stored as
            // false.
            HashMap<String, Boolean> toSaveToLocalArticleIds = new HashMap<String, Boolean>();
            if (!isMarkAsFavSuccess) {
                for (String articleId : toMarkAsFavArticleIds) {
                    toSaveToLocalArticleIds.put(articleId, true);
                }
            }
            if (!isMarkAsUnFavSuccess) {
                for (String articleId : toMarkAsUnFavArticleIds) {
                    toSaveToLocalArticleIds.put(articleId, false);
                }
            }

            ArticleFavStateRecorder.save(toSaveToLocalArticleIds);
            return false;
        }
    }

    /**
     * Sends a whole list in one request and returns the boolean result field of the reply. Ids are
     * joined with $, so [a, b, c] becomes a$b$c, and a single id goes alone because the loop runs
     * zero times. isMarkAsFav picks the create or the destroy endpoint. A body that is not a JSON
     * object makes the JSONObject constructor throw to the caller.
     */
    private boolean toMark(boolean isMarkAsFav, ArrayList<String> ids) throws NetworkException, JSONException {
        boolean isSuccess = false;
        if (ids != null && !ids.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.size() - 1; i++) {
                sb.append(ids.get(i));
                sb.append("$");
            }
            sb.append(ids.get(ids.size() - 1));
            APIRequest request;
            if (isMarkAsFav) {
                request = APIRequest.get("https://api.feedreader.example/i/reader/favcreate.json");
            } else {
                request = APIRequest.get("https://api.feedreader.example/i/reader/favdestory.json");
            }
            request.buildUserAuthParam();
            request.param("articleid", sb.toString());
            String body = request.getBody();
            isSuccess = StringUtils.getJsonBool(new JSONObject(body), "result");
        }
        return isSuccess;
    }
}
