/*
 * Stages of a feed's article sync, passed to listeners as progress.
 */
package com.peldevo.xreader.service;

public enum SyncArticleOfFeedState {
    Stoped,
	LoadingReadState, 
	LoadingNewNum, 	
	LoadingUnreadArticleIds,
	SyncingNewFromMaxId, 
	SyncingNewFromSinceId,
	SyncingOldFromMaxId,
	FinishingCurrentFeed
}
