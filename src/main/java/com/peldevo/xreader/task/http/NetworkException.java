/*
 * Carries a message meant for the user. The no-argument form uses a fixed network-failure text,
 * and neither constructor passes it to Exception, so getMessage stays null.
 */
package com.peldevo.xreader.task.http;

public class NetworkException extends Exception {

    private static final long serialVersionUID = 7170534621524473752L;

    private String toastMsg;

    public NetworkException() {
        this("请求失败，请检查网络连接或稍后再试！");
    }

    public NetworkException(String toastMsg) {
        this.toastMsg = toastMsg;
    }

    public String getToastMsg() {
        return this.toastMsg;
    }
}
