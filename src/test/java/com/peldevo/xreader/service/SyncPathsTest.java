/*
 * Each test starts from refreshed(), then changes the server feed or the quota and syncs again.
 * refreshed() signs in, loads the folders, publishes 20 hourly articles after the 45 daily seeds
 * and syncs with a quota of 60. Ids are computed rather than read from the service: an item's time
 * in epoch milliseconds plus 101. That lets assertCached name the expected newest and oldest rows.
 * published counts the items appended so far, so successive publish calls continue the hourly
 * sequence.
 */
package com.peldevo.xreader.service;

import static org.junit.Assert.assertEquals;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.store.setting.SyncAndCacheSetting;
import com.peldevo.xreader.task.http.GetAllFoldersHttpTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The single-feed sync paths of SyncArticleOfFeedService and the per-feed cache quota, on feed 101
 * (45 daily articles, 1 Mar to 14 Apr 2024; the five oldest read) with more published as needed.
 */
public class SyncPathsTest extends AppTestBase {

    /**
     * Seed day d falls d days after this, at 08:00 +08:00.
     */
    private static final ZonedDateTime FIRST = ZonedDateTime.of(2024, 3, 1, 8, 0, 0, 0, ZoneOffset.ofHours(8));
    /**
     * Published article n is n hours after this time, which comes after the last seed article.
     */
    private static final ZonedDateTime PUBLISHED = ZonedDateTime.of(2024, 4, 15, 0, 0, 0, 0, ZoneOffset.ofHours(8));
    private int published = 0;

    /** Id of the seed article of day d (0 = 1 Mar). */
    private static String seed(int day) {
        // Example: seed(0) is 1 Mar 2024 08:00 +08:00, epoch second 1709251200, which gives
        // "1709251200101".
        return String.valueOf(FIRST.plusDays(day).toEpochSecond() * 1000 + 101);
    }

    /** Id of the n-th published article (0 = first). */
    private static String pub(int n) {
        return String.valueOf(PUBLISHED.plusHours(n).toEpochSecond() * 1000 + 101);
    }

    private void publish(int count) throws Exception {
        StringBuilder items = new StringBuilder();
        // Advancing published along with i keeps titles, links and hourly pubDates continuing from
        // earlier calls instead of repeating them.
        for (int i = 0; i < count; i++, published++) {
            items.append("<item><title>新文章").append(published).append("</title><link>http://technotes.example/new/")
                    .append(published).append("</link><pubDate>")
                    .append(PUBLISHED.plusHours(published).format(DateTimeFormatter.RFC_1123_DATE_TIME))
                    .append("</pubDate><description>新</description></item>");
        }
        File file = new File(dataDir, "feeds/101.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), xml.replace("</channel>", items + "</channel>").getBytes(StandardCharsets.UTF_8));
    }

    /** Syncs feed 101 with the per-feed count of the given flag (3: 60, 2: 100). */
    private static void sync(int storeCountFlag) {
        SyncAndCacheSetting.setArticleSyncCountByFeedFlag(storeCountFlag);
        SyncArticleOfFeedService service = new SyncArticleOfFeedService();
        // Each call builds a fresh service for the single feed 101.
        service.initialize(feed());
        service.Start();
        idle();
    }

    private static Folder feed() {
        return AllFoldersCache.getChildFeeds("101").get(0);
    }

    private static ArrayList<ArticleReadState> cached() {
        return ArticleItemOperation.getAllReadStateOfFeed("101", App.getInstance());
    }

    /** Asserts the cached rows of feed 101: how many, the newest and the oldest id. */
    private static void assertCached(int count, String newest, String oldest) {
        ArrayList<ArticleReadState> rows = cached();
        // Comparing one list puts all three values into a failure message; an empty cache throws
        // at rows.get(0) instead.
        assertEquals(Arrays.asList(count, newest, oldest),
                Arrays.asList(rows.size(), rows.get(0).getArticleId(), rows.get(rows.size() - 1).getArticleId()));
    }

    /** Refresh of an empty cache with 65 on the server and a quota of 60: the newest 60. */
    private void refreshed() throws Exception {
        signIn();
        // Loads the folder list that feed() reads from.
        new GetAllFoldersHttpTask().execute();
        idle();
        publish(20);
        sync(3);
        // The server holds 45 + 20 = 65 articles. The newest 60 run from pub(19) down to seed(5),
        // which drops seed days 0 to 4, the read ones, so all 60 are unread.
        assertCached(60, pub(19), seed(5));
        assertEquals(60, feed().getUnreadNum());
    }

    @Test
    public void refreshTakesNewestQuotaAndReplacesCacheWhenNewArticlesFillIt() throws Exception {
        refreshed();
        publish(60);
        sync(3);
        // The 60 new articles fill the whole quota, so the cache holds only pub(20) to pub(79) and
        // no seed rows.
        assertCached(60, pub(79), pub(20));
        assertEquals(60, feed().getUnreadNum());
    }

    @Test
    public void loadNewAddsNewArticlesAndDropsOldestOverQuota() throws Exception {
        refreshed();
        publish(3);
        sync(3);
        // Three new rows would make 63, so the three oldest, seed(5) to seed(7), are dropped.
        assertCached(60, pub(22), seed(8));
        assertEquals(60, feed().getUnreadNum());
    }

    @Test
    public void loadOldFetchesOlderArticlesWhenQuotaIsRaised() throws Exception {
        refreshed();
        sync(2);
        // The quota of 100 brings in the five older seed days, down to seed(0). Unread stays 60
        // because those five are read.
        assertCached(65, pub(19), seed(0));
        assertEquals(60, feed().getUnreadNum());
    }

    @Test
    public void loadNewAndOldFetchesBothUpToQuota() throws Exception {
        refreshed();
        publish(5);
        sync(2);
        // Five new and five old articles give 60 + 5 + 5 = 70 rows, and 60 + 5 = 65 unread.
        assertCached(70, pub(24), seed(0));
        assertEquals(65, feed().getUnreadNum());
    }

    @Test
    public void noneLoadOnlyTakesTheServiceReadStates() throws Exception {
        refreshed();
        // The two newest are marked read on the service, while seed(5) is marked read only
        // locally.
        ask("markarticleidlist", "unreadflag", "0", "articleidlist", pub(19) + "$" + pub(18));
        ArticleItemOperation.markArticleReadState(new ArrayList<String>(Arrays.asList(seed(5))), true, App.getInstance());
        sync(3);
        assertCached(60, pub(19), seed(5));
        ArrayList<ArticleReadState> rows = cached();
        // The service marks reach the two newest rows. The oldest row, seed(5), reads as unread
        // again, so the local-only mark gives way to the service state; unread is 60 − 2 = 58.
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(rows.get(0).isRead(), rows.get(1).isRead(),
                rows.get(59).isRead()));
        assertEquals(58, feed().getUnreadNum());
    }
}
