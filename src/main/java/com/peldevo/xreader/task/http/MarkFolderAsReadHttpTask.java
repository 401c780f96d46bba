/*
 * Asks the server to mark everything in one folder or one feed as read. When the server answers
 * true, the same change is applied to local data through MarkFolderAsReadLocalTask, and the
 * outcome is returned as an XGResult.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.task.http.bundle.MarkFolderAsReadBundle;
import com.peldevo.xreader.task.local.db.MarkFolderAsReadLocalTask;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import org.json.JSONObject;

public class MarkFolderAsReadHttpTask extends AsyncHttpTask<String, Integer, XGResult<Boolean>> {

    public MarkFolderAsReadBundle bundle;

    public MarkFolderAsReadHttpTask(MarkFolderAsReadBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    protected XGResult<Boolean> doInBackground(String... params) {
        XGResult<Boolean> result = new XGResult<Boolean>();

        if (!CommonUtils.isNetworkConnected()) {
            result.setResult(false);
            result.setState(XGResultState.NoNetwork);
        } else {
            try {
                APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/markallread.json");
                request.buildUserAuthParam();
                // isMarkFolder picks the parameter name, folderid or feedid, under which the same
                // target id is sent.
                request.param(bundle.isMarkFolder() ? "folderid" : "feedid",
                        bundle.getToMarkId());
                String body = request.getBody();
                boolean isSuccess = StringUtils.getJsonBool(new JSONObject(body), "result");
                if (isSuccess) { // 标记成功，更新本地未读状态
                    MarkFolderAsReadLocalTask.toMark(bundle.isMarkFolder(), bundle.getToMarkId());
                }
                // State is Success whenever the reply parsed, even when the server answered false,
                // so callers must read the payload. An exception from the local update also lands
                // in the catch, giving Exception and false after the server accepted.
                result.setResult(isSuccess);
                result.setState(XGResultState.Success);
            } catch (Exception e) {
                result.setResult(false);
                result.setState(XGResultState.Exception);
            }
        }
        return result;
    }
}
