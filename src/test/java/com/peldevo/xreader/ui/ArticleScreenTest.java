/*
 * Exercises ArticleActivity over the articles of feed 102. open() signs in, loads the folder tree,
 * syncs feed 102 until its listener reports completion, and starts the screen with the cached rows
 * in the App instance store. It then reports both WebView pages loaded. The first test checks
 * fling paging, read marks, and the read/unread and favourite menu items, and that these reach the
 * service and the cache after leaving. The second checks font size, sharing, opening the original
 * page, and readable content through the "XG" bridge, including the offline case.
 */
package com.peldevo.xreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.service.SyncArticleOfFeedService;
import com.peldevo.xreader.service.SyncArticleOfFeedState;
import com.peldevo.xreader.service.SyncFeedListener;
import com.peldevo.xreader.store.setting.ArticleSetting;
import com.peldevo.xreader.task.http.GetAllFoldersHttpTask;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.bundle.GetLocalArticleListBundle;
import com.peldevo.xreader.task.local.db.GetArticleListLocalTask;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The article screen over feed 102 (开源周记, five unread articles, one favourite). */
public class ArticleScreenTest extends AppTestBase {

    /**
     * Set by open(), which each test calls first.
     */
    private ArrayList<Article> articles;
    private ActivityController<ArticleActivity> controller;
    private ArticleActivity screen;

    @Test
    public void pagingAndMarksReachTheServiceWhenLeaving() throws Exception {
        open();
        TextView title = (TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.textview_title);
        // The title shows the feed name and the one-based position out of the five articles.
        assertEquals("开源周记(1/5)", title.getText().toString());
        // Showing an article marks it read.
        assertTrue(articles.get(0).isRead());

        // A fling from x 400 to 100 moves to the next article and marks it read; the third article
        // is still unread.
        fling(400, 100);
        assertEquals("开源周记(2/5)", title.getText().toString());
        assertTrue(articles.get(1).isRead());
        assertFalse(articles.get(2).isRead());
        fling(100, 400);
        assertEquals("开源周记(1/5)", title.getText().toString());

        shadowOf(screen).clickMenuItem(4); // read/unread switch
        assertEquals("已标为未读", ShadowToast.getTextOfLatestToast());
        // The switch turns the first article back to unread.
        assertFalse(articles.get(0).isRead());
        shadowOf(screen).clickMenuItem(2); // fav
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        screen.getSupportActionBar().getCustomView().findViewById(R.id.textview_home).performClick();
        // Leaving and destroying the screen comes before the service checks, so the marks must
        // have been sent by then.
        controller.pause().stop().destroy();
        idle();
        String unread = ask("unreadarticleids", "folderid", "102", "flag", "2");
        // Article 0, marked unread again, is in the service's unread ids; article 1, read by
        // paging, is not.
        assertTrue(unread.contains(articles.get(0).getID()));
        assertFalse(unread.contains(articles.get(1).getID()));
        // Article 0, favourited above, is in the list the service returns for this folder id and
        // flag.
        assertTrue(ask("articlelist", "folderid", "2147483646", "flag", "1").contains(articles.get(0).getID()));
        // Five unread minus article 1 gives 4; article 0 was read and then marked unread again.
        assertEquals(4, AllFoldersCache.getChildFeeds("102").get(0).getUnreadNum());
        ArrayList<Article> rows = cached();
        // The cache matches: row 0 unread and favourite, row 1 read, row 2 unread.
        assertTrue(!rows.get(0).isRead() && rows.get(0).isFav() && rows.get(1).isRead() && !rows.get(2).isRead());
    }

