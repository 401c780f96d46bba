package com.peldevo.xreader.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.store.file.AllFoldersProvider;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The folder list, cached first and then the service's, with unread numbers. */
public class FolderListTest extends AppTestBase {

    @Test
    public void foldersShowCachedThenServiceOnesAndUnreadSwitchHidesEmptyOnes() throws Exception {
        signIn();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals("全部条目|收藏|科技|  查看所有|  每日技术札记|  开源周记|生活|  查看所有|  厨房手记|  旅行来信"
                + "|根目录|  查看所有|  早间简报", folderRows(first.get()));

        Folder feed = AllFoldersCache.getChildFeeds("101").get(0);
        first.get().setCurrentFolder(feed);
        first.get().toSyncWebArticles(feed);
        idle();
        ArrayList<Folder> saved = AllFoldersProvider.getLocalFolders();
        AllFoldersProvider.updateUnreadNum(saved); // from the per-feed row counts
        assertEquals(45, saved.get(0).getUnreadNum()); // 全部条目: the sum of the folders
        first.pause().stop();
        // the service files feed 106 in 生活 while the app is away
        ask("subscribe", "unsubscribe", "0", "feedidlist", Base64.getEncoder().encodeToString(
                "[{\"feedid\":\"106\",\"folderid\":\"12\"}]".getBytes(StandardCharsets.UTF_8)));

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
        ExpandableListView list = (ExpandableListView) second.get().findViewById(R.id.expListview_folders);
        for (int i = 0; i < 50 && list.getExpandableListAdapter() == null; i++) { // until the cached tree shows
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        String cached = "全部条目 40|收藏|科技 40|  查看所有 40|  每日技术札记 40|  开源周记"
                + "|生活|  查看所有|  厨房手记|  旅行来信|根目录|  查看所有|  早间简报";
        assertEquals(cached, folderRows(second.get()));
        second.start().resume().visible();
        idle();
        assertEquals(cached.replace("旅行来信", "旅行来信|  星空观测周刊"), folderRows(second.get()));

        clickMenuItem(second.get(), "只显示未读文章");
        assertEquals("全部条目 40|收藏|科技 40|  查看所有 40|  每日技术札记 40", folderRows(second.get()));
    }

    /** The rows the folder list shows, "title unread" ("title" when 0), feeds indented. */
    static String folderRows(MainActivity main) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expListview_folders);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            rows.add(row(adapter.getGroupView(g, true, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add("  " + row(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return String.join("|", rows);
    }

    private static String row(View view) {
        TextView num = (TextView) view.findViewById(R.id.textview_unreadnum);
        return ((TextView) view.findViewById(R.id.textview_foldername)).getText()
                + (num.getVisibility() == View.VISIBLE ? " " + num.getText() : "");
    }

    /** Opens the folder menu with the action bar's home text. */
    static void openMenu(MainActivity main) {
        main.findViewById(R.id.textview_home).performClick();
        idle();
    }

    /** Clicks the action bar's menu item with the given label. */
    static void clickMenuItem(MainActivity main, String label) {
        ArrayList<View> found = new ArrayList<View>();
        main.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    /** Scrolls the folder list to a folder (child -1) or feed row, expanding its group, and returns the row. */
    static View folderRow(MainActivity main, int group, int child) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expListview_folders);
        list.expandGroup(group);
        int flat = list.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(flat);
        idle(100);
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    /** Taps a folder or feed row in the open menu. */
    static void pickFolder(MainActivity main, int group, int child) {
        View row = folderRow(main, group, child);
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expListview_folders);
        list.performItemClick(row, list.getPositionForView(row), 0);
        idle();
    }

}
