package com.peldevo.xreader.service;

import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.task.http.XGResultState;

/**
 * Listener for refreshing every feed. Progress is counted in folders, and completion carries only
 * the overall result, with no progress counts.
 */
public interface SyncFeedsListener {
    /**
     * 刷新所有订阅源抓取进度变化
     * @param folder 本次刷新的文件夹
     * @param currentState 当前的状态
     * @param currentFolderNum 当前的文件夹进度
     * @param totalFolderNum 总共多少文件夹
     */
    public void onProcessChanged(Folder folder, SyncArticleOfFeedState currentState, int currentFolderNum, int totalFolderNum);
    /**
     * 所有订阅源刷新抓取完毕
     * @param result 同步结果
     */
    public void onComplated(XGResultState result);
    /**
     * 订阅源刷新抓取开始
     */
    public void onStarted();
}
