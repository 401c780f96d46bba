package com.peldevo.xreader.task.http.bundle;

import java.util.HashMap;

public class MarkArticleFavStateBundle
{
	private HashMap<String, Boolean> articleIds;

	/**
	 * Keeps the caller's map by reference, so later changes to it show here.
	 */
	public MarkArticleFavStateBundle(HashMap<String, Boolean> articleIds)
	{
		this.articleIds = articleIds;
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
