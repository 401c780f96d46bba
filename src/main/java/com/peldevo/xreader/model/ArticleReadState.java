package com.peldevo.xreader.model;

/**
 * Pairs an article id with a read flag encoded through Article's helpers.
 */
public class ArticleReadState {
    private String articleId;
    private String isRead;

    public String getArticleId() {
        return articleId;
    }

    /**
     * The argument is stored as the article id.
     */
    public void setArticleId(String feedID) {
        this.articleId = feedID;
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
