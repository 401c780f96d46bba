/*
 * Each test signs in, reads feed 102's unread ids from the service, and then drives the read and
 * favourite sync services or the mark tasks directly. Sends are made to fail either by stopping
 * the service or by removing the active network. The results are then checked against the
 * recorders' saved marks and, through ask, against the service's own lists. The network field
 * carries the saved connection from offline(true) to offline(false), so those calls must be made
 * in that order.
 */
package com.peldevo.xreader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.store.file.ArticleFavStateRecorder;
import com.peldevo.xreader.store.file.ArticleReadStateRecorder;
import com.peldevo.xreader.task.http.MarkArticleFavStateHttpTask;
import com.peldevo.xreader.task.http.MarkArticleReadStateHttpTask;
import com.peldevo.xreader.task.http.bundle.MarkArticleFavStateBundle;
import com.peldevo.xreader.task.http.bundle.MarkArticleReadStateBundle;
import com.peldevo.xreader.ui.MainActivity;

import feedservice.FeedService;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Read marks kept on file when a send fails and merged with new marks, and marks sent when the app is left. */
public class ReadMarksTest extends AppTestBase {

    /**
     * Set by offline(true) and put back by offline(false); it stays null until the first
     * offline(true).
     */
    private NetworkInfo network;

    @Test
    public void marksThatFailAreKeptOnFileAndSentWithTheNextMarks() throws Exception {
        signIn();
        String[] ids = unreadIds();
        // With the service stopped, both syncs below fail, so their marks must be written to the
        // recorders' files.
        service.stop();
        SyncArticleOfReadService.getInstance().markAsReadToMemory("102", ids[0]);
        SyncArticleOfReadService.getInstance().sync(SyncReadType.SyncArticles);
        SyncArticleOfFavService.getInstance().favToMemory(ids[1]);
        SyncArticleOfFavService.getInstance().sync(true);
        idle();
        // Each failed send keeps its id with the mark it carried: ids[0] as read and ids[1] as
        // favourited.
        assertEquals(marks(ids[0], true), ArticleReadStateRecorder.get());
        assertEquals(marks(ids[1], true), ArticleFavStateRecorder.get());

        // The restarted service uses the same data directory on a new free port, so only the proxy
        // port is reset; the proxy host set in the base class still applies.
        service = FeedService.start(dataDir, 0);
        System.setProperty("https.proxyPort", String.valueOf(service.getPort()));
        SyncArticleOfReadService.getInstance().markAsReadToMemory("102", ids[2]);
        SyncArticleOfReadService.getInstance().sync(SyncReadType.SyncArticles);
        SyncArticleOfFavService.getInstance().unFavToMemory(ids[3]); // the seed favourite
        SyncArticleOfFavService.getInstance().sync(true);
        idle();
        // ids[0] leaving the unread list shows the kept mark went out together with the new ids[2]
        // mark. ids[3] was only unfavourited, so it stays unread.
        String unread = ask("unreadarticleids", "folderid", "102", "flag", "2");
        assertFalse(unread.contains(ids[0]));
        assertFalse(unread.contains(ids[2]));
        assertTrue(unread.contains(ids[3]));
        String favs = favs();
        assertTrue(favs.contains(ids[1]));
        assertFalse(favs.contains(ids[3]));
        // Once the marks are sent, nothing is kept, and get() yields null rather than an empty
        // map.
        assertNull(ArticleReadStateRecorder.get());
        assertNull(ArticleFavStateRecorder.get());
    }

    @Test
    public void leavingTheAppSendsPendingReadMarks() throws Exception {
        signIn();
        String[] ids = unreadIds();
        // MainActivity must be running so that pausing and stopping it can trigger the send.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        SyncArticleOfReadService.getInstance().markAsReadToMemory("102", ids[0]);
        // At this point the mark exists only in memory, so the service still lists ids[0] as
        // unread.
        assertTrue(ask("unreadarticleids", "folderid", "102", "flag", "2").contains(ids[0]));
        main.pause().stop();
        idle();
        assertFalse(ask("unreadarticleids", "folderid", "102", "flag", "2").contains(ids[0]));
    }

