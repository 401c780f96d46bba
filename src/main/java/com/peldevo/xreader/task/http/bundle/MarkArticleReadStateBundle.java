package com.peldevo.xreader.task.http.bundle;

import java.util.HashMap;

public class MarkArticleReadStateBundle
{
	private HashMap<String, Boolean> articleIds;

	public MarkArticleReadStateBundle(HashMap<String, Boolean> articleIds)
	{
		this.articleIds = articleIds;
	}

	/**
	 * Inverted mapping: marking as read sends "0", marking as unread sends "1".
	 */
	public static String getMarkAsReadFlag(boolean isMarkAsRead)
	{
		return isMarkAsRead ? "0" : "1";
	}

	public HashMap<String, Boolean> getArticleIds()
	{
		return this.articleIds;
	}

	public void setArticleIds(HashMap<String, Boolean> articleIds)
	{
		this.articleIds = articleIds;
	}
}
