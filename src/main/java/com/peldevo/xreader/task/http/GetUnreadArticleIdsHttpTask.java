/*
 * Fetches in the background the ids of the unread articles between a since id and a max id, and
 * returns them as a list of strings in an XGResult.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.task.http.bundle.GetUnreadArticleIdsBundle;
import com.peldevo.xreader.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class GetUnreadArticleIdsHttpTask extends AsyncHttpTask<String, Integer, XGResult<ArrayList<String>>> {

    private GetUnreadArticleIdsBundle bundle;

    public GetUnreadArticleIdsHttpTask(GetUnreadArticleIdsBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * sinceId到maxId(含)之间未读文章的id
     */
    @Override
    protected XGResult<ArrayList<String>> doInBackground(String... params) {
        XGResult<ArrayList<String>> result = new XGResult<ArrayList<String>>();

        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/unreadarticleids.json");
                request.buildUserAuthParam();
                // Folder id, flag and both id bounds come from the bundle; a bound left null is
                // sent as an empty value.
                request.param("folderid", bundle.getFolderId());
                request.param("flag", bundle.getFlag());
                request.param("sinceid", bundle.getSinceId());
                request.param("maxid", bundle.getMaxId());
                String body = request.getBody();

                // The reply must be a JSON array; getString turns each element into text, so
                // numeric ids also arrive as strings, and the list keeps the server's order.
                JSONArray jsonArray = new JSONArray(body);
                ArrayList<String> ids = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ids.add(jsonArray.getString(i));
                }
                result.setResult(ids);
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }
}
