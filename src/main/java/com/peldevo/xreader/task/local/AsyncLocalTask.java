package com.peldevo.xreader.task.local;

import android.os.AsyncTask;

import com.peldevo.xreader.utils.FileUtils;

public class AsyncLocalTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
{
	protected AsyncLocalTaskListener<Result> onAsyncLocalTaskListener;
	
	public AsyncLocalTask()
	{}
	
	public void setAsyncLocalTaskListener(AsyncLocalTaskListener<Result> onAsyncLocalTaskListener)
	{
		this.onAsyncLocalTaskListener = onAsyncLocalTaskListener;
	}
	
	/**
	 * Runs on the UI thread before doInBackground; without a listener the callback is skipped.
	 */
	protected void onPreExecute()
	{
		if (null != this.onAsyncLocalTaskListener)
			this.onAsyncLocalTaskListener.PreLocalTaskExecute();
	}
	
	/**
	 * Runs on the UI thread; subclasses overriding this must keep the listener call.
	 */
	protected void onPostExecute(Result result)
	{
		if (null != this.onAsyncLocalTaskListener)
			this.onAsyncLocalTaskListener.PostLocalTaskExecute(result);
	}

	@Override
	protected Result doInBackground(Params... params)
	{
		// The base task does no work and yields null.
		return null;
	}
	
	protected static String getRootDirectory()
	{
		return FileUtils.getRootDirectory();
	}
}
