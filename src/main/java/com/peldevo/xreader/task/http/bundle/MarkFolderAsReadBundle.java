package com.peldevo.xreader.task.http.bundle;

/**
 * isMarkFolder defaults to false and toMarkId starts null until set.
 */
public class MarkFolderAsReadBundle
{
	private boolean isMarkFolder;
	private String toMarkId;

	public boolean isMarkFolder()
	{
		return isMarkFolder;
	}

	public void setMarkFolder(boolean isMarkFolder)
	{
		this.isMarkFolder = isMarkFolder;
	}

	public String getToMarkId()
	{
		return toMarkId;
	}

	public void setToMarkId(String toMarkId)
	{
		this.toMarkId = toMarkId;
	}
}
