/*
 * Collects pending favourite and unfavourite changes in memory, keyed by article id, and pushes
 * them as one batch to the local database and to the web. A fav and an unfav of the same article
 * cancel out by removing its entry, so only net changes are sent. sync starts the local task
 * first, then the web task, then drops the map so the next mark starts a new batch.
 */
package com.peldevo.xreader.service;

import com.peldevo.xreader.task.http.MarkArticleFavStateHttpTask;
import com.peldevo.xreader.task.http.bundle.MarkArticleFavStateBundle;
import com.peldevo.xreader.task.local.db.MarkArticlesFavStateLocalTask;

import java.util.HashMap;

public class SyncArticleOfFavService {
    
    /**
     * Created lazily on the first getInstance call and shared from then on.
     */
    private static SyncArticleOfFavService instance = null;
    public static SyncArticleOfFavService getInstance() {
        if (instance == null) {
            instance = new SyncArticleOfFavService();
        }
        return instance;
    }
    private SyncArticleOfFavService() {
    }
    
    //key is article id; value is boolean: true is fav, false is unfav; 
    private HashMap<String, Boolean> toMarkArticleIds;
    
    public void favToMemory(String articleID) {
        if (toMarkArticleIds == null) {
            toMarkArticleIds = new HashMap<String, Boolean>();
        }
        
        // An opposite pending change is cancelled by removing the entry; a repeated fav finds true
        // already stored and leaves it unchanged.
        if (toMarkArticleIds.containsKey(articleID)) {
            if (!toMarkArticleIds.get(articleID)) {
                toMarkArticleIds.remove(articleID);
            }
        } else {
            toMarkArticleIds.put(articleID, true);
        }
    }
    public void unFavToMemory(String articleID) {
        if (toMarkArticleIds == null) {
            toMarkArticleIds = new HashMap<String, Boolean>();
        }
        
        if (toMarkArticleIds.containsKey(articleID)) {
            if (toMarkArticleIds.get(articleID)) {
                toMarkArticleIds.remove(articleID);
            }
        } else {
            toMarkArticleIds.put(articleID, false);
        }
    }
    
    public void sync(boolean isNeedCheck) {
        // With isNeedCheck false both pushes run even when nothing is queued; with true they run
        // only when at least one change is pending.
        if (!isNeedCheck || (toMarkArticleIds != null && !toMarkArticleIds.isEmpty())) {
            syncFromMemoryToLocal();
            syncFromMemoryToWeb();
            // The field is reassigned rather than cleared, so the map object handed to the tasks
            // is left untouched.
            toMarkArticleIds = null;
        }
    }
    public void syncFromMemoryToWeb() {
        MarkArticleFavStateBundle bundle = 
            new MarkArticleFavStateBundle(toMarkArticleIds);
        MarkArticleFavStateHttpTask task = new MarkArticleFavStateHttpTask(bundle);
        task.execute();
    }
    public void syncFromMemoryToLocal() {
        // The local task is only created when there is at least one change to write.
        if (toMarkArticleIds != null && !toMarkArticleIds.isEmpty()) {
            MarkArticlesFavStateLocalTask task = new MarkArticlesFavStateLocalTask(toMarkArticleIds);
            task.execute();
        }
    }
}
