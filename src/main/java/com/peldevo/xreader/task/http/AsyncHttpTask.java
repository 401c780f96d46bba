/*
 * Base AsyncTask that passes its UI-thread callbacks from before and after the background work to
 * an optional listener; its own doInBackground does nothing and returns null, so a subclass
 * overrides it to produce the result.
 */
package com.peldevo.xreader.task.http;

import android.os.AsyncTask;

public class AsyncHttpTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected AsyncHttpTaskListener<Result> onAsyncHttpTaskListener;

    public AsyncHttpTask() {
    }

    /**
     * Set this before execute, because onPreExecute reads the listener on the UI thread before the
     * background work starts.
     */
    public void setAsyncHttpTaskListener(AsyncHttpTaskListener<Result> onAsyncHttpTaskListener) {
        this.onAsyncHttpTaskListener = onAsyncHttpTaskListener;
    }

    @Override
    protected void onPreExecute() {
        if (null != this.onAsyncHttpTaskListener) {
            this.onAsyncHttpTaskListener.PreTaskExecute();
        }
    }

    /**
     * Runs on the UI thread; not called when the task was cancelled.
     */
    @Override
    protected void onPostExecute(Result result) {
        if (null != this.onAsyncHttpTaskListener) {
            this.onAsyncHttpTaskListener.PostTaskExecute(result);
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }
}
