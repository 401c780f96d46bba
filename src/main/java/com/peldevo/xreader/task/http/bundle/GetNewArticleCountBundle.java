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

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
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
