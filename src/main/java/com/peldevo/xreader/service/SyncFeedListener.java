package com.peldevo.xreader.service;

import com.peldevo.xreader.task.http.XGResultState;

/**
 * Per-feed counterpart of SyncFeedsListener. Here current and total measure progress inside the
 * feed being refreshed, not across folders.
 */
public interface SyncFeedListener {
    /**
     * 刷新某个订阅源抓取进度变化
     * @param state 当前的抓取状态
     * @param current 当前抓取进度
     * @param total 抓取总进度
     */
    public void onProcessChanged(SyncArticleOfFeedState state, int current, int total);
    /**
     * 某个订阅源刷新抓取完毕
     * @param result 同步结果
     * @param current 当前抓取进度
     * @param total 抓取总进度
     */
    public void onComplated(XGResultState result, int current, int total);
    /**
     * 某个订阅源刷新抓取开始
     */
    public void onStarted();
}
