/*
 * Five named values for read-state syncing, from Start to ExitArticle.
 */
package com.peldevo.xreader.model;

public enum SyncReadType {
    Start, Deactivated, RefreshLocalArticle, SyncArticles, ExitArticle
}
