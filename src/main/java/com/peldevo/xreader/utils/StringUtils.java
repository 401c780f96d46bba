/*
 * Reads JSONObject fields with fallbacks of false, empty string or zero when the object is null or
 * the key is missing or null. Also decodes a fixed set of HTML entities in one pass. The decoder
 * scans with one precompiled pattern and replaces each match in order, and appendReplacement and
 * appendTail copy the text between matches unchanged.
 */
package com.peldevo.xreader.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtils {

    /**
     * Decimal entities are capped at seven digits and hex at six, so every match parses into an
     * int, at most 9999999 or 0xFFFFFF.
     */
    private static final Pattern HTML_ENTITY = Pattern
            .compile("&(amp|lt|gt|quot|nbsp|#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6});");

    /**
     * 键不存在或为null时返回false
     */
    public static boolean getJsonBool(JSONObject jsonObject, String key) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return false;
        }
        return jsonObject.optBoolean(key, false);
    }

    /**
     * 键不存在或为null时返回""
     */
    public static String getJsonString(JSONObject jsonObject, String key) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return "";
        }
        return jsonObject.optString(key, "");
    }

    /**
     * 键不存在、为null或不是数字时返回0
     */
    public static int getJsonInt(JSONObject jsonObject, String key) {
        if (jsonObject == null || jsonObject.isNull(key)) {
            return 0;
        }
        return jsonObject.optInt(key, 0);
    }

    /**
     * 还原&amp; &lt; &gt; &quot; &nbsp;和数字实体(&#39; &#x4E2D;)，只解码一次："&amp;lt;"得到"&lt;"
     */
    public static String htmlDecode(String str) {
        if (str == null || str.indexOf('&') < 0) {
            return str;
        }
        Matcher matcher = HTML_ENTITY.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String entity = matcher.group(1);
            String decoded;
            if ("amp".equals(entity)) {
                decoded = "&";
            } else if ("lt".equals(entity)) {
                decoded = "<";
            } else if ("gt".equals(entity)) {
                decoded = ">";
            } else if ("quot".equals(entity)) {
                decoded = "\"";
            } else if ("nbsp".equals(entity)) {
                decoded = " ";
            } else {
                // Here group(1) starts with '#', so the next character picks the radix: "#x4E2D"
                // parses "4E2D" in base 16, and "#39" parses "39" in base 10.
                boolean isHex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
                int codePoint = Integer.parseInt(entity.substring(isHex ? 2 : 1), isHex ? 16 : 10);
                // Values past the Unicode range, such as &#9999999;, keep their entity text.
                decoded = Character.isValidCodePoint(codePoint) ? new String(Character.toChars(codePoint))
                        : matcher.group();
            }
            // quoteReplacement stops a decoded '$' or '\' from being read as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

}
