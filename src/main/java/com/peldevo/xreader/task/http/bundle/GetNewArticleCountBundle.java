package com.peldevo.xreader.task.http.bundle;

public class GetNewArticleCountBundle
{
	private String folderId;
	private String sinceId;
	private String flag;

	public String getFolderId()
	{
		return this.folderId;
	}

	/**
	 * The parameter is named feedId but is stored as the folder id.
	 */
	public void setFolderId(String feedId)
	{
		this.folderId = feedId;
	}

	public String getSinceId()
	{
		return this.sinceId;
	}

	public void setSinceId(String sinceId)
	{
		this.sinceId = sinceId;
	}

	public String getFlag()
	{
		return this.flag;
	}

	/**
	 * Stored verbatim, unlike bundles that derive their flag from a boolean.
	 */
	public void setFlag(String flag)
	{
		this.flag = flag;
	}
}
