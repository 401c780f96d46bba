/*
 * Sends a list of feeds, each with its folder, to the subscribe endpoint together with the
 * bundle's subscribe flag, and reports the server's boolean result. The flag and the id list are
 * encoded by getBase64JSONFeedIds.
 */
package com.peldevo.xreader.task.http;

import android.util.Base64;

import com.peldevo.xreader.model.FeedIdentify;
import com.peldevo.xreader.task.http.bundle.SubscribeRssBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeRssHttpTask extends AsyncHttpTask<String, Integer, XGResult<Boolean>> {

    private SubscribeRssBundle bundle;

    public SubscribeRssHttpTask(SubscribeRssBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected XGResult<Boolean> doInBackground(String... params) {
        XGResult<Boolean> result = new XGResult<Boolean>();
        // Preset to false, so the NoNetwork, ParamError and Exception paths all carry false as
        // payload.
        result.setResult(false);

        if (!CommonUtils.isNetworkConnected()) {
            result.setState(XGResultState.NoNetwork);
        } else if (bundle == null || bundle.getToSyncFeeds() == null
                || bundle.getToSyncFeeds().isEmpty()) { // 参数错误
            // A null bundle or an empty feed list stops the task before any request is built.
            result.setState(XGResultState.ParamError);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/subscribe.json");
                request.buildUserAuthParam();
                String ids = "";

                try {
                    // If building the list throws, ids stays empty and the request still goes out
                    // with an empty feedidlist.
                    ids = getBase64JSONFeedIds(bundle.getToSyncFeeds());
                } catch (JSONException e) {
                }

                // The bundle's flag goes under the unsubscribe parameter, the same one
                // UnSubscribeRssHttpTask fills on this endpoint.
                request.param("unsubscribe", bundle.getSubscribeFlag());
                request.param("feedidlist", ids);

                String body = request.getBody();
                boolean isSuccess = StringUtils.getJsonBool(new JSONObject(body), "result");
                result.setResult(isSuccess);
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setState(XGResultState.Exception);
            }
        }

        return result;
    }

    /**
     * Builds a JSON array with one {feedid, folderid} object per feed; feed f1 in folder d1 gives
     * [{"feedid":"f1","folderid":"d1"}]. Its bytes are Base64-encoded with NO_WRAP so no line
     * breaks enter the parameter. The loop reads feeds from the bundle, and a null or empty
     * argument returns an empty string.
     */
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
