/*
 * Drives MainActivity after a full sync of the all-items folder and checks what its article list
 * shows. One test covers loading the next page at the last row and a tap that opens
 * ArticleActivity with position, title and the shared article list. The other checks the list for
 * a folder, a single feed, the unread-only switch and favourites. startAndSyncAll performs the
 * sign-in, activity setup and sync that both tests need first.
 */
package com.peldevo.xreader.ui;

import static com.peldevo.xreader.ui.FolderListTest.clickMenuItem;
import static com.peldevo.xreader.ui.FolderListTest.openMenu;
import static com.peldevo.xreader.ui.FolderListTest.pickFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.xreader.App;
import com.peldevo.xreader.AppTestBase;
import com.peldevo.xreader.R;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.adapter.ArticleListAdapter;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.Folder;

import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The article list of all items, a folder, a feed, unread only and favourites. */
public class ArticleListTest extends AppTestBase {

    @Test
    public void allItemsLoadTheNextPageAtTheEndAndATapOpensTheArticle() throws Exception {
        MainActivity main = startAndSyncAll();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        // The first page holds 20 rows.
        assertEquals(20, list.getCount());
        // Selecting the last row, 19, makes the list load the next page once pending work runs.
        list.setSelection(19);
        idle();
        assertEquals(38, list.getCount()); // every cached article: 20 + 5 + 4 + 4 + 5
        // An adapter constructed with null still counts all 38 rows handed to addMoreItems.
        ArticleListAdapter unloaded = new ArticleListAdapter(null);
        unloaded.addMoreItems(((ArticleListAdapter) list.getAdapter()).getArticleList());
        assertEquals(38, unloaded.getCount());

        int position = list.getFirstVisiblePosition();
        // Clicks the first visible child with its own position, so the index extra must equal that
        // position.
        list.performItemClick(list.getChildAt(0), position, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(position, intent.getIntExtra(XGConstants.SAVE_INSTANCE_CURRENT_ARTICLE_INDEX, -1));
        assertEquals("全部条目", intent.getStringExtra(XGConstants.SAVE_INSTANCE_CURRENT_FEED_NAME));
        // The same list object, not a copy, is handed to the article screen through the App
        // instance store.
        assertSame(((ArticleListAdapter) list.getAdapter()).getArticleList(),
                App.getInstance().get(XGConstants.APP_INSTANCE_CURRENT_ARTICLES));
    }

    @Test
    public void folderFeedUnreadOnlyAndFavouritesShowTheirArticles() throws Exception {
        MainActivity main = startAndSyncAll();
        ListView list = (ListView) main.findViewById(android.R.id.list);
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.textview_title);

        openMenu(main);
        pickFolder(main, 2, 0); // 科技: 查看所有
        assertFalse(main.getSlidingMenu().isMenuShowing());
        assertEquals("科技", title.getText().toString());
        // The folder has 25 unread articles, but the first page stops at 20.
        assertEquals(20, list.getCount());
        assertEquals("[开源周记, 每日技术札记]", feedNames(list));

        openMenu(main);
        pickFolder(main, 3, 1); // 生活: 厨房手记, one of its four read
        assertEquals("厨房手记", title.getText().toString());
        assertEquals(4, list.getCount());
        assertEquals("[厨房手记]", feedNames(list));
        clickMenuItem(main, "只显示未读文章");
        // The unread-only switch drops the feed's one read article: 4 becomes 3.
        assertEquals(3, list.getCount());

        openMenu(main);
        pickFolder(main, 1, -1); // 收藏, from the service
        assertEquals(1, list.getCount());
        assertEquals("1710037800102", ((Article) list.getItemAtPosition(0)).getID());
    }

    private static MainActivity startAndSyncAll() {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The all-items folder syncs every feed; idle() lets the sync and list refresh finish
        // before the tests look.
        main.toSyncWebArticles(Folder.getAllItemFolder());
        idle();
        return main;
    }

    private static String feedNames(ListView list) {
        // TreeSet sorts and removes duplicates, so the result does not depend on row order.
        TreeSet<String> names = new TreeSet<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Article) list.getItemAtPosition(i)).getFeedName());
        }
        return names.toString();
    }
}
