/*
 * Asks the server in the background how many articles are newer than a given id and returns that
 * number in an XGResult.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.task.http.bundle.GetNewArticleCountBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import org.json.JSONObject;

public class GetNewArticleCountHttpTask extends AsyncHttpTask<String, Integer, XGResult<Integer>> {

    private GetNewArticleCountBundle bundle;

    public GetNewArticleCountHttpTask(GetNewArticleCountBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * id大于sinceId的文章数
     */
    @Override
    protected XGResult<Integer> doInBackground(String... params) {
        XGResult<Integer> result = new XGResult<Integer>();

        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/newarticlecount.json");
                request.buildUserAuthParam();
                // Folder id, flag and since id come from the bundle; null values are sent as
                // empty.
                request.param("folderid", bundle.getFolderId());
                request.param("flag", bundle.getFlag());
                request.param("sinceid", bundle.getSinceId());
                String body = request.getBody();

                // The reply must be a JSON object, and its "count" field becomes the result; any
                // other reply throws and ends as Exception.
                result.setResult(StringUtils.getJsonInt(new JSONObject(body), "count"));
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }
}
