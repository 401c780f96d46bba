/*
 * Plain holder for the fields of a successful login reply: the auth value, user id, name and
 * avatar. LoginHttpTask fills it and hands it to UserInfoSetting.saveUser.
 */
package com.peldevo.xreader.model;

/**
 * 登录成功后由UserInfoSetting.saveUser保存
 */
public class User {

    private String auth;
    private String userID;
    private String userName;
    private String userAvatar;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

}
