/*
 * Keeps two sync-count flags in the "sync_and_cache_setting" store, one per feed and one per
 * folder, and maps each stored flag to an article count when read. The per-folder mapping can fall
 * back to the per-feed count, so changing the per-feed flag also changes what folder flag 3
 * yields.
 */
package com.peldevo.xreader.store.setting;

import com.peldevo.xreader.utils.PreferenceBase;

public class SyncAndCacheSetting extends PreferenceBase{
    
    private static final String SYNC_AND_CACHE_SETTING_FILE_NAME = "sync_and_cache_setting";

    private static final String KEY_ARTICLE_SYNC_COUNT_BY_FEED = "key_article_sync_count_by_feed";
    /**
     * Stored as a long and narrowed to int; 0 until set, which maps to 200.
     */
    public static int getArticleSyncCountByFeedFlag(){
        return (int)getLongPreference(SYNC_AND_CACHE_SETTING_FILE_NAME, KEY_ARTICLE_SYNC_COUNT_BY_FEED, 0);
    }
    
    public static void setArticleSyncCountByFeedFlag(int flag){
        saveLongPreference(SYNC_AND_CACHE_SETTING_FILE_NAME, KEY_ARTICLE_SYNC_COUNT_BY_FEED, flag);
    }
    
    public static int getArticleSyncCountByFeed(){
        int flag = getArticleSyncCountByFeedFlag();
        return getArticleSyncCountByFeed(flag);
    }
	
    /**
     * Flags 0 to 3 give 200, 150, 100 and 60; any other flag keeps the starting value of 200.
     */
    public static int getArticleSyncCountByFeed(int flag) {
		int count = 200;
		switch (flag) {
		case 0:
			count = 200;
			break;
		case 1:
			count = 150;
			break;
		case 2:
			count = 100;
			break;
		case 3:
			count = 60;
			break;
		default:
			break;
		}
        
        return count;
    }

    
    
    

    private static final String KEY_ARTICLE_SYNC_COUNT_BY_FOLDER = "key_article_aync_count_by_folder";
    public static int getArticleSyncCountByFolderFlag(){
        return (int)getLongPreference(SYNC_AND_CACHE_SETTING_FILE_NAME, KEY_ARTICLE_SYNC_COUNT_BY_FOLDER, 0);
    }
    
    public static void setArticleSyncCountByFolderFlag(int flag){
        saveLongPreference(SYNC_AND_CACHE_SETTING_FILE_NAME, KEY_ARTICLE_SYNC_COUNT_BY_FOLDER, flag);
    }
    
    public static int getArticleSyncCountByFolder(){
        int flag = getArticleSyncCountByFolderFlag();
        return getArticleSyncCountByFolder(flag);
    }
    
    /**
     * Flags 0 to 2 give 20, 40 and 60, and other unknown flags give 20. Flag 3 reads the saved
     * per-feed flag instead, so with the per-feed flag at 2 this returns 100.
     */
    public static int getArticleSyncCountByFolder(int flag) {
        int count = 20;
        switch (flag) {
        case 0:
            count = 20;
            break;
        case 1:
            count = 40;
            break;
        case 2:
            count = 60;
            break;
        case 3:
            count = getArticleSyncCountByFeed();
            break;
        default:
            break;
        }
		return count;
    }

}
