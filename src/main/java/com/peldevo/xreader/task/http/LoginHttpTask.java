/*
 * Logs in on a background thread by sending the user name and password to the server, and on
 * success stores the returned auth, id, name and avatar through UserInfoSetting. The result is
 * only a state: NoNetwork, ParamError when the reply's "result" is false, Success, or Exception.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.model.User;
import com.peldevo.xreader.store.setting.UserInfoSetting;
import com.peldevo.xreader.task.http.bundle.LoginBundle;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.StringUtils;

import org.json.JSONObject;

public class LoginHttpTask extends AsyncHttpTask<String, Integer, XGResultState> {

    private LoginBundle bundle;

    public LoginHttpTask(LoginBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * 成功时保存用户信息；用户名或密码错误时返回ParamError
     */
    @Override
    protected XGResultState doInBackground(String... params) {
        if (!CommonUtils.isNetworkConnected()) {
            return XGResultState.NoNetwork;
        }
        try {
            APIRequest request = APIRequest.get("https://api.feedreader.example/i/reader/login.json");
            // This request carries no auth parameter; a null name or password is sent as an empty
            // value.
            request.param("username", bundle.userName);
            request.param("password", bundle.pwd);
            String body = request.getBody();

            JSONObject json = new JSONObject(body);
            // A false "result" returns before a User is built, so a failed login leaves the saved
            // user info as it was.
            if (!StringUtils.getJsonBool(json, "result")) {
                return XGResultState.ParamError;
            }
            User user = new User();
            user.setAuth(StringUtils.getJsonString(json, "auth"));
            user.setUserID(StringUtils.getJsonString(json, "userid"));
            user.setUserName(StringUtils.getJsonString(json, "username"));
            user.setUserAvatar(StringUtils.getJsonString(json, "avatar"));
            UserInfoSetting.saveUser(user);
            return XGResultState.Success;
        } catch (Exception e) {
            return XGResultState.Exception;
        }
    }
}
