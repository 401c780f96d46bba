/*
 * Serializable pair of a feed id and a folder id, with plain getters and setters, so both can be
 * passed together.
 */
package com.peldevo.xreader.model;

import java.io.Serializable;

public class FeedIdentify implements Serializable {

    private static final long serialVersionUID = 1L;

    private String feedId;
    private String folderid;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFolderId(String folderid) {
        this.folderid = folderid;
    }

    public String getFolderId() {
        return folderid;
    }

}
