package com.peldevo.xreader.task.http.bundle;

/**
 * Request parameters for fetching one article, identified only by its id.
 */
public class GetArticleDetailBundle
{
	public String articleId;
}