    @Test
    public void fontSizeShareOriginalAndReadablePage() throws Exception {
        open();
        WebView page = (WebView) screen.findViewById(R.id.webview_0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The page HTML carries the article title and a call to the bridge's getOptimizedContent.
        assertTrue(html.contains(articles.get(0).getTitle()) && html.contains("XG.getOptimizedContent()"));
        shadowOf(screen).clickMenuItem(3);
        PopupWindow panel = shadowOf(App.getInstance()).getLatestPopupWindow();
        // Two taps on the add button of the font panel leave the size at 2.
        panel.getContentView().findViewById(R.id.imageview_add).performClick();
        panel.getContentView().findViewById(R.id.imageview_add).performClick();
        panel.dismiss();
        assertEquals(2, ArticleSetting.getFontSize());
        // The new size reaches the page as a script URL.
        assertEquals("javascript:setFontSize(2)", shadowOf(page).getLastLoadedUrl());

        shadowOf(screen).clickMenuItem(1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps the send intent in a chooser; its text carries the article URL.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(articles.get(0).getUrl()));

        Object bridge = shadowOf(page).getJavascriptInterface("XG");
        // The page script calls the bridge registered as "XG"; goOriginalPage opens the article
        // URL in a view intent.
        call(bridge, "goOriginalPage");
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(articles.get(0).getUrl(), browser.getDataString());

        call(bridge, "getOptimizedContent");
        idle();
        String readable = new JSONObject(ask("readability", "url", articles.get(0).getUrl())).getString("content");
        // The fetched readable content is handed to setContent as a JSON object; JSONObject.quote
        // escapes it the same way.
        assertEquals("javascript:setContent({\"content\":" + JSONObject.quote(readable) + "})", shadowOf(page).getLastLoadedUrl());

        // A null active network makes the app see the device as offline, so the fetch fails with a
        // toast.
        shadowOf((ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        call(bridge, "getOptimizedContent");
        idle();
        assertEquals("加载失败,请检查网络设置!", ShadowToast.getTextOfLatestToast());
    }

    /** Syncs feed 102 into the cache and opens its newest article as the article list does. */
    private void open() throws Exception {
        assertTrue(App.getInstance().getApplicationInfo().minSdkVersion >= 17); // below, script reaches getClass()
        signIn();
        // Loads the folder tree so the AllFoldersCache lookup for feed 102 below finds the feed.
        new GetAllFoldersHttpTask().execute();
        idle();
        // One-slot array written by the completion callback; idleUntil waits for it to be set.
        final XGResultState[] done = new XGResultState[1];
        SyncArticleOfFeedService sync = new SyncArticleOfFeedService();
        sync.initialize(AllFoldersCache.getChildFeeds("102").get(0));
        sync.setSyncArticleListener(new SyncFeedListener() {
            public void onProcessChanged(SyncArticleOfFeedState state, int current, int total) {
            }

            public void onComplated(XGResultState result, int current, int total) {
                done[0] = result;
            }

            public void onStarted() {
            }
        });
        sync.Start();
        idleUntil(() -> done[0] != null);
        articles = cached();
        assertEquals(5, articles.size());
        // All five synced articles start unread.
        assertEquals(5, AllFoldersCache.getChildFeeds("102").get(0).getUnreadNum());

        // Stored under the key the article screen reads its list from, the same way the article
        // list does it.
        App.getInstance().put(XGConstants.APP_INSTANCE_CURRENT_ARTICLES, articles);
        // A bare Activity launches the screen, so the intent comes from
        // Intents.startArticleActivity and is then handed to the controller.
        Activity list = Robolectric.buildActivity(Activity.class).create().get();
        Intents.startArticleActivity(list, "开源周记", 0);
        controller = Robolectric.buildActivity(ArticleActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        screen = controller.get();
        // The pages' script reports each page loaded (Robolectric's WebView runs no script).
        call(shadowOf((WebView) screen.findViewById(R.id.webview_0)).getJavascriptInterface("XG"), "domLoaded");
        call(shadowOf((WebView) screen.findViewById(R.id.webview_1)).getJavascriptInterface("XG"), "domLoaded");
    }

    /** Feed 102's cached articles, newest first. */
    private static ArrayList<Article> cached() throws Exception {
        final ArrayList<Article> list = new ArrayList<Article>();
        ArrayList<String> feedIds = new ArrayList<String>();
        feedIds.add("102");
        // Feed 102, limit 20, no max id, read and unread: all five rows, newest first.
        GetArticleListLocalTask task = new GetArticleListLocalTask(new GetLocalArticleListBundle(feedIds, 20, null, false));
        task.setAsyncLocalTaskListener(new AsyncLocalTaskListener<ArrayList<Article>>() {
            public void PreLocalTaskExecute() {
            }

            public void PostLocalTaskExecute(ArrayList<Article> result) {
                list.addAll(result);
            }
        });
        task.execute();
        idle();
        return list;
    }

    /** A horizontal fling; Robolectric's ViewFlipper skips the in-animation, so it is run here. */
    private void fling(float fromX, float toX) {
        // Down, move and up 20 ms apart at y 300, covering the full x distance.
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.flipper);
        flipper.getCurrentView().startAnimation(flipper.getInAnimation());
        idle();
    }

    /** Calls a bridge method as page script does: from SDK 17 on, only @JavascriptInterface ones. */
    private static void call(Object bridge, String method) throws Exception {
        // getMethod finds public methods only; the annotation check keeps to those that page
        // script could reach.
        Method m = bridge.getClass().getMethod(method);
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        // Needed when the bridge's own class is not public; otherwise invoke would be refused.
        m.setAccessible(true);
        m.invoke(bridge);
    }

}
