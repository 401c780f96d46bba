/*
 * Serializable article record with feed info, text, URL and a timestamp in seconds, plus read and
 * favorite state stored as the strings "1" and "0". Setting the time also recomputes the relative
 * display time. Static helpers convert between these flag strings and booleans, so the other
 * read-state classes share the same encoding.
 */
package com.peldevo.xreader.model;

import com.peldevo.xreader.utils.RelativeTime;

import java.io.Serializable;

public class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Flag strings for read and favorite state; any other value, including null, counts as false
     * in the boolean checks.
     */
    private static final String ARTICLE_READ_FLAG = "1";
    private static final String ARTICLE_UNREAD_FLAG = "0";

    private static final String ARTICLE_FAV_FALG = "1";
    private static final String ARTICLE_UNFAV_FLAG = "0";

    private String ID;
    private String feedName;
    private String feedID;
    private String title;
    private String description;
    private int time;
    /**
     * New articles start unread and not favorited.
     */
    private String isRead = ARTICLE_UNREAD_FLAG;
    private String isFav = ARTICLE_UNFAV_FLAG;
    private String url;
    private String content;
    private String showTime;

    public Article() {
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getFeedName() {
        return feedName;
    }

    public void setFeedName(String feedName) {
        this.feedName = feedName;
    }

    public String getFeedID() {
        return feedID;
    }

    public void setFeedID(String feedID) {
        this.feedID = feedID;
    }

    public int getTime() {
        return time;
    }

    /**
     * Time is in seconds. Multiplying by 1000L keeps the product in long, so e.g. 3000000 becomes
     * 3000000000 ms without int overflow, and showTime is rebuilt from it.
     */
    public void setTime(int time) {
        this.time = time;
        this.showTime = RelativeTime.format(time * 1000L);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isRead() {
        return ARTICLE_READ_FLAG.equals(this.isRead);
    }

    public String getIsRead() {
        return this.isRead;
    }

    /**
     * Stores the flag as given, without checking that it is "1" or "0".
     */
    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    /**
     * The static forms let other classes turn a stored flag into a boolean and back without an
     * Article instance.
     */
    public static boolean getIsRead(String isReadFlag) {
        return ARTICLE_READ_FLAG.equals(isReadFlag);
    }

    public static String getIsReadFlag(boolean isRead) {
        return isRead ? ARTICLE_READ_FLAG : ARTICLE_UNREAD_FLAG;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead ? ARTICLE_READ_FLAG : ARTICLE_UNREAD_FLAG;
    }

    public boolean isFav() {
        return ARTICLE_FAV_FALG.equals(isFav);
    }

    public String getIsFav() {
        return isFav;
    }

    public static String getIsFavFlag(boolean isFav) {
        return isFav ? ARTICLE_FAV_FALG : ARTICLE_UNFAV_FLAG;
    }

    public void setIsFav(String isFav) {
        this.isFav = isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav ? ARTICLE_FAV_FALG : ARTICLE_UNFAV_FLAG;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
