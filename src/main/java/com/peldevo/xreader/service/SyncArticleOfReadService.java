/*
 * Buffers read and unread marks in memory and flushes them in batches: one map for the web, one
 * for the local database, and a per-feed net change of unread counts. Each mark call updates all
 * three together, and sync decides which flushes run from the SyncReadType. Opposite marks on the
 * same article cancel in both maps, while the per-feed count keeps summing. Each flush starts its
 * task and then nulls its own field, so the next mark creates a fresh structure.
 */
package com.peldevo.xreader.service;

import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.task.http.MarkArticleReadStateHttpTask;
import com.peldevo.xreader.task.http.bundle.MarkArticleReadStateBundle;
import com.peldevo.xreader.task.local.db.MarkArticlesReadStateLocalTask;
import com.peldevo.xreader.task.local.file.ChangeFeedsUnreadNumLocalTask;

import java.util.HashMap;

public class SyncArticleOfReadService {
    /**
     * Batch thresholds, applied only when a flush is asked to check the count, which sync does for
     * ExitArticle.
     */
    private static final int MARK_TO_WEB_STEP = 10;
    private static final int MARK_TO_LOCAL_STEP = 20;
    
    private static SyncArticleOfReadService instance = null;
    
    private SyncArticleOfReadService() {
    }
    public static SyncArticleOfReadService getInstance() {
        if (instance == null) {
            instance = new SyncArticleOfReadService();
        }
        return instance;
    }
    
    /**
     * key is article id; value is boolean: true is read, false is unread;
     */
    private HashMap<String, Boolean> articleIdsOfMarkToWeb;
    /**
     * Holds the same marks as the web map but is flushed separately, so one map can be sent while
     * the other keeps collecting.
     */
    private HashMap<String, Boolean> articleIdsOfMarkToLocal;
    /**
     * Net change per feed id: each read adds -1 and each unread +1, so two reads and one unread on
     * a feed give -1.
     */
    private HashMap<String, Integer> markReadStateNums;
    
    public void sync(SyncReadType type) {
        // Start and SyncArticles always push to the web; Deactivated pushes only if marks are
        // queued; ExitArticle waits for a full batch and always sends the unread-number changes.
        switch(type) {
            case Start:
                syncReadStateToWeb(true, false);
                break;
            case Deactivated:
                syncReadStateToWeb(false, false);
                syncFromMemoryToLocal(false);
                break;
            case RefreshLocalArticle:
                syncFromMemoryToLocal(false);
                break;
            case SyncArticles:
                syncReadStateToWeb(true, false);
                syncFromMemoryToLocal(false);
                break;
            case ExitArticle:
                syncReadStateToWeb(false, true);
                syncFromMemoryToLocal(true);
                syncMemoryUnreadNum();
                break;
        }
    }
    public void syncReadStateToWeb(boolean isMastSync, boolean isNeedCheckMarkNum) {
        // isMastSync sends even when the map is null or empty; with the count check, 9 queued
        // marks are kept and 10 are sent.
        if (isMastSync 
                || (articleIdsOfMarkToWeb != null 
                    && !articleIdsOfMarkToWeb.isEmpty() 
                    && (!isNeedCheckMarkNum || articleIdsOfMarkToWeb.size() >= MARK_TO_WEB_STEP))) {
            MarkArticleReadStateBundle bundle 
                = new MarkArticleReadStateBundle(articleIdsOfMarkToWeb);
            MarkArticleReadStateHttpTask task = new MarkArticleReadStateHttpTask(bundle);
            task.execute();
            
            // Starts the next batch; the object passed to the bundle is not cleared.
            articleIdsOfMarkToWeb = null;
        }
    }
    public void syncFromMemoryToLocal(boolean isNeedCheckMarkNum) {
        // Unlike the web push there is no forced mode; with the count check, 19 marks stay queued
        // and 20 are written.
        if (articleIdsOfMarkToLocal != null 
                && !articleIdsOfMarkToLocal.isEmpty()
                && (!isNeedCheckMarkNum || articleIdsOfMarkToLocal.size() >= MARK_TO_LOCAL_STEP)) {
            MarkArticlesReadStateLocalTask localTask 
                = new MarkArticlesReadStateLocalTask(articleIdsOfMarkToLocal);
            localTask.execute();
            
            articleIdsOfMarkToLocal = null;
        }
    }
    private void syncMemoryUnreadNum() {
        // Runs whenever called, even if no mark has been made since the last flush.
        ChangeFeedsUnreadNumLocalTask task 
            = new ChangeFeedsUnreadNumLocalTask(markReadStateNums);
        task.execute();
        
        markReadStateNums = null;
    }
    
    public void markAsReadToMemory(String feedId, String articleId) {
        initializeArticlesIfNull();
        // A read cancels a queued unread by removing it; a repeated read keeps the existing true
        // entry.
        if (articleIdsOfMarkToWeb.containsKey(articleId)) {
            if (!articleIdsOfMarkToWeb.get(articleId)) {
                articleIdsOfMarkToWeb.remove(articleId);
            }
        } else {
            articleIdsOfMarkToWeb.put(articleId, true);
        }
        if (articleIdsOfMarkToLocal.containsKey(articleId)) {
            if (!articleIdsOfMarkToLocal.get(articleId)) {
                articleIdsOfMarkToLocal.remove(articleId);
            }
        } else {
            articleIdsOfMarkToLocal.put(articleId, true);
        }
        
        // A feed already holding -2 becomes -3; a feed with no entry starts at -1.
        Integer numberChange = 0;
        if (markReadStateNums.containsKey(feedId)) {
            numberChange = markReadStateNums.get(feedId);
            numberChange--;
        } else {
            numberChange = -1;
        }
        markReadStateNums.put(feedId, numberChange);
    }
    public void markAsUnReadToMemory(String feedId, String articleId) {
        initializeArticlesIfNull();
        // Mirror of the read case: an unread cancels a queued read, and the feed count moves up by
        // one.
        if (articleIdsOfMarkToWeb.containsKey(articleId)) {
            if (articleIdsOfMarkToWeb.get(articleId)) {
                articleIdsOfMarkToWeb.remove(articleId);
            }
        } else {
            articleIdsOfMarkToWeb.put(articleId, false);
        }
        if (articleIdsOfMarkToLocal.containsKey(articleId)) {
            if (articleIdsOfMarkToLocal.get(articleId)) {
                articleIdsOfMarkToLocal.remove(articleId);
            }
        } else {
            articleIdsOfMarkToLocal.put(articleId, false);
        }
        
        Integer numberChange = 0;
        if (markReadStateNums.containsKey(feedId)) {
            numberChange = markReadStateNums.get(feedId);
            numberChange++;
        } else {
            numberChange = 1;
        }
        markReadStateNums.put(feedId, numberChange);
    }
    /**
     * All three are created together, but flushes null them independently, so each one is checked
     * on its own.
     */
    private void initializeArticlesIfNull() {
        if (articleIdsOfMarkToWeb == null) {
            articleIdsOfMarkToWeb = new HashMap<String, Boolean>();
        }
        if (articleIdsOfMarkToLocal == null) {
            articleIdsOfMarkToLocal = new HashMap<String, Boolean>();
        }
        if (markReadStateNums == null) {
            markReadStateNums = new HashMap<String, Integer>();
        }
    }
}
