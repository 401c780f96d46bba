/*
 * startMain signs in and builds the MainActivity that the sync helper uses, so every test calls it
 * first. Each sync sets the current folder, asks the activity to sync it and idles the looper. The
 * tests then check the toast, the busy bar, the article rows cached per feed and the unread counts
 * in AllFoldersCache. publish appends one item to a feed file in the test's data copy, so the next
 * sync finds one more article. The cancel test skips the activity and drives
 * SyncArticleOfFeedListService through its listener.
 */
package com.peldevo.xreader.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Syncing a feed, a folder, through MainActivity as the refresh menu does. */
public class SyncFeedTest extends AppTestBase {

    /**
     * Set by startMain; the sync helper dereferences it.
     */
    private MainActivity activity;

    private void startMain() {
        signIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void sync(Folder folder) {
        // Cleared so that getTextOfLatestToast reports only this sync's toast.
        ShadowToast.reset();
        activity.setCurrentFolder(folder);
        activity.toSyncWebArticles(folder);
    }

    /**
     * Searches the top-level folders first, then falls back to the first child feed under the id;
     * an id that matches neither fails at get(0).
     */
    private static Folder folder(String id) {
        for (Folder folder : AllFoldersCache.getFoldersCache()) {
            if (folder.getID().equals(id)) {
                return folder;
            }
        }
        return AllFoldersCache.getChildFeeds(id).get(0);
    }

    /**
     * Counts the article rows stored locally for the feed.
     */
    private static int cached(String feedId) {
        return ArticleItemOperation.getAllReadStateOfFeed(feedId, App.getInstance()).size();
    }

    /** The service publishes one more article in the feed. */
    private void publish(String feedId, String pubDate) throws Exception {
        // Edits the copy under dataDir, so the seed data under stubs stays unchanged for other
        // tests.
        File file = new File(dataDir, "feeds/" + feedId + ".xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), xml.replace("</channel>", "<item><title>新文章</title><link>http://new.example/"
                + feedId + "</link><pubDate>" + pubDate + "</pubDate><description>新</description></item></channel>")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void syncOneFeedFillsCacheThenAddsOnlyNewArticles() throws Exception {
        startMain();
        TextView busy = (TextView) activity.findViewById(R.id.textview_busy_state);
        sync(folder("101"));
        // Checked before idling: the busy text and its parent's visibility are set as soon as the
        // sync starts.
        assertEquals("加载频道信息", busy.getText().toString());
        assertEquals(View.VISIBLE, ((View) busy.getParent()).getVisibility());
        idle();
        // The first sync of an empty cache stores all 45 of feed 101's articles, 40 of them
        // unread.
        assertEquals("同步到 45 条", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) busy.getParent()).getVisibility());
        assertEquals(45, cached("101"));
        assertEquals(40, folder("101").getUnreadNum());

        publish("101", "Mon, 15 Apr 2024 08:00:00 +0800");
        sync(folder("101"));
        idle();
        // The second sync stores only the published article: 45 + 1 = 46 rows. Unread rises from
        // 40 to 41 for the feed, and folder 11's count follows.
        assertEquals("同步到 1 条", ShadowToast.getTextOfLatestToast());
        assertEquals(46, cached("101"));
        assertEquals(41, folder("101").getUnreadNum());
        assertEquals(41, folder("11").getUnreadNum());

        sync(folder("101"));
        idle();
        // A third sync with nothing new keeps 46 rows and reports that everything is already up to
        // date.
        assertEquals("已是最新状态", ShadowToast.getTextOfLatestToast());
        assertEquals(46, cached("101"));
    }

    @Test
    public void syncFolderSyncsEveryChildFeed() throws Exception {
        startMain();
        sync(folder("11"));
        idle();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        // the folder sync count (20 by default) of each feed, newest first
        assertEquals(20, cached("101"));
        assertEquals(5, cached("102"));
        assertEquals(0, cached("103"));
        // 25 is the sum of 20 + 5 + 0 unread across the three child feeds.
        assertEquals(25, folder("11").getUnreadNum());

        publish("102", "Mon, 01 Apr 2024 10:30:00 +0800");
        // read elsewhere: 101 has no new article, yet its number follows the service
        ask("markarticleidlist", "unreadflag", "0", "articleidlist",
                ArticleItemOperation.getAllReadStateOfFeed("101", App.getInstance()).get(0).getArticleId());
        sync(folder("11"));
        idle();
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        assertEquals(20, cached("101"));
        // Feed 102 gains only the published article, going from 5 to 6 rows.
        assertEquals(6, cached("102"));
        // Feed 101 falls to 19 because of the service's read mark, while feed 102 gains one unread
        // article, so the folder total stays 19 + 6 + 0 = 25.
        assertEquals(19, folder("101").getUnreadNum());
        assertEquals(25, folder("11").getUnreadNum());
    }

    @Test
    public void cancelWhileAFeedIsSavedEndsTheFolderSyncOnce() throws Exception {
        startMain();
        // Collects every completion callback so the test can check for exactly one end.
        final List<XGResultState> ends = new ArrayList<XGResultState>();
        final SyncArticleOfFeedListService list = new SyncArticleOfFeedListService();
        list.setSyncArticleListener(new SyncFeedsListener() {
            public void onProcessChanged(Folder feed, SyncArticleOfFeedState state, int current, int total) {
                if (state == SyncArticleOfFeedState.FinishingCurrentFeed) {
                    list.cancel(); // the user cancels as the save starts
                }
            }

            public void onComplated(XGResultState result) {
                ends.add(result);
            }

            public void onStarted() {
            }
        });
        // The child feeds of 105 are handed to the service directly, without MainActivity.
        list.initialize(AllFoldersCache.getChildFeeds("105"));
        list.Start();
        idle();
        // A single Canceled entry means cancelling during the save does not also report a normal
        // end. The 5 cached rows show the feed being saved still stored its articles.
        assertEquals(Arrays.asList(XGResultState.Canceled), ends);
        assertEquals(5, cached("105"));
    }

    @Test
    public void syncWithoutNetworkIsCanceled() throws Exception {
        startMain();
        // With no active network, the sync of folder 0 stops before storing anything, so feed 101
        // keeps no rows.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        sync(folder("0"));
        idle();
        assertEquals("网络异常，已取消同步", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cached("101"));
    }
}
