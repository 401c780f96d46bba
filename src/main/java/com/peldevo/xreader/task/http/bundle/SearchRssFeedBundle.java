package com.peldevo.xreader.task.http.bundle;

/**
 * Every search parameter, count included, is a string sent as given.
 */
public class SearchRssFeedBundle
{
	public String keyword;
	public String pi;
	public String count;
}
