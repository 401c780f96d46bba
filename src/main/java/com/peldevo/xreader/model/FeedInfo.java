/*
 * Plain holder for a feed id, a count, and two id bounds named sinceId and maxId. The setters
 * store values as given, with no checks.
 */
package com.peldevo.xreader.model;

public class FeedInfo {
    private String feedId;
    private int count;
    private String sinceId;
    private String maxId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSinceId() {
        return sinceId;
    }

    public void setSinceId(String sinaceId) {
        this.sinceId = sinaceId;
    }

    public String getMaxId() {
        return maxId;
    }

    public void setMaxId(String maxId) {
        this.maxId = maxId;
    }

}
