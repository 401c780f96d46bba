/*
 * Searches the server for feeds by keyword, one page at a time. The JSON array reply becomes a
 * list of Folder objects of type Feed, wrapped in an XGResult with a state.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.task.http.bundle.SearchRssFeedBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.Logs;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRssFeedHttpTask extends
        AsyncHttpTask<String, Integer, XGResult<ArrayList<Folder>>> {

    private SearchRssFeedBundle bundle;

    public SearchRssFeedHttpTask(SearchRssFeedBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected XGResult<ArrayList<Folder>> doInBackground(String... params) {
        XGResult<ArrayList<Folder>> result = new XGResult<ArrayList<Folder>>();

        // Without a network only the state is set, so getResult returns null here.
        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/searchfeed.json");
                request.buildUserAuthParam();
                request.param("keyword", bundle.keyword);
                // bundle.pi and bundle.count are sent as given, with no checks in this class.
                request.param("pi", bundle.pi);
                request.param("count", bundle.count);
                String body = request.getBody();

                ArrayList<Folder> folderList = parseFeedList(body);
                result.setResult(folderList);
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                // Any failure, including the rethrown parse error, leaves the payload null and
                // reports Exception.
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }

    /**
     * A null body, or the literal text [] or null, gives an empty list without parsing. Otherwise
     * each array element becomes one unselected Folder with HTML-decoded title and description. A
     * JSON error is logged and rethrown so the caller reports Exception.
     */
    private static ArrayList<Folder> parseFeedList(String json) throws JSONException {
        ArrayList<Folder> folderList = new ArrayList<Folder>();
        if (json != null && !"[]".equals(json) && !"null".equals(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    Folder folder = new Folder();
                    folder.setID(StringUtils.getJsonString(jsonObj, "id"));
                    String title = StringUtils.getJsonString(jsonObj, "title");
                    folder.setTitle(StringUtils.htmlDecode(title));
                    String description = StringUtils.getJsonString(jsonObj, "description");
                    folder.setDescription(StringUtils.htmlDecode(description));
                    folder.setIsSeleted(false);
                    folder.setFolderType(FolderType.Feed);
                    folderList.add(folder);
                }
            } catch (JSONException e) {
                Logs.e(e);
                throw e;
            }
        }
        return folderList;
    }
}
