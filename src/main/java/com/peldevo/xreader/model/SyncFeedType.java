/*
 * Five modes for syncing feeds, from none to loading new and old.
 */
package com.peldevo.xreader.model;

public enum SyncFeedType {
    NoneLoad, Refresh, LoadNew, LoadOld, LoadNewAndOld
}
