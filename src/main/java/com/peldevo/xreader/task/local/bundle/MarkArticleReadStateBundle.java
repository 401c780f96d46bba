/*
 * Wraps a map from article id to a Boolean state, kept by reference and null until set.
 */
package com.peldevo.xreader.task.local.bundle;

import java.util.HashMap;

public class MarkArticleReadStateBundle {
	private HashMap<String, Boolean> toMarkArticleIds;

	public void setMarkArticleIds(HashMap<String, Boolean> toMarkArticleIds) {
		this.toMarkArticleIds = toMarkArticleIds;
	}

	public HashMap<String, Boolean> getMarkArticleIds() {
		return toMarkArticleIds;
	}
}
