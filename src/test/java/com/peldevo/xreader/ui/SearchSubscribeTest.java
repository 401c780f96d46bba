/*
 * Walks the feed search screen from an empty query to a subscription, then checks the outcome in
 * AllFoldersCache. After signing in, the test loads the folders with GetAllFoldersHttpTask before
 * building the screen. It searches, gives two of the three results a folder through their dialogs
 * and subscribes with btn_split. After leaving the screen, it expects feed 106 under folder 11 and
 * feed 107 under folder 12. choose taps a result row and picks in its dialog, and titles reads the
 * result list.
 */
package com.peldevo.xreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.task.http.GetAllFoldersHttpTask;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Search feeds, choose a folder for each, subscribe, and find them in the folder tree. */
public class SearchSubscribeTest extends AppTestBase {

    @Test
    public void searchChooseFoldersSubscribeAndFindTheFeedsInTheFolderList() throws Exception {
        signIn();
        // Runs and finishes before the search screen is built, so the folders are in place when
        // the screen starts.
        new GetAllFoldersHttpTask().execute();
        idle();
        ActivityController<SearchRssActivity> controller = Robolectric.buildActivity(SearchRssActivity.class).setup();
        SearchRssActivity screen = controller.get();
        idle();

        // Searching with an empty keyword only shows the prompt toast.
        screen.findViewById(R.id.imageview_search).performClick();
        assertEquals("请输入RSS地址或者关键字", ShadowToast.getTextOfLatestToast());

        // Every feed's address has "example": the five already held are left out.
        ((EditText) screen.findViewById(R.id.edittext_keyword)).setText("example");
        screen.findViewById(R.id.imageview_search).performClick();
        idle();
        ListView results = (ListView) screen.findViewById(R.id.listview_result);
        assertEquals("[星空观测周刊, 园艺日志, 摄影漫步]", titles(results));

        // Subscribing before any result has a folder is refused with the no-folder tip.
        screen.findViewById(R.id.btn_split).performClick();
        assertEquals(screen.getString(R.string.search_rss_no_folder_selected_tip), ShadowToast.getTextOfLatestToast());

        // Only the first two results get a folder. After subscribing, both drop out of the list
        // and only the third, which has no folder, remains.
        choose(results, 0, "科技");
        choose(results, 1, "生活");
        screen.findViewById(R.id.btn_split).performClick();
        idle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[摄影漫步]", titles(results));

        // Going home and then pausing, stopping and destroying the activity lets its closing work
        // run. idle then lets pending tasks finish before the cache is read.
        screen.getSupportActionBar().getCustomView().findViewById(R.id.textview_home).performClick();
        controller.pause().stop().destroy();
        idle();
        assertTrue(AllFoldersCache.getChildFeedIds("11").contains("106"));
        assertTrue(AllFoldersCache.getChildFeedIds("12").contains("107"));
    }

    /** Taps a result row and picks the folder by its title in the dialog. */
    private static void choose(ListView results, int row, String folderTitle) {
        // performItemClick needs the row's child view, so the rows must already be laid out. The
        // id passed is 0.
        results.performItemClick(results.getChildAt(row), row, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The folder is matched by its title among the dialog's items, so its position in the
        // dialog does not matter.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(folderTitle));
    }

    private static String titles(ListView results) {
        // Reads the adapter rather than the child views, so rows off screen count too. Every item
        // is cast to Folder.
        String[] titles = new String[results.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((Folder) results.getAdapter().getItem(i)).getTitle();
        }
        return Arrays.toString(titles);
    }
}
