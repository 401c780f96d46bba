/*
 * Pairs a list of article ids with one read flag that applies to all of them; both keep null and
 * false until set.
 */
package com.peldevo.xreader.task.local.bundle;

import java.util.ArrayList;

public class SaveArticleIdsOfMarkReadStateBundle {

	private ArrayList<String> toAddArticleIds;
	private boolean isMarkAsRead;

	public ArrayList<String> getToAddArticleIds() {
		return toAddArticleIds;
	}

	public void setToAddArticleIds(ArrayList<String> toAddArticleIds) {
		this.toAddArticleIds = toAddArticleIds;
	}

	public boolean isMarkAsRead() {
		return isMarkAsRead;
	}

	public void setMarkAsRead(boolean isMarkAsRead) {
		this.isMarkAsRead = isMarkAsRead;
	}
}
