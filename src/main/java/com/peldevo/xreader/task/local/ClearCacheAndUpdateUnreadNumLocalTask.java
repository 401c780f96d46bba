package com.peldevo.xreader.task.local;

import com.peldevo.xreader.App;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.store.db.ArticleItemOperation;

public class ClearCacheAndUpdateUnreadNumLocalTask extends AsyncLocalTask<String, Integer, Boolean>
{
	private int articleStorCountPreFeed;
	
	public ClearCacheAndUpdateUnreadNumLocalTask(int articleStorCountPreFeed)
	{
		this.articleStorCountPreFeed = articleStorCountPreFeed;
	}
	
	@Override
	protected Boolean doInBackground(String... params)
	{
		// A zero or negative per-feed count skips all work and reports failure.
		if (0 >= this.articleStorCountPreFeed)
		{
			return false;
		}
		
		boolean isSuccess = false;
		
		// Any exception from either step yields false, even if the delete already ran.
		try
		{
			ArticleItemOperation.deleteAllDirtyArticle(this.articleStorCountPreFeed, App.getInstance());
			AllFoldersCache.updateUnreadNumOfFolders(this.articleStorCountPreFeed);
			
			isSuccess = true;
		}
		catch (Exception e)
		{}
		
		return isSuccess;
	}
}
