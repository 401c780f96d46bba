/*
 * Asks the server in the background for the body HTML of an article's original page, given that
 * page's URL, and returns it as a string in an XGResult.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.task.http.bundle.GetArticleOriginalBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import org.json.JSONObject;

public class GetReadabilityContentHttpTask extends AsyncHttpTask<String, Integer, XGResult<String>> {

    private GetArticleOriginalBundle bundle;

    public GetReadabilityContentHttpTask(GetArticleOriginalBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 原文页面(bundle.url)的正文html
     */
    @Override
    protected XGResult<String> doInBackground(String... params) {
        XGResult<String> result = new XGResult<String>();

        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/readability.json");
                request.buildUserAuthParam();
                // Sent as a query parameter, the page URL is encoded by APIRequest, so its own '?'
                // and '&' cannot split the outer query.
                request.param("url", bundle.url);
                String body = request.getBody();

                // Only the "content" field of the JSON object reply is kept.
                result.setResult(StringUtils.getJsonString(new JSONObject(body), "content"));
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }
}
