package com.peldevo.xreader.task.http.bundle;

/**
 * Carries only the url for an article-original request.
 */
public class GetArticleOriginalBundle
{
	public String url;
}
