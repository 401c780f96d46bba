/*
 * Outcome of an article sync: it succeeded, failed, or was canceled.
 */
package com.peldevo.xreader.model;

public enum ArticleSyncState {
    Success, Failed, Canceled
}
