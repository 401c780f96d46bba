/*
 * Pairs an article id with its read flag string. The boolean getter and setter go through
 * Article's static helpers, so it uses the same "1"/"0" encoding and treats null as unread.
 */
package com.peldevo.xreader.model;

public class ArticleReadState {
    private String articleId;
    private String isRead;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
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
