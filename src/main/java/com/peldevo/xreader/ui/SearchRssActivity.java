/*
 * Lets the user search for RSS feeds by keyword or address, pick a target folder for each result,
 * and subscribe to the chosen ones. On create it loads local folders through a local task into
 * localFolders and into a folder id-to-title map that feeds the folder-picker dialog. A search
 * fills the list with results minus feeds already under a local top-level folder. Tapping a result
 * either opens the folder picker or deselects it, keeping the pending feed-to-folder map in step.
 * Submitting sends that map to the server; on success the feeds are attached to the local folder
 * tree, the list is refreshed, and the tree is saved when the activity finishes.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.peldevo.xreader.R;
import com.peldevo.xreader.adapter.SearchFeedListAdapter;
import com.peldevo.xreader.model.FeedIdentify;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.SearchRssFeedHttpTask;
import com.peldevo.xreader.task.http.SubscribeRssHttpTask;
import com.peldevo.xreader.task.http.XGResult;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.SearchRssFeedBundle;
import com.peldevo.xreader.task.http.bundle.SubscribeRssBundle;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.file.GetAllFoldersLocalTask;
import com.peldevo.xreader.task.local.file.SaveAllFoldersLocalTask;
import com.peldevo.xreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/** 添加订阅 */
public class SearchRssActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** 是否添加了订阅 */
    private boolean isAddedFeed = false;

    private ListView listViewResult;
    private EditText editTextKeyword;
    private ImageView imageViewSearch;
    private View layoutBottomBar;

    private SearchFeedListAdapter searchFeedListAdapter;

    /**
     * Top-level folders with subscribed feeds as their children: filterFolder reads them,
     * syncFeedsToLocal adds to them, and finishActivity writes them to storage if a feed was
     * added.
     */
    private ArrayList<Folder> localFolders;
    /** 待添加的订阅源,key是该源,value是该源将要添加到的文件夹id */
    private HashMap<Folder, String> toSyncFeedWithFolderId;
    /**
     * Selectable folder ids mapped to titles, without the all-items and favourites folders; it
     * starts empty, so the picker falls back to the root folder until the local load fills it.
     */
    private HashMap<String, String> localFoldersIdAndName = new HashMap<String, String>();

    /**
     * Last unfiltered search result, kept so the list can be filtered again after a subscription
     * succeeds without a new search.
     */
    private ArrayList<Folder> originalResult;
    /**
     * Feeds whose subscription succeeded, with their folder ids, filled from the pending map after
     * each successful submit.
     */
    private HashMap<Folder, String> addedFeedWithFolderId;

    /** 是否正在搜索订阅 */
    private boolean isSearchingFeed = false;

    /**
     * Result last tapped; kept in a field because the folder dialog's callback runs after
     * onItemClick has returned.
     */
    private Folder currentFeed;

    /** 当前点击的条目View，用于控制其选中状态的显示 */
    private View currentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitle(R.string.search_rss_add);
        setContentView(R.layout.search_rss);
        initializeView();
        initializeActionBar();
        // The loaded folders arrive through the listener, so localFolders and the folder map are
        // set only when PostLocalTaskExecute runs.
        initializeLocalFolders();
        super.onCreate(savedInstanceState);
    }

    /** 初始化本地的文件夹。 */
    private void initializeLocalFolders() {
        GetAllFoldersLocalTask getAllFoldersLocalTask = new GetAllFoldersLocalTask();
        getAllFoldersLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<ArrayList<Folder>>() {
            @Override
            public void PreLocalTaskExecute() {

            }

            @Override
            public void PostLocalTaskExecute(ArrayList<Folder> result) {
                // Rebuilt from scratch, so a repeated load leaves no stale folders in the picker.
                localFoldersIdAndName = new HashMap<String, String>();
                if (result == null || result.size() == 0) {
                    // With no local folders, the only choice offered is the root folder.
                    // getFolderTitles and getFolderID use it as their fallback too.
                    localFoldersIdAndName.put(Folder.ROOT_FOLDER_ID, Folder.ROOT_FOLDER_TITLE);
                } else {
                    // 顶层Folder
                    for (int i = 0; i < result.size(); i++) {

                        // 可选的文件夹里面不包含fav和allitem
                        Folder folder = result.get(i);
                        if ((folder.getFolderType() != FolderType.AllItem) && (folder.getFolderType() != FolderType.Fav)) {
                            localFoldersIdAndName.put(folder.getID(), folder.getTitle());
                        }
                    }
                }

                // Kept as loaded, including all-items and favourites, because syncFeedsToLocal
                // matches feeds against every top-level folder id.
                localFolders = result;

                /** 顶层文件夹包括allitem，fav和rootFolder */
                if (localFolders == null || localFolders.isEmpty()) {
                    localFolders = new ArrayList<Folder>();
                    localFolders.add(Folder.getAllItemFolder());
                    localFolders.add(Folder.getFavFolder());
                    localFolders.add(Folder.getRootFolder());
                }
            }
        });
        getAllFoldersLocalTask.execute();

    }

    /** 初始化ActionBar */
    @SuppressLint("InlinedApi")
    private void initializeActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.action_bar_default_customview);
        View customView = getSupportActionBar().getCustomView();

        TextView textViewTitle = (TextView) customView.findViewById(R.id.textview_title);
        textViewTitle.setText("添加订阅");

        TextView textViewHome = (TextView) customView.findViewById(R.id.textview_home);
        textViewHome.setOnClickListener(this);

        initializeActionBarSplitBg();
    }

    private void initializeView() {
        editTextKeyword = (EditText) findViewById(R.id.edittext_keyword);
        editTextKeyword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of Enter starts a search, so one press searches once; returning
                // false in both branches leaves the key event to default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    startSearchFeeds();
                    return false;
                }
                return false;
            }
        });
        imageViewSearch = (ImageView) findViewById(R.id.imageview_search);
        imageViewSearch.setOnClickListener(this);

        listViewResult = (ListView) findViewById(R.id.listview_result);
        listViewResult.setOnItemClickListener(this);

        layoutBottomBar = findViewById(R.id.layout_bottom_bar);
        Button btnSubscribe = (Button) findViewById(R.id.btn_split);
        btnSubscribe.setText("添加订阅");
        btnSubscribe.setOnClickListener(this);
    }

    /** 根据搜索结果动态更新View */
    private void updateBottomBarState() {
        if (layoutBottomBar != null) {
            // INVISIBLE rather than GONE, so the bar keeps its space while hidden; it shows only
            // when the adapter has at least one row.
            if (searchFeedListAdapter == null || searchFeedListAdapter.getCount() <= 0) {
                layoutBottomBar.setVisibility(View.INVISIBLE);
            } else {
                layoutBottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.textview_home:
            finishActivity();
            break;

        // 添加订阅
        case R.id.btn_split:
            submitToSyncFeeds();
            break;

        case R.id.imageview_search:
            startSearchFeeds();
            break;

        default:
            break;
        }

    }

    @Override
    public void finishActivity() {

        // Folders are saved only after a successful subscription, the only point where
        // syncFeedsToLocal has changed the tree.
        if (isAddedFeed) {
            new SaveAllFoldersLocalTask(this.localFolders).execute();
        }
        finish();
        overridePendingTransition(R.anim.hold, R.anim.normal_push_top_to_bottom_out);
        super.finishActivity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        currentFeed = (Folder) searchFeedListAdapter.getItem(position);
        currentView = view;

        if (searchFeedListAdapter != null && currentFeed != null) {
            boolean isSelected = currentFeed.getIsSelected();
            // A selected row is deselected and dropped from the pending map at once, while an
            // unselected row becomes selected only when a folder is picked, so cancelling the
            // dialog leaves it unchanged.
            if (isSelected) {
                // 将之前选中状态设置为false
                currentFeed.setIsSeleted(false);
                searchFeedListAdapter.changeItemSelectedState(false, view);

                delFromToSyncFeeds(currentFeed);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.search_rss_select_folder);
                // The dialog lists getFolderTitles in map order, and the picked index is turned
                // back into an id by getFolderID over the same map.
                alertDialogBuilder.setItems(getFolderTitles(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentFeed.setIsSeleted(true);
                        searchFeedListAdapter.changeItemSelectedState(true, currentView);
                        String folderID = getFolderID(which);
                        addToSyncFeeds(currentFeed, folderID);
                    }
                });

                alertDialogBuilder.create();
                alertDialogBuilder.show();
            }
        }
    }

    private String getFolderID(int which) {
        if (localFoldersIdAndName == null) {
            localFoldersIdAndName = new HashMap<String, String>();
        }
        // keySet and values of the same HashMap iterate in the same order, so index i pairs a
        // title from getFolderTitles with its id as long as the map is not changed in between.
        int size = localFoldersIdAndName.keySet().size();

        // With two folders, which 0 or 1 picks a key; any other index, such as 2 or -1, gives the
        // root folder id.
        if (which < 0 || which >= size) {
            return Folder.ROOT_FOLDER_ID;
        } else {
            return localFoldersIdAndName.keySet().toArray(new String[size])[which];
        }

    }

    private String[] getFolderTitles() {
        if (localFoldersIdAndName == null) {
            localFoldersIdAndName = new HashMap<String, String>();
        }
        // Makes sure the dialog lists at least the root folder when no folders have been loaded
        // yet.
        if (localFoldersIdAndName.size() == 0) {
            localFoldersIdAndName.put(Folder.ROOT_FOLDER_ID, Folder.ROOT_FOLDER_TITLE);
        }

        int size = localFoldersIdAndName.values().size();

        return localFoldersIdAndName.values().toArray(new String[size]);
    }

    private void delFromToSyncFeeds(Folder currentFeed) {
        if (toSyncFeedWithFolderId == null) {
            toSyncFeedWithFolderId = new HashMap<Folder, String>();
        }
        if (toSyncFeedWithFolderId.containsKey(currentFeed)) {
            toSyncFeedWithFolderId.remove(currentFeed);
        }
    }

    private void addToSyncFeeds(Folder currentFeed, String folderID) {
        if (toSyncFeedWithFolderId == null) {
            toSyncFeedWithFolderId = new HashMap<Folder, String>();
        }

        // A feed holds one target folder, so picking a folder again replaces the earlier id.
        if (toSyncFeedWithFolderId.containsKey(currentFeed)) {
            toSyncFeedWithFolderId.remove(currentFeed);
        }

        toSyncFeedWithFolderId.put(currentFeed, folderID);

    }

    /** 开始搜索订阅源。 */
    private void startSearchFeeds() {
        // A second search is ignored while one is running; the flag is cleared on empty input and
        // at the end of PostTaskExecute.
        if (isSearchingFeed) {
            return;
        }
        isSearchingFeed = true;
        final String keyword = editTextKeyword.getText().toString().trim();
        // The input is trimmed first, so text of only whitespace counts as empty.
        if ("".equals(keyword)) {
            ToastUtils.toastShow("请输入RSS地址或者关键字");
            isSearchingFeed = false;
            return;
        }
        SearchRssFeedBundle searchRssFeedBundle = new SearchRssFeedBundle();
        searchRssFeedBundle.keyword = keyword;
        searchRssFeedBundle.pi = "0";
        searchRssFeedBundle.count = "30";

        // 开始搜索
        SearchRssFeedHttpTask httpTask = new SearchRssFeedHttpTask(searchRssFeedBundle);
        httpTask.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Folder>>>() {

            @Override
            public void PreTaskExecute() {
                showLoadingDialog("正在搜索...", new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
            }

            @Override
            public void PostTaskExecute(XGResult<ArrayList<Folder>> searchFeedResult) {
                XGResultState searchFeedState = searchFeedResult.getState();

                String tip = null;

                // Stored before the state is checked, so after a failed search the next successful
                // subscription filters this result and not an earlier one.
                SearchRssActivity.this.originalResult = searchFeedResult.getResult();
                ArrayList<Folder> folders = null;
                if (searchFeedState == XGResultState.Success) {
                    // Feeds already subscribed locally are removed, so an empty filtered list is
                    // reported as no match even when the server returned items.
                    folders = filterFolder(originalResult);
                    if (folders == null || folders.size() == 0) {
                        tip = "很抱歉未找到与 \"" + keyword + "\"相关内容";
                    }
                } else if (searchFeedState == XGResultState.NoNetwork) {
                    tip = "搜索失败,请检查网络设置或稍后再试";
                } else {
                    tip = "搜索失败,请稍后再试";
                }

                // A new adapter replaces the previous one on every outcome, built from null on
                // failure.
                adapterFeedResult(folders);

                updateBottomBarState();

                if (tip != null) {
                    ToastUtils.toastShow(tip);
                }

                dismissLoadingDialog();
                isSearchingFeed = false;

            }
        });
        httpTask.execute();
    }

    /** 提交需要追加的feeds。 */
    private void submitToSyncFeeds() {
        // There is nothing to send until at least one result has been given a folder.
        if (toSyncFeedWithFolderId == null || toSyncFeedWithFolderId.size() == 0) {
            Toast.makeText(this, R.string.search_rss_no_folder_selected_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        // 将需要订阅的订阅数据放在bundle中
        SubscribeRssBundle subscribeRssBundle = new SubscribeRssBundle();
        subscribeRssBundle.setToSyncFeeds(new ArrayList<FeedIdentify>());

        int size = toSyncFeedWithFolderId.size();
        // Keys are copied to an array so the loop can index them; each entry becomes one
        // FeedIdentify that pairs the feed id with its chosen folder id.
        Folder[] toSyncFeedArray = toSyncFeedWithFolderId.keySet().toArray(new Folder[size]);

        for (int i = 0; i < size; i++) {
            FeedIdentify feedIdentify = new FeedIdentify();
            feedIdentify.setFeedId(toSyncFeedArray[i].getID());
            feedIdentify.setFolderId(toSyncFeedWithFolderId.get(toSyncFeedArray[i]));
            subscribeRssBundle.getToSyncFeeds().add(feedIdentify);
        }

        SubscribeRssHttpTask subscribeRssHttpTask = new SubscribeRssHttpTask(subscribeRssBundle);
        subscribeRssHttpTask.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<Boolean>>() {
            @Override
            public void PreTaskExecute() {
                showLoadingDialog("正在添加订阅..", new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
            };

            @Override
            public void PostTaskExecute(XGResult<Boolean> result) {
                String tipString = null;
                if (result.getState() == XGResultState.Success) {
                    Boolean boolResult = result.getResult();
                    // A success state with a false result is reported as a failure and keeps the
                    // pending map, so the user can submit again.
                    if (boolResult) {
                        // Order matters: syncFeedsToLocal reads the pending map to add feeds to
                        // localFolders, the filter then drops those feeds from the list, and only
                        // afterwards is the pending map moved and cleared.
                        syncFeedsToLocal();
                        ArrayList<Folder> folders = filterFolder(originalResult);
                        adapterFeedResult(folders);

                        updateAddedFeedWithFolderId();

                        updateBottomBarState();

                        isAddedFeed = true;

                        tipString = "添加成功";
                    } else {
                        tipString = "添加失败,请稍后再试";
                    }
                } else if (result.getState() == XGResultState.NoNetwork) {
                    tipString = "添加失败,请检查网络设置或稍后再试";
                } else {
                    tipString = "添加失败,请稍后再试";
                }

                dismissLoadingDialog();
                ToastUtils.toastShow(tipString);
            };
        });
        subscribeRssHttpTask.execute();
    }

    private void updateAddedFeedWithFolderId() {
        if (addedFeedWithFolderId == null) {
            addedFeedWithFolderId = new HashMap<Folder, String>();
        }
        addedFeedWithFolderId.putAll(this.toSyncFeedWithFolderId);
        // The next submit starts empty; addToSyncFeeds and delFromToSyncFeeds recreate the map
        // when needed.
        toSyncFeedWithFolderId = null;

    }

    private void syncFeedsToLocal() {
        if (toSyncFeedWithFolderId == null || toSyncFeedWithFolderId.size() == 0) {
            return;
        }

        // Uses the same three default top-level folders as the local load when none were found.
        if (localFolders == null || localFolders.size() == 0) {
            localFolders = new ArrayList<Folder>();
            localFolders.add(Folder.getAllItemFolder());
            localFolders.add(Folder.getFavFolder());
            localFolders.add(Folder.getRootFolder());
        }

        int size = toSyncFeedWithFolderId.size();
        Folder[] toSyncFeedArray = toSyncFeedWithFolderId.keySet().toArray(new Folder[size]);

        for (int i = 0; i < size; i++) {
            // Only top-level folders are matched and a feed goes to the first folder with its id;
            // a feed whose folder id matches none of them is not added to the local tree.
            for (Folder topFolder : localFolders) {
                String id = toSyncFeedWithFolderId.get(toSyncFeedArray[i]);
                if (id.equals(topFolder.getID())) {
                    topFolder.addChild(toSyncFeedArray[i]);
                    break;
                }
            }
        }
    }

    /** 将搜索的结果中本地的文件夹已经添加的去掉。 */
    private ArrayList<Folder> filterFolder(ArrayList<Folder> originalResultList) {
        ArrayList<Folder> filterResult = new ArrayList<Folder>();
        if (originalResultList == null || originalResultList.size() == 0) {
            return filterResult;
        }

        for (Folder originalResult : originalResultList) {
            boolean hasFind = false;
            for (Folder localFolder : localFolders) {
                // Only direct children of top-level folders are compared, by id, and a search item
                // is kept when no child shares its id.
                if (localFolder.getChildrenCount() <= 0) {
                    continue;
                }

                for (Folder subLocalFolder : localFolder.getChildren()) {
                    if (subLocalFolder.getID().equals(originalResult.getID())) {
                        hasFind = true;
                        break;
                    }
                }
                if (hasFind) {
                    break;
                }
            }
            if (!hasFind) {
                filterResult.add(originalResult);
            }
        }
        return filterResult;
    }

    /** 初始化搜索适配器 */
    private void adapterFeedResult(ArrayList<Folder> result) {

        // Replaces the list contents; updateBottomBarState has to run afterwards to fit the bar to
        // the new row count.
        searchFeedListAdapter = new SearchFeedListAdapter(result);
        listViewResult.setAdapter(searchFeedListAdapter);
    }

}
