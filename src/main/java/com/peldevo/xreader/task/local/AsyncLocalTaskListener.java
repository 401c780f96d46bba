package com.peldevo.xreader.task.local;

/**
 * Callbacks AsyncLocalTask invokes on the UI thread before and after its work.
 */
public interface AsyncLocalTaskListener<Result>
{
	public void PreLocalTaskExecute();
	public void PostLocalTaskExecute(Result result);
}
