/*
 * Checks the settings' flag-to-count lookups for article load counts, per-feed sync counts and
 * per-folder sync counts. Folder flag 3 takes its value from whatever per-feed sync count is
 * currently set.
 */
package com.peldevo.xreader.store.setting;

import static org.junit.Assert.assertEquals;

import com.peldevo.xreader.AppTestBase;

import org.junit.Test;

/** The settings' flag-to-count maps; an unknown flag falls back to the first level. */
public class SettingFlagsTest extends AppTestBase {

    @Test
    public void flagsMapToCountsAndFolderFlagThreeFollowsTheFeedCount() {
        int[] loadCounts = { 20, 40, 60, 20 };
        int[] feedCounts = { 200, 150, 100, 60, 200 };
        int[] folderCounts = { 20, 40, 60 };
        for (int flag = 0; flag < loadCounts.length; flag++) {
            assertEquals(loadCounts[flag], ArticleListSetting.getArticleLoadCount(flag));
        }
        for (int flag = 0; flag < feedCounts.length; flag++) {
            assertEquals(feedCounts[flag], SyncAndCacheSetting.getArticleSyncCountByFeed(flag));
        }
        for (int flag = 0; flag < folderCounts.length; flag++) {
            assertEquals(folderCounts[flag], SyncAndCacheSetting.getArticleSyncCountByFolder(flag));
        }
        // Flag 4 is past the three folder levels, so the lookup falls back to the first, 20.
        assertEquals(20, SyncAndCacheSetting.getArticleSyncCountByFolder(4));

        // Before the feed flag is set, folder flag 3 yields 200; after feed flag 3 it yields
        // feedCounts[3], 60.
        assertEquals(200, SyncAndCacheSetting.getArticleSyncCountByFolder(3));
        SyncAndCacheSetting.setArticleSyncCountByFeedFlag(3);
        assertEquals(60, SyncAndCacheSetting.getArticleSyncCountByFolder(3));
    }
}
