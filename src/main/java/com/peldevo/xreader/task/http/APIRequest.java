/*
 * Builds and runs an HTTP GET. get creates a request for a base URL, param and buildUserAuthParam
 * collect query parameters, and getBody assembles the URL, connects and reads the whole reply as
 * UTF-8 text. An IOException or a status other than 200 reaches callers as NetworkException.
 */
package com.peldevo.xreader.task.http;

import com.peldevo.xreader.store.setting.UserInfoSetting;
import com.peldevo.xreader.utils.Logs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET请求：参数以UTF-8编码拼在查询串中，null值按空串发送
 */
public class APIRequest {

    /**
     * Fifteen seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15 * 1000;
    private static final String CHARSET = "UTF-8";

    private String url;
    /**
     * Parameters keep the order they were added; adding a name again replaces its value but keeps
     * its first position.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    private APIRequest(String url) {
        this.url = url;
    }

    public static APIRequest get(String url) {
        return new APIRequest(url);
    }

    public void param(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    /**
     * 加上已保存的用户auth
     */
    public void buildUserAuthParam() {
        param("auth", UserInfoSetting.getAuth());
    }

    /**
     * IO异常或返回码不是200时抛出NetworkException
     */
    public String getBody() throws NetworkException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new NetworkException();
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                // Bytes are gathered first and decoded once, so a UTF-8 character split across two
                // 4096-byte reads still decodes correctly.
                return out.toString(CHARSET);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logs.e(e);
            throw new NetworkException();
        } finally {
            // connection stays null if building the URL or opening the connection threw, so only a
            // real connection is disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String getUrl() throws IOException {
        StringBuilder sb = new StringBuilder(url);
        // If the base URL already has a query, the first parameter is joined with '&'; e.g. base
        // "a?x=1" plus b=2 gives "a?x=1&b=2".
        boolean isFirst = url.indexOf('?') < 0;
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(isFirst ? '?' : '&');
            // A space becomes '+', and a value stored as empty is sent as "name=".
            sb.append(URLEncoder.encode(param.getKey(), CHARSET));
            sb.append('=');
            sb.append(URLEncoder.encode(param.getValue(), CHARSET));
            isFirst = false;
        }
        return sb.toString();
    }
}
