/*
 * Pairs a feed id with a read flag string, converting to and from booleans through Article's
 * helpers, so "1" means read and anything else, including null, means unread.
 */
package com.peldevo.xreader.model;

public class FeedReadState {
    private String feedID;
    private String isRead;

    public String getFeedID() {
        return feedID;
    }

    public void setFeedID(String feedID) {
        this.feedID = feedID;
    }

    public boolean isRead() {
        return Article.getIsRead(this.isRead);
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = Article.getIsReadFlag(isRead);
    }

}
