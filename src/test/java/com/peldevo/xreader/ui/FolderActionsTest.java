/*
 * Drives the folder list's context menu and action bar after a full sync. It checks marking a
 * feed, a folder and all items as read behind a confirmation dialog, including an offline failure,
 * clearing a feed's and a folder's cache, and unsubscribing a feed. Each step compares the rows
 * the list shows with the service's unread ids and with the local store's per-feed unread numbers
 * or row counts. startAndSyncAll checks the synced rows and opens the menu before each test.
 */
package com.peldevo.xreader.ui;

import static com.peldevo.xreader.ui.FolderListTest.clickMenuItem;
import static com.peldevo.xreader.ui.FolderListTest.folderRow;
import static com.peldevo.xreader.ui.FolderListTest.folderRows;
import static com.peldevo.xreader.ui.FolderListTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.db.ArticleItemOperation;

import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Mark as read, clear the cache and unsubscribe from the folder list. */
public class FolderActionsTest extends AppTestBase {

    /**
     * Rows after the full sync, as "title unread", with feeds indented: 科技 25 = 20 + 5, 生活 7 = 3 +
     * 4, 全部条目 37 = 25 + 7 + 5.
     */
    private static final String SYNCED = "全部条目 37|收藏|科技 25|  查看所有 25|  每日技术札记 20|  开源周记 5"
            + "|生活 7|  查看所有 7|  厨房手记 3|  旅行来信 4|根目录 5|  查看所有 5|  早间简报 5";

    @Test
    public void markFeedFolderAndAllAsReadAfterConfirming() throws Exception {
        MainActivity main = startAndSyncAll();
        contextItem(main, 2, 2, "标记为已读"); // 开源周记
        // confirm checks the dialog text before pressing the positive button.
        confirm("是否将 开源周记 全部标记为已读?");
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", ask("unreadarticleids", "folderid", "102", "flag", "2"));
        // Feeds with no unread rows drop out of the map, so 102 is gone.
        assertEquals("{101=20, 103=3, 104=4, 105=5}", cachedUnread());
        // The marked feed loses its number, and its 5 come off both 科技 (25 to 20) and 全部条目 (37 to
        // 32).
        assertEquals("全部条目 32|收藏|科技 20|  查看所有 20|  每日技术札记 20|  开源周记|生活 7|  查看所有 7"
                + "|  厨房手记 3|  旅行来信 4|根目录 5|  查看所有 5|  早间简报 5", folderRows(main));

        contextItem(main, 3, -1, "标记为已读"); // 生活
        confirm("是否将 生活 全部标记为已读?");
        assertEquals("[]", ask("unreadarticleids", "folderid", "12", "flag", "1"));
        // Marking 生活 clears 103 and 104; 全部条目 falls by 7, from 32 to 25.
        assertEquals("{101=20, 105=5}", cachedUnread());
        String marked = "全部条目 25|收藏|科技 20|  查看所有 20|  每日技术札记 20|  开源周记|生活|  查看所有"
                + "|  厨房手记|  旅行来信|根目录 5|  查看所有 5|  早间简报 5";
        assertEquals(marked, folderRows(main));

        ConnectivityManager network = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline attempt.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        clickMenuItem(main, "全部标为已读");
        confirm("是否将 全部条目 全部标记为已读?");
        assertEquals("标记失败,请检查网络设置或稍后再试", ShadowToast.getTextOfLatestToast());
        // The failed attempt leaves every row and number unchanged.
        assertEquals(marked, folderRows(main));

        shadowOf(network).setActiveNetworkInfo(online);
        clickMenuItem(main, "全部标为已读");
        confirm("是否将 全部条目 全部标记为已读?");
        assertEquals("[]", ask("unreadarticleids", "folderid", "0", "flag", "1"));
        // After marking all items, no feed keeps an unread row and every number disappears.
        assertEquals("{}", cachedUnread());
        assertEquals("全部条目|收藏|科技|  查看所有|  每日技术札记|  开源周记|生活|  查看所有|  厨房手记|  旅行来信"
                + "|根目录|  查看所有|  早间简报", folderRows(main));
    }

    @Test
    public void clearFeedAndFolderCacheEmptiesRowsAndNumbers() throws Exception {
        MainActivity main = startAndSyncAll();
        contextItem(main, 2, 1, "清理缓存"); // 每日技术札记
        idle();
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
        contextItem(main, 3, -1, "清理缓存"); // 生活
        idle();
        // Clearing 101 and the 生活 folder (103 and 104) leaves only 102 and 105 with five rows
        // each; 全部条目 shows their 10.
        assertEquals("{102=5, 105=5}", cachedRows());
        assertEquals("全部条目 10|收藏|科技 5|  查看所有 5|  每日技术札记|  开源周记 5|生活|  查看所有|  厨房手记"
                + "|  旅行来信|根目录 5|  查看所有 5|  早间简报 5", folderRows(main));
    }

    @Test
    public void unsubscribeDropsTheFeedItsArticlesAndItsEntry() throws Exception {
        MainActivity main = startAndSyncAll();
        // Child 0 of each group is its 查看所有 row, so child 1 is the group's first feed.
        contextItem(main, 4, 1, "删除此频道"); // 根目录: 早间简报
        idle();
        assertEquals("成功删除订阅", ShadowToast.getTextOfLatestToast());
        assertFalse(ask("folderlist").contains("\"105\""));
        // Feed 105's rows are deleted with the subscription.
        assertEquals("{101=20, 102=5, 103=4, 104=4}", cachedRows());
        // 根目录 held only this feed, so the whole group disappears and 全部条目 drops by 5, to 32.
        assertEquals("全部条目 32|收藏|科技 25|  查看所有 25|  每日技术札记 20|  开源周记 5|生活 7|  查看所有 7"
                + "|  厨房手记 3|  旅行来信 4", folderRows(main));
    }

    private static MainActivity startAndSyncAll() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.toSyncWebArticles(Folder.getAllItemFolder());
        idle();
        assertEquals(SYNCED, folderRows(main));
        // The menu is left open so later row lookups and long presses reach laid-out views.
        openMenu(main);
        return main;
    }

    /** Long-presses a folder (child -1) or feed row and picks the context menu item with the label. */
    private static void contextItem(MainActivity main, int group, int child, String label) {
        folderRow(main, group, child).performLongClick();
        // The long press shows its context menu as the latest alert dialog, whose items are
        // MenuItems.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no item's title equals the label.
        throw new AssertionError("no context item " + label);
    }

    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String cachedUnread() {
        // Counts unread within each feed's newest 200 rows; TreeMap sorts by feed id so the string
        // is stable.
        return new TreeMap<String, Integer>(ArticleItemOperation.getAllFeedUnreadNums(200, App.getInstance())).toString();
    }

    private static String cachedRows() {
        TreeMap<String, Integer> rows = new TreeMap<String, Integer>();
        // One entry per feed that has cached rows, holding its row count.
        for (FeedInfo info : ArticleItemOperation.getFeedInfoList(App.getInstance())) {
            rows.put(info.getFeedId(), info.getCount());
        }
        return rows.toString();
    }
}
