/*
 * Fetches one page of articles in the background, using the query held in a GetArticleListBundle,
 * and parses the JSON array reply into Article objects. The caller sets a listener before execute,
 * and the outcome arrives as an XGResult in the NoNetwork, Success or Exception state.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.task.http.bundle.GetArticleListBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetArticleListHttpTask extends AsyncHttpTask<String, Integer, XGResult<ArrayList<Article>>> {

    /**
     * Read only on the background thread, inside doInBackground.
     */
    private GetArticleListBundle bundle;

    public GetArticleListHttpTask(GetArticleListBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 文章按服务器返回的顺序(新的在前)
     */
    @Override
    protected XGResult<ArrayList<Article>> doInBackground(String... params) {
        XGResult<ArrayList<Article>> result = new XGResult<ArrayList<Article>>();

        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/articlelist.json");
                request.buildUserAuthParam();
                // Null bundle values are sent as empty by APIRequest.param, so every parameter
                // name appears in the query.
                request.param("folderid", bundle.folderID);
                request.param("flag", bundle.getFlag());
                request.param("sinceid", bundle.sinceID);
                request.param("maxid", bundle.maxID);
                request.param("count", bundle.count);
                request.param("unread", bundle.getIsUnreadFlag());
                request.param("showcontent", bundle.getShowContentFlag());
                request.param("order", bundle.order);
                String body = request.getBody();

                result.setResult(parseArticleList(body));
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }

    /**
     * Builds one Article per array element, in server order; an element that is not a JSON object
     * makes getJSONObject throw and fails the whole page.
     */
    private static ArrayList<Article> parseArticleList(String json) throws JSONException {
        ArrayList<Article> articleList = new ArrayList<Article>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            Article article = new Article();
            article.setID(StringUtils.getJsonString(jsonObj, "id"));
            article.setFeedID(StringUtils.getJsonString(jsonObj, "feedid"));
            // Feed name, title and description are HTML-decoded, while content is stored as it
            // arrives.
            article.setFeedName(StringUtils.htmlDecode(StringUtils.getJsonString(jsonObj, "feedname")));
            article.setTitle(StringUtils.htmlDecode(StringUtils.getJsonString(jsonObj, "title")));
            article.setDescription(StringUtils.htmlDecode(StringUtils.getJsonString(jsonObj, "description")));
            article.setContent(StringUtils.getJsonString(jsonObj, "content"));
            article.setTime(StringUtils.getJsonInt(jsonObj, "time"));
            article.setIsRead(StringUtils.getJsonBool(jsonObj, "isread"));
            article.setIsFav(StringUtils.getJsonBool(jsonObj, "isfav"));
            article.setUrl(StringUtils.getJsonString(jsonObj, "url"));
            articleList.add(article);
        }
        return articleList;
    }
}
