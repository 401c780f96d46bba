package com.peldevo.xreader.task.http.bundle;

public class GetUnreadArticleIdsBundle
{
	private String folderid;
	private String maxId;
	private String sinceId;
	/**
	 * Defaults to false, so getFlag reports a feed until setFolder(true) is called.
	 */
	private boolean isFolder;

	private final static String FOLDER_FALG = "1";
	private final static String FEED_FALG = "2";

	public String getFolderId()
	{
		return this.folderid;
	}

	public void setFolderId(String folderid)
	{
		this.folderid = folderid;
	}

	public String getMaxId()
	{
		return this.maxId;
	}

	public void setMaxId(String maxId)
	{
		this.maxId = maxId;
	}

	public String getSinceId()
	{
		return this.sinceId;
	}

	public void setSinceId(String sinceId)
	{
		this.sinceId = sinceId;
	}

	public boolean isFolder()
	{
		return this.isFolder;
	}

	public void setFolder(boolean isFolder)
	{
		this.isFolder = isFolder;
	}

	/**
	 * Folder gives "1" and feed gives "2", the same values as GetArticleListBundle's folder/feed
	 * flag.
	 */
	public String getFlag()
	{
		return this.isFolder ? FOLDER_FALG : FEED_FALG;
	}
}
