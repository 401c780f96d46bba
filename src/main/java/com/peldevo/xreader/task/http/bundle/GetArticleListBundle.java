package com.peldevo.xreader.task.http.bundle;

public class GetArticleListBundle
{
	public String  count;
	public String sinceID;
	public String  maxID;
	public String folderID;
	/**
	 * Sent as-is and defaults to "0" when callers never set it.
	 */
	public String order = "0";
	public boolean isUnread;
	public boolean isShowContent;
	public boolean isGetArticleByFolder;

	private static final String SHOW_CONTETN_FLAG = "1";
	private static final String UNSHOW_CONTENT_FLAG = "0";
	private static final String GET_UNREAD_FLAG = "1";
	private static final String GET_ALL_FLAG = "0";
	private static final String GET_FOLDER_ARTILCE_FLAG = "1";
	private static final String GET_FEED_ARTICLE_FLAG = "2";

	/**
	 * Each boolean is turned into a string flag here, so request code never formats booleans
	 * itself.
	 */
	public String getIsUnreadFlag()
	{
		return this.isUnread ? GET_UNREAD_FLAG : GET_ALL_FLAG;
	}

	public String getShowContentFlag()
	{
		return this.isShowContent ? SHOW_CONTETN_FLAG : UNSHOW_CONTENT_FLAG;
	}

	/**
	 * false means feed and sends "2"; folder sends "1", not "0".
	 */
	public String getFlag()
	{
		return this.isGetArticleByFolder ? GET_FOLDER_ARTILCE_FLAG : GET_FEED_ARTICLE_FLAG;
	}
}
