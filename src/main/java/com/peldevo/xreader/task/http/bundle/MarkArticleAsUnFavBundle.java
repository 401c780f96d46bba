package com.peldevo.xreader.task.http.bundle;

import java.util.ArrayList;

public class MarkArticleAsUnFavBundle
{
	private ArrayList<String> articleIds = new ArrayList<String>();

	public void addArticleId(String articleId)
	{
		this.articleIds.add(articleId);
	}

	public void addArticleId(ArrayList<String> articleIds)
	{
		// A null list is ignored; null elements inside it are still appended.
		if (null != articleIds)
			for (int i = 0; i < articleIds.size(); i++)
				this.articleIds.add(articleIds.get(i));
	}

	/**
	 * Joins ids with "$" and no trailing separator: [a, b, c] gives "a$b$c". An empty list gives
	 * "".
	 */
	public String getArticleIds()
	{
		String pArticleIds = "";
		if (this.articleIds.size() != 0)
		{
			// Every id except the last is followed by "$".
			for (int i = 0; i < this.articleIds.size() - 1; i++)
				pArticleIds += this.articleIds.get(i) + "$";
			pArticleIds += this.articleIds.get(this.articleIds.size() - 1);
		}
		return pArticleIds;
	}

	public MarkArticleAsUnFavBundle()
	{}

	public MarkArticleAsUnFavBundle(String articleId)
	{
		addArticleId(articleId);
	}

	public MarkArticleAsUnFavBundle(ArrayList<String> articleIds)
	{
		addArticleId(articleIds);
	}
}
