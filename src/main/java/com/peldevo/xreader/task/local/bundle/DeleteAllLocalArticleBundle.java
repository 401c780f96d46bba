/*
 * Carries the feed ids whose stored articles are to be deleted; a single id is wrapped in a new
 * one-element list, while a passed list is kept by reference.
 */
package com.peldevo.xreader.task.local.bundle;

import java.util.ArrayList;

public class DeleteAllLocalArticleBundle {

	private ArrayList<String> feedIds;

	/**
	 * feedIds stays null until setFeedIds is called.
	 */
	public DeleteAllLocalArticleBundle() {
	}

	public DeleteAllLocalArticleBundle(String feedId) {
		this.feedIds = new ArrayList<String>();
		this.feedIds.add(feedId);
	}

	public DeleteAllLocalArticleBundle(ArrayList<String> feedIds) {
		this.feedIds = feedIds;
	}

	public ArrayList<String> getFeedIds() {
		return feedIds;
	}

	public void setFeedIds(ArrayList<String> feedIds) {
		this.feedIds = feedIds;
	}
}
