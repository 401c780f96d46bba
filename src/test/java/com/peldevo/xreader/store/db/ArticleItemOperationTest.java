/*
 * Tests the local article store against six rows that seedRows inserts before each test, spread
 * over feeds A and B. The tests check unread counts within each feed's newest N rows and
 * newest-first paging below a max id, with or without an unread-only filter. They also check that
 * rows beyond each feed's newest N are deleted, and that a failed replace of feed A leaves its old
 * rows in place. Every assertion compares id lists in order, so both ordering and membership are
 * tested.
 */
package com.peldevo.xreader.store.db;

import static org.junit.Assert.assertEquals;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.db.DeleteAllAndSaveNewArticlesLocalTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The unread windows, paging and trimming of the article cache. */
public class ArticleItemOperationTest extends AppTestBase {

    /**
     * Fixed-size list shared by the tests; it is copied into a new ArrayList wherever
     * getArticleList is handed it.
     */
    private static final List<String> A_AND_B = Arrays.asList("A", "B");

    /** Feed A: 9 unread, 10 read, 11 unread; feed B: 7 read, 8 unread, 12 unread. */
    @Before
    public void seedRows() {
        ArrayList<Article> articles = new ArrayList<Article>();
        // Each row is feed id, article id and read flag, with "1" marking the row read.
        String[][] rows = { { "A", "9", "0" }, { "A", "10", "1" }, { "A", "11", "0" }, { "B", "7", "1" },
                { "B", "8", "0" }, { "B", "12", "0" } };
        for (String[] row : rows) {
            Article article = new Article();
            article.setFeedID(row[0]);
            article.setID(row[1]);
            article.setIsRead(row[2]);
            articles.add(article);
        }
        // All six rows go in through one call; each test then sees the same starting table.
        ArticleItemOperation.insertArticleList(articles, App.getInstance());
    }

    /**
     * Keeps the store's order, so assertions on the result also check the sort.
     */
    private static List<String> ids(ArrayList<Article> articles) {
        List<String> ids = new ArrayList<String>();
        for (Article article : articles) {
            ids.add(article.getID());
        }
        return ids;
    }

    @Test
    public void unreadNumbersCountOnlyTheNewestRowsOfEachFeed() {
        // Feed A's newest two rows are 11 (unread) and 10 (read), giving 1; the newest three add
        // unread 9, giving 2. Feed B's newest two are 12 and 8, both unread, giving 2.
        assertEquals(1, (int) ArticleItemOperation.getFeedUnreadNum("A", 2, App.getInstance()));
        assertEquals(2, (int) ArticleItemOperation.getFeedUnreadNum("A", 3, App.getInstance()));
        HashMap<String, Integer> expected = new HashMap<String, Integer>();
        expected.put("A", 1);
        expected.put("B", 2);
        assertEquals(expected, ArticleItemOperation.getAllFeedUnreadNums(2, App.getInstance()));
    }

    @Test
    public void articleListPagesNewestFirstBelowMaxId() {
        ArrayList<String> both = new ArrayList<String>(A_AND_B);
        // Ids are compared as numbers: as text, "9" would sort before "12". With max id "10" the
        // next page starts strictly below it, at 9.
        assertEquals(Arrays.asList("12", "11", "10"),
                ids(ArticleItemOperation.getArticleList(both, 3, null, false, App.getInstance())));
        assertEquals(Arrays.asList("9", "8", "7"),
                ids(ArticleItemOperation.getArticleList(both, 3, "10", false, App.getInstance())));
        // Below 11 in feed A, 10 is read, so the unread filter leaves only 9.
        assertEquals(Arrays.asList("9"), ids(ArticleItemOperation.getArticleList(
                new ArrayList<String>(Arrays.asList("A")), 3, "11", true, App.getInstance())));
        // A null feed list covers both feeds; only the four unread rows come back, even though the
        // limit is 10.
        assertEquals(Arrays.asList("12", "11", "9", "8"),
                ids(ArticleItemOperation.getArticleList(null, 10, null, true, App.getInstance())));
    }

    @Test
    public void dirtyArticlesBeyondTheNewestOfEachFeedAreDeleted() {
        // With 2 kept per feed, A drops 9 and B drops 7, whether those rows were read or unread.
        ArticleItemOperation.deleteAllDirtyArticle(2, App.getInstance());
        List<String> left = new ArrayList<String>();
        for (String feedId : A_AND_B) {
            // Read states come back newest first within each feed, which fixes the expected order
            // A11, A10, B12, B8.
            for (ArticleReadState state : ArticleItemOperation.getAllReadStateOfFeed(feedId, App.getInstance())) {
                left.add(feedId + state.getArticleId());
            }
        }
        assertEquals(Arrays.asList("A11", "A10", "B12", "B8"), left);
    }

    @Test
    public void replacingAFeedKeepsItsOldRowsWhenTheNewOnesFailToSave() throws Exception {
        Article fetched = new Article();
        fetched.setFeedID("A");
        fetched.setID("13");
        Article noId = new Article(); // an id the reply lacks: its insert throws
        noId.setFeedID("A");
        // One-slot array so the anonymous listener can write the result; it stays null if the
        // listener never runs, and the assertion below then fails.
        final Boolean[] saved = new Boolean[1];
        DeleteAllAndSaveNewArticlesLocalTask task = new DeleteAllAndSaveNewArticlesLocalTask("A",
                new ArrayList<Article>(Arrays.asList(fetched, noId)));
        task.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {
            public void PreLocalTaskExecute() {
            }

            public void PostLocalTaskExecute(Boolean result) {
                saved[0] = result;
            }
        });
        task.execute();
        // The task completes asynchronously, so its listener must have run before saved is
        // checked.
        idle();
        assertEquals(false, saved[0]);
        // Feed A still holds 11, 10 and 9 and no 13, so the failed save left the old rows in
        // place.
        assertEquals(Arrays.asList("11", "10", "9"), ids(ArticleItemOperation.getArticleList(
                new ArrayList<String>(Arrays.asList("A")), 10, null, false, App.getInstance())));
    }
}
