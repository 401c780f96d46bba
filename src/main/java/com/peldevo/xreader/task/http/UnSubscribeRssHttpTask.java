/*
 * Unsubscribes a list of feeds through the subscribe endpoint. When the server answers true, it
 * then brings local data in line: each feed leaves AllFoldersCache and loses its stored articles,
 * and the updated cache is written out through AllFoldersProvider. The result goes back as an
 * XGResult.
 */
package com.peldevo.xreader.task.http;

import android.util.Base64;

import com.peldevo.xreader.App;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.FeedIdentify;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.store.file.AllFoldersProvider;
import com.peldevo.xreader.task.http.bundle.UnSubscribeRssBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnSubscribeRssHttpTask extends AsyncHttpTask<String, Integer, XGResult<Boolean>> {

    private UnSubscribeRssBundle bundle;

    public UnSubscribeRssHttpTask(UnSubscribeRssBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected XGResult<Boolean> doInBackground(String... params) {
        XGResult<Boolean> result = new XGResult<Boolean>();
        // Preset to false, so every path except a completed server call reports false.
        result.setResult(false);

        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else if (bundle == null || bundle.getToSyncFeeds() == null
                || bundle.getToSyncFeeds().isEmpty()) { // 参数错误
            result.setState(XGResultState.ParamError);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/subscribe.json");
                request.buildUserAuthParam();
                String ids = "";

                try {
                    // If encoding fails, ids stays empty and the request is still sent.
                    ids = getBase64JSONFeedIds(bundle.getToSyncFeeds());
                } catch (JSONException e) {
                }

                // The unsubscribe flag comes from the bundle; the same endpoint with a different
                // flag serves subscribing.
                request.param("unsubscribe", bundle.getUnSubscribeFlag());
                request.param("feedidlist", ids);

                String body = request.getBody();
                boolean isSuccess = StringUtils.getJsonBool(new JSONObject(body), "result");
                if (isSuccess) { // 操作成功时，同步本地分类信息
                    // 从本地全局分类缓存中移除以及从订阅源里删除文章
                    for (FeedIdentify feedIdentify : bundle.getToSyncFeeds()) {
                        // The cache is changed before the save below, so the list written to file
                        // no longer holds these feeds.
                        AllFoldersCache.removeFeed(feedIdentify.getFeedId());
                        ArticleItemOperation.deleteAllArticle(feedIdentify.getFeedId(), App.getInstance());
                    }
                    // 将全局分类信息写到本地文件中
                    AllFoldersProvider.saveFolderList(AllFoldersCache.getFoldersCache());
                }
                // The payload is set only after the local cleanup. An exception during cleanup
                // therefore reports Exception and false, even though the server already accepted
                // the change.
                result.setResult(isSuccess);
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }

    private String getBase64JSONFeedIds(ArrayList<FeedIdentify> feedIdentifies) throws JSONException {
        String idlist = "";
        if (feedIdentifies != null && !feedIdentifies.isEmpty()) {
            JSONArray listJson = new JSONArray();

            JSONObject feedOjbect;
            for (FeedIdentify feedIdentify : bundle.getToSyncFeeds()) {
                feedOjbect = new JSONObject();
                feedOjbect.put("feedid", feedIdentify.getFeedId());
                feedOjbect.put("folderid", feedIdentify.getFolderId());
                listJson.put(feedOjbect);
            }
            // 转成base64字符串
            idlist = Base64.encodeToString(listJson.toString().getBytes(), Base64.NO_WRAP);
        }
        return idlist;
    }
}
