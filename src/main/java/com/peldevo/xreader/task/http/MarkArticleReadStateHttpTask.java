/*
 * Syncs article read and unread marks with the server and keeps unsent marks in
 * ArticleReadStateRecorder. Marks from the bundle and marks left by earlier failed runs are each
 * split by their Boolean value, and an id marked both ways is dropped from both. Each remaining
 * list goes to one request from toMark. Full success deletes the stored record; otherwise the ids
 * of each side that failed are saved with their state so the next run merges them again.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.store.file.ArticleReadStateRecorder;
import com.peldevo.xreader.task.http.bundle.MarkArticleReadStateBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.Logs;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkArticleReadStateHttpTask extends AsyncHttpTask<String, Integer, Boolean> {

    private MarkArticleReadStateBundle bundle;

    public MarkArticleReadStateHttpTask(MarkArticleReadStateBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Returning here leaves the stored record untouched, since it has not been read yet.
        if (bundle == null) {
            return false;
        }

        // 分类存放
        ArrayList<String> toMarkAsReadArticleIds = new ArrayList<String>();
        ArrayList<String> toMarkAsUnreadArticleIds = new ArrayList<String>();
        boolean isMarkAsReadSuccess = false;
        // Both flags start false, so without a network, or after an exception in the read request,
        // every merged id is saved back.
        boolean isMarlAsUnreadSuccess = false;

        // bundle中是新标记的
        HashMap<String, Boolean> originalArticleIds = bundle.getArticleIds();
        String[] ids;
        if (originalArticleIds != null && originalArticleIds.size() > 0) {
            ids = originalArticleIds.keySet().toArray(new String[] {});
            for (int i = 0; i < ids.length; i++) {
                if (originalArticleIds.get(ids[i])) {
                    toMarkAsReadArticleIds.add(ids[i]);
                } else {
                    toMarkAsUnreadArticleIds.add(ids[i]);
                }
            }
        }

        // 从文件中取出记录并分类存放
        HashMap<String, Boolean> toMergeArticleIds = ArticleReadStateRecorder.get();
        ArrayList<String> toMergeReadIds = null;
        ArrayList<String> toMergeUnreadIds = null;
        if (toMergeArticleIds != null && !toMergeArticleIds.isEmpty()) {
            toMergeReadIds = new ArrayList<String>();
            toMergeUnreadIds = new ArrayList<String>();
            ids = toMergeArticleIds.keySet().toArray(new String[] {});
            for (String articleId : ids) {
                if (toMergeArticleIds.get(articleId)) {
                    toMergeReadIds.add(articleId);
                } else {
                    toMergeUnreadIds.add(articleId);
                }
            }
        }

        // 执行合并
        ArrayList<String> toRemoveArticleIds;

        // A stored read mark that the bundle reverses cancels out. Stored {A: true} with bundle
        // {A: false} removes A from both lists, so neither request carries it. Remaining stored
        // read ids join the read list.
        if (toMergeReadIds != null && !toMergeReadIds.isEmpty()) {  // 合并标记阅读的
            toRemoveArticleIds = new ArrayList<String>();
            for (String toMergeReadId : toMergeReadIds) {
                if (toMarkAsUnreadArticleIds.contains(toMergeReadId)) {
                    toRemoveArticleIds.add(toMergeReadId);
                }
            }
            if (!toRemoveArticleIds.isEmpty()) {
                toMarkAsUnreadArticleIds.removeAll(toRemoveArticleIds);
                toMergeReadIds.removeAll(toRemoveArticleIds);
            }
            toMarkAsReadArticleIds.addAll(toMergeReadIds);
        }

        // Stored unread marks cancel against the read list in the same way. Stored ids are unique
        // keys, so only bundle ids can match.
        if (toMergeUnreadIds != null && !toMergeUnreadIds.isEmpty()) {  // 合并标记未读的
            toRemoveArticleIds = new ArrayList<String>();
            for (String toMergeUnreadId : toMergeUnreadIds) {
                if (toMarkAsReadArticleIds.contains(toMergeUnreadId)) {
                    toRemoveArticleIds.add(toMergeUnreadId);
                }
            }
            if (!toRemoveArticleIds.isEmpty()) {
                toMarkAsReadArticleIds.removeAll(toRemoveArticleIds);
                toMergeUnreadIds.removeAll(toRemoveArticleIds);
            }
            toMarkAsUnreadArticleIds.addAll(toMergeUnreadIds);
        }

        // The read request runs before the unread one. An exception in the first skips the second,
        // and the exception is only logged, leaving the flags as they were when it was thrown.
        if (CommonUtils.isNetworkConnected()) {
            try {
                if(!toMarkAsReadArticleIds.isEmpty()) { // 同步标记为已读的
                    isMarkAsReadSuccess = toMark(true, toMarkAsReadArticleIds);
                } else { // 标记为已读的为空时，假设已同步成功
                    isMarkAsReadSuccess = true;
                }

                if(!toMarkAsUnreadArticleIds.isEmpty()) { // 同步标记为未读的
                    isMarlAsUnreadSuccess = toMark(false, toMarkAsUnreadArticleIds);
                } else { // 标记为未读的为空时，假设已同步成功
                    isMarlAsUnreadSuccess = true;
                }
            } catch (Exception e) {
                Logs.e(e);
            }
        }

        if (isMarkAsReadSuccess && isMarlAsUnreadSuccess) { // 同步成功，删除记录
            ArticleReadStateRecorder.delete();
            return true;
        } else { // 同步失败，则保存记录到文件中
            // Each id is saved with the state it was meant to get, and only for a side whose flag
            // is false.
            HashMap<String, Boolean> toSaveToLocalArticleIds = new HashMap<String, Boolean>();
            if (!isMarkAsReadSuccess) {
                for (String articleId : toMarkAsReadArticleIds) {
                    toSaveToLocalArticleIds.put(articleId, true);
                }
            }
            if (!isMarlAsUnreadSuccess) {
                for (String articleId : toMarkAsUnreadArticleIds) {
                    toSaveToLocalArticleIds.put(articleId, false);
                }
            }

            ArticleReadStateRecorder.save(toSaveToLocalArticleIds);
            return false;
        }
    }

    /**
     * Joins the ids with $, for example [a, b] gives a$b and [a] gives a, and sends them in one
     * request. The read or unread choice travels as the unreadflag value from
     * MarkArticleReadStateBundle.getMarkAsReadFlag. It returns the boolean result field of the
     * reply; a non-JSON body throws to the caller.
     */
    private boolean toMark(boolean isMarkAsRead, ArrayList<String> ids) throws NetworkException, JSONException {
        boolean isSuccess = false;
        if (ids != null && !ids.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ids.size() - 1; i++) {
                sb.append(ids.get(i));
                sb.append("$");
            }
            sb.append(ids.get(ids.size() - 1));
            APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/markarticleidlist.json");
            request.buildUserAuthParam();
            request.param("unreadflag", MarkArticleReadStateBundle.getMarkAsReadFlag(isMarkAsRead));
            request.param("articleidlist", sb.toString());
            String body = request.getBody();
            isSuccess = StringUtils.getJsonBool(new JSONObject(body), "result");
        }
        return isSuccess;
    }
}
