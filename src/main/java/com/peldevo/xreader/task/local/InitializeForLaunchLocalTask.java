package com.peldevo.xreader.task.local;

import com.peldevo.xreader.model.LaunchCache;

public class InitializeForLaunchLocalTask extends AsyncLocalTask<String, Integer, LaunchCache>
{
	
	/**
	 * Always returns null, so listeners receive a null LaunchCache.
	 */
	@Override
	protected LaunchCache doInBackground(String... params)
	{
		return null;
	}
}
