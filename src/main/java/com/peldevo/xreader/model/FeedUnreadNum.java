/*
 * Plain pair of a feed id and its unread count, with no validation on either.
 */
package com.peldevo.xreader.model;

public class FeedUnreadNum {
    private String feedId;
    private int unreadNum;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

}
