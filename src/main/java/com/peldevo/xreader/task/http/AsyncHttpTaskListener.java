package com.peldevo.xreader.task.http;

/**
 * Callbacks AsyncHttpTask invokes on the UI thread before and after its request.
 */
public interface AsyncHttpTaskListener<Result> {
    public void PreTaskExecute();

    public void PostTaskExecute(Result result);
}