    @Test
    public void keptMarksMergeWithNewOnesAndOppositeMarksCancel() throws Exception {
        signIn();
        String[] ids = unreadIds(); // feed 102, newest first, all unread; ids[3] the one favourite
        String a = ids[0], b = ids[1], c = ids[2], d = ids[3], e = ids[4];
        // Sets the service state the marks act on: a, b and c are marked read here, and x and z
        // are favourited below next to the seed favourite s.
        ask("markarticleidlist", "unreadflag", "0", "articleidlist", a + "$" + b + "$" + c);
        // s is the seed favourite ids[3]; x, y and z reuse ids[0], ids[1] and ids[2] on the
        // favourite side.
        String s = ids[3], x = ids[0], y = ids[1], z = ids[2];
        ask("favcreate", "articleid", x + "$" + z);

        // Without an active network the tasks cannot reach the service, so each one merges its
        // bundle with the saved file.
        offline(true);
        ArticleReadStateRecorder.save(marks(a, false, c, true, b, false));
        new MarkArticleReadStateHttpTask(new MarkArticleReadStateBundle(marks(a, true, c, false, d, true))).execute();
        ArticleFavStateRecorder.save(marks(s, true, x, false, z, false));
        new MarkArticleFavStateHttpTask(new MarkArticleFavStateBundle(marks(s, false, z, true, y, true))).execute();
        idle();
        // An id marked both ways, once in the file and once in the bundle, drops out. Here a
        // (false, then true) and c (true, then false) cancel, d comes from the bundle, and b is
        // kept from the file.
        assertEquals(marks(d, true, b, false), ArticleReadStateRecorder.get());
        // s and z cancel the same way, y comes from the bundle, and x is kept from the file.
        assertEquals(marks(y, true, x, false), ArticleFavStateRecorder.get());

        offline(false);
        // A null bundle and an empty map both leave only the kept marks to send.
        new MarkArticleReadStateHttpTask(new MarkArticleReadStateBundle(null)).execute();
        new MarkArticleFavStateHttpTask(new MarkArticleFavStateBundle(new HashMap<String, Boolean>())).execute();
        idle();
        // a and c were read directly above and d goes out as read, so only b (kept as unread) and
        // e remain, newest first.
        assertEquals("[\"" + b + "\",\"" + e + "\"]", ask("unreadarticleids", "folderid", "102", "flag", "2"));
        String favs = favs();
        assertTrue(favs.contains(s) && favs.contains(z) && favs.contains(y));
        assertFalse(favs.contains(x));
        assertNull(ArticleReadStateRecorder.get());
        assertNull(ArticleFavStateRecorder.get());
    }

    @Test
    public void readingKeptMarksLeavesNoFileOpen() {
        ArticleReadStateRecorder.save(marks("1", true));
        // /proc/self/fd lists this process's open descriptors. If fifty reads add fewer than ten,
        // get() is not leaving a file open on each call.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            ArticleReadStateRecorder.get();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    /**
     * Builds an id-to-mark map from alternating id and mark arguments; a repeated id keeps its
     * last mark.
     */
    private static HashMap<String, Boolean> marks(Object... idAndMark) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        for (int i = 0; i < idAndMark.length; i += 2) {
            map.put((String) idAndMark[i], (Boolean) idAndMark[i + 1]);
        }
        return map;
    }

    private void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            // The active network is saved only when going offline, because it reads as null
            // afterwards.
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    /** Feed 102's unread article ids on the service, newest first. */
    private static String[] unreadIds() throws Exception {
        // The tests index up to ids[4], so this list must hold at least five ids.
        JSONArray array = new JSONArray(ask("unreadarticleids", "folderid", "102", "flag", "2"));
        String[] ids = new String[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getString(i);
        }
        return ids;
    }

    private static String favs() throws Exception {
        // Returns the raw response body; callers only check whether an id appears in it.
        return ask("articlelist", "folderid", "2147483646", "flag", "1", "count", "50");
    }

}
