/*
 * Drives the settings screens and checks what each choice changes. Screens are built with
 * Robolectric and tapped with performClick. Outcomes are read from the shadows: the next started
 * activity, the latest dialog and the latest toast. MainActivity reaches settings through
 * openSettings, and the settings result code is handed back by hand with receiveResult. The tests
 * cover navigation and the about screen's swipe, logout, the article-list options, and the sync
 * counts with cache trimming and clearing.
 */
package com.peldevo.xreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.store.setting.ArticleListSetting;
import com.peldevo.xreader.store.setting.SyncAndCacheSetting;
import com.peldevo.xreader.store.setting.UserInfoSetting;
import com.peldevo.xreader.utils.CommonUtils;
import com.peldevo.xreader.utils.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens. */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsOpenSubScreensFeedbackMailAndAboutThatARightSwipeCloses() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // clickAndFollow returns the Intent the tap started, so each row is checked by the class
        // it targets.
        assertEquals(SettingSyncAndCacheActivity.class.getName(), clickAndFollow(setting, R.id.layout_sync_and_cache).getComponent().getClassName());
        assertEquals(SettingArticleListActivity.class.getName(), clickAndFollow(setting, R.id.layout_article_list).getComponent().getClassName());

        // The feedback row starts a mailto view intent whose subject begins with the feedback
        // title.
        Intent mail = clickAndFollow(setting, R.id.textview_feedback);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:feedback@reader.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Android意见反馈"));

        Intent about = clickAndFollow(setting, R.id.textview_about);
        // The about screen is built from the very intent the tap started.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("版本 " + CommonUtils.getVersionName(), text(aboutActivity, R.id.textview_version));
        // The first swipe moves 140 right and 120 down and leaves the screen open. The second
        // moves 180 right and only 20 down, and closes it.
        swipe(aboutActivity, 20, 300, 160, 420); // more down than right
        assertFalse(aboutActivity.isFinishing());
        swipe(aboutActivity, 20, 300, 200, 320);
        assertTrue(aboutActivity.isFinishing());
        // A finishing activity cannot be reused, so a fresh one is built to check the home label.
        aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        goHome(aboutActivity);
        assertTrue(aboutActivity.isFinishing());
    }

    @Test
    public void logoutOpensLoginAndRemovesTheFolders() {
        signIn();
        MainActivity main = startMain();
        assertNotNull(AllFoldersCache.getFoldersCache());
        // folderlist.dat under the root directory must exist before logout and be gone after it.
        File folderFile = new File(FileUtils.getRootDirectory() + "folderlist.dat");
        assertTrue(folderFile.exists());

        ShadowActivity.IntentForResult settingIntent = openSettings(main);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent.intent).setup().get();
        // In this test, btn_split logs out. The setting screen finishes, and its result code is
        // passed to main by hand, because Robolectric does not deliver activity results by itself.
        setting.findViewById(R.id.btn_split).performClick();
        idle();
        assertTrue(setting.isFinishing());
        shadowOf(main).receiveResult(settingIntent.intent, shadowOf(setting).getResultCode(), null);

        // On that result, main starts login and finishes itself, and the sign-in flag, the folder
        // file and the cache are all cleared.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(UserInfoSetting.isLogged());
        assertFalse(folderFile.exists());
        assertNull(AllFoldersCache.getFoldersCache());
    }

    @Test
    public void articleListSettingsShowDescriptionRowsOnReturnAndSaveLoadCount() throws Exception {
        signIn();
        MainActivity main = startMain();
        // Syncs all items so the list gets rows; idleUntil keeps running tasks until at least one
        // row is laid out.
        main.toSyncWebArticles(Folder.getAllItemFolder());
        final ListView list = ((ArticleListFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_articlelist)).getListView();
        idleUntil(() -> list.getChildCount() > 0);
        // Descriptions are off at the start, so a row has no description view.
        assertNull(list.getChildAt(0).findViewById(R.id.textview_description));

        ShadowActivity.IntentForResult settingIntent = openSettings(main);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, settingIntent.intent).setup().get();
        SettingArticleListActivity articleList = Robolectric.buildActivity(SettingArticleListActivity.class,
                clickAndFollow(setting, R.id.layout_article_list)).setup().get();
        // Tapping the row toggles the description option, and its checkbox follows.
        articleList.findViewById(R.id.layout_is_show_description).performClick();
        assertTrue(((CheckedTextView) articleList.findViewById(R.id.checkedtextview_is_show_description)).isChecked());
        // Level 1 in the load-count dialog is 40 articles. The dialog closes on the pick, and the
        // row's text shows the new count.
        AlertDialog dialog = pickLevel(articleList, R.id.layout_article_load_count, R.id.radiobutton_level_1);
        assertFalse(dialog.isShowing());
        assertEquals(40, ArticleListSetting.getArticleLoadCount());
        assertEquals("40", text(articleList, R.id.textview_article_load_count_desc));
        goHome(articleList);
        assertTrue(articleList.isFinishing());

        // Leaving settings after a change sets result code 2. Once main receives it, the list's
        // rows carry the description view.
        goHome(setting);
        assertEquals(2, shadowOf(setting).getResultCode());
        shadowOf(main).receiveResult(settingIntent.intent, 2, null);
        idle();
        assertTrue(list.getChildCount() > 0);
        assertNotNull(list.getChildAt(0).findViewById(R.id.textview_description));
    }

    @Test
    public void syncAndCacheSettingsSetCountsTrimTheCacheAndClearIt() throws Exception {
        signIn();
        // Must come before the sync, so the new articles are there to fetch.
        publishArticles(30); // 每日技术札记 (101) now has 75 articles, the five oldest read
        SettingSyncAndCacheActivity settings = Robolectric.buildActivity(SettingSyncAndCacheActivity.class).setup().get();
        // Level 3 of the per-folder count is 200, which is above 75, so the sync caches every
        // article of feed 101.
        pickLevel(settings, R.id.layout_article_sync_count_by_folder, R.id.radiobutton_level_3);
        assertEquals(3, SyncAndCacheSetting.getArticleSyncCountByFolderFlag());
        assertEquals(" (200)", text(settings, R.id.textview_article_sync_count_by_folder_value));

        MainActivity main = startMain();
        main.toSyncWebArticles(Folder.getAllItemFolder());
        idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));
        // All 75 are cached, and 70 are unread because the five oldest were read.
        assertEquals(75, cachedCount("101"));
        assertEquals(70, unread("101"));

        // Setting the per-feed count to level 3 (60) also caps the per-folder value shown at 60
        // and trims the cache. Feed 101 keeps its newest 60 articles, all of them unread, because
        // the five read ones were among the 15 oldest that were dropped.
        pickLevel(settings, R.id.layout_article_sync_count_by_feed, R.id.radiobutton_level_3);
        idle();
        assertEquals(3, SyncAndCacheSetting.getArticleSyncCountByFeedFlag());
        assertEquals(" (60)", text(settings, R.id.textview_article_sync_count_by_feed_value));
        assertEquals(" (60)", text(settings, R.id.textview_article_sync_count_by_folder_value));
        assertEquals(60, cachedCount("101"));
        assertEquals(60, unread("101"));
        // Folder 11's 65 is 5 more than feed 101's 60. The same 5 is the second term of the
        // all-items sum.
        assertEquals(65, unread("11"));
        assertEquals(60 + 5 + 3 + 4 + 5, unread(Folder.ALL_ITEM_FOLDER_ID));

        // Clearing asks first, and the positive button confirms. Afterwards no feed info is left,
        // and the unread counts drop to 0.
        settings.findViewById(R.id.layout_clear_cache).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ArticleItemOperation.getFeedInfoList(App.getInstance()).isEmpty());
        assertEquals(0, unread(Folder.ALL_ITEM_FOLDER_ID));
        assertEquals(0, unread("11"));
    }

    /**
     * Builds main and lets its start-up work run before the test taps anything.
     */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The main screen's home label: the first tap shows the folder menu, the second opens settings. */
    private static ShadowActivity.IntentForResult openSettings(MainActivity main) {
        TextView home = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.textview_home);
        home.performClick();
        idle();
        home.performClick();
        // Settings are started for a result, which the tests later pass back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Returns null if the tap started nothing.
     */
    private static Intent clickAndFollow(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The home label sits in the action bar's custom view. In these tests, tapping it finishes the
     * screen.
     */
    private static void goHome(SherlockActivity activity) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.textview_home).performClick();
    }

    /** Opens a row's level dialog and taps one level. */
    private static AlertDialog pickLevel(Activity activity, int rowId, int levelId) {
        activity.findViewById(rowId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The level is a view inside the dialog, found by its id rather than by list position.
        dialog.findViewById(levelId).performClick();
        return dialog;
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
        // A down event and an up event 100 ms apart, with no move events between them, so the
        // gesture is judged from these two points alone.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static int cachedCount(String feedId) {
        // getFeedInfo returns null for a feed with nothing cached, which counts as 0. Otherwise it
        // is called a second time to read the count.
        return ArticleItemOperation.getFeedInfo(feedId, App.getInstance()) == null ? 0
                : ArticleItemOperation.getFeedInfo(feedId, App.getInstance()).getCount();
    }

    /** The unread number the folder list shows for a folder or feed. */
    private static int unread(String id) {
        // Searches each top-level folder and then its children, returning the first match by id.
        // An unknown id fails the test.
        for (Folder folder : AllFoldersCache.getFoldersCache()) {
            if (folder.getID().equals(id)) {
                return folder.getUnreadNum();
            }
            if (folder.getChildren() != null) {
                for (Folder feed : folder.getChildren()) {
                    if (feed.getID().equals(id)) {
                        return feed.getUnreadNum();
                    }
                }
            }
        }
        throw new AssertionError("no folder " + id);
    }

    /** Publishes articles newer than every seeded one in the service's copy of feed 101. */
    private void publishArticles(int count) throws Exception {
        // dataDir comes from AppTestBase, and the feed file is read and rewritten in UTF-8.
        File feed = new File(dataDir, "feeds/101.xml");
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The minute field takes i, from 00 to 29 for 30 articles, so each new item gets its
            // own time. count must stay below 60 to keep the minute valid.
            items.append(String.format("<item><title>新札记%d</title><link>http://technotes.example/new/%d</link>"
                    + "<pubDate>Wed, 01 May 2024 08:%02d:00 +0800</pubDate><description>新札记%d</description></item>\n",
                    i, i, i, i));
        }
        String xml = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
        // Inserting before the first existing item places all new items ahead of the seeded ones,
        // in order from item 0.
        xml = xml.replaceFirst("<item>", items.toString() + "<item>");
        Files.write(feed.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
