/*
 * Holds the query arguments that GetArticleListLocalTask hands, in constructor order, to
 * ArticleItemOperation.getArticleList. Each caller builds one before starting the task, and the
 * task only reads it.
 */
package com.peldevo.xreader.task.local.bundle;

import java.util.ArrayList;

public class GetLocalArticleListBundle {

	private ArrayList<String> feedIds;
	private int loadCount;
	private String maxId;
	private boolean isGetUnread;

	/**
	 * All fields keep Java defaults until the setters run: null list and maxId, zero loadCount and
	 * false for the unread flag.
	 */
	public GetLocalArticleListBundle() {
	}

	public GetLocalArticleListBundle(ArrayList<String> feedIds, int loadCount, String maxId, boolean isGetUnread) {
		this.feedIds = feedIds;
		this.loadCount = loadCount;
		this.maxId = maxId;
		this.isGetUnread = isGetUnread;
	}

	public ArrayList<String> getFeedIds() {
		return feedIds;
	}

	public void setFeedIds(ArrayList<String> feedIds) {
		this.feedIds = feedIds;
	}

	public int getLoadCount() {
		return loadCount;
	}

	public void setLoadCount(int loadCount) {
		this.loadCount = loadCount;
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public boolean isGetUnread() {
		return isGetUnread;
	}

	/**
	 * The setter name drops the "is" prefix of the field it writes.
	 */
	public void setGetUnread(boolean isGetUnread) {
		this.isGetUnread = isGetUnread;
	}
}
