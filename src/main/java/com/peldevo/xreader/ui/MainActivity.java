/*
 * Runs the reader's main screen: an article list in front and a folder list behind a sliding menu,
 * linked through the currently shown Folder. Picking a folder goes through changeFolder and
 * setCurrentFolder. Together they cancel any running sync, retitle the custom action bar and hand
 * the folder to the article list; slide-complete callbacks then decide whether that list reloads.
 * The action bar menu drives syncing, the show-all/unread toggle (persisted in AppSetting and
 * pushed to both fragments) and mark-as-read, while sync services report progress into the action
 * bar busy area. The fragment fields are set at the start of onCreate, and the refresh-folders
 * receiver is registered only from onResume to onPause.
 */
package com.peldevo.xreader.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.peldevo.upgrade.AppUpgrade;
import com.peldevo.xreader.App;
import com.peldevo.xreader.R;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.helper.XGFlurryStatistics;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.service.SyncArticleOfFeedListService;
import com.peldevo.xreader.service.SyncArticleOfFeedService;
import com.peldevo.xreader.service.SyncArticleOfFeedState;
import com.peldevo.xreader.service.SyncArticleOfReadService;
import com.peldevo.xreader.service.SyncFeedListener;
import com.peldevo.xreader.service.SyncFeedsListener;
import com.peldevo.xreader.store.setting.AppSetting;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.MarkFolderAsReadHttpTask;
import com.peldevo.xreader.task.http.XGResult;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.MarkFolderAsReadBundle;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.db.ClearArticleCacheLocalTask;
import com.peldevo.xreader.utils.ToastUtils;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity implements
		SlidingMenu.OnSlideComplatedListener, View.OnClickListener {
	/**
	 * Found by id right after the behind layout is set in onCreate; most methods below use it
	 * without a null check, so they must only run after initializeMainBehind.
	 */
	private FolderListFragment folderListFragment;
	/**
	 * Found right after setContentView in initializeMainFront; setCurrentFolder and
	 * checkIfRefreshArticles check it for null, most other users do not.
	 */
	private ArticleListFragment articleListFragment;

	// 主页面ActionBar的操作项菜单定义
	private final static int MENU_ID_ASYNC = Menu.FIRST;
	/**
	 * Ids are offset from Menu.FIRST so onOptionsItemSelected can tell the three items apart; all
	 * are added with group 0 and order 0.
	 */
	private final static int MENU_ID_SWITCH_SHOWALL_OR_UNREAD = Menu.FIRST + 1;

	private final static int MENU_ID_MARK_AS_READ = Menu.FIRST + 2; // 主页面ActionBar的标记已读
																	// Item

	private boolean isShowAll = false; // 主页面ActionBar的全部或未读文章，默认为未读文章
	/**
	 * Set by changeFolder when a different folder is picked, then read and cleared by
	 * checkIfRefreshArticles once the slide completes, so the list reloads once per real switch.
	 */
	boolean isFolderChanged = false; // 标识当前要显示的文件夹是否发生改变

	/**
	 * At most one loading dialog is tracked; showing a new one dismisses the previous one first.
	 */
	private Dialog mLoadingDialog = null;
	private Menu optionsMenu; // 主菜单Item
	
	/**
	 * Non-null while a single-feed sync started here may still run; cleared by its completion
	 * callback or by cancelSyncWebArticles, and checked by toSyncWebArticles to avoid a second
	 * sync.
	 */
	private SyncArticleOfFeedService syncFeedService; // 单条订阅同步服务
	private SyncArticleOfFeedListService syncFeedListService; // 多条订阅同步服务
	
	private LinearLayout layoutArticleSycing; // ActionBar的显示当前同步状态的布局
	private TextView textViewBusyState; // ActionBar的显示当前同步状态的TextView
	private TextView textViewCustomViewTitle; // ActionBar的显示当前文件夹与或订阅的名称的TextView
	private TextView textViewHome; // ActionBar的向左/向右的TextView

	private Folder currentFolder; // 当前显示的文件夹

	/**
	 * A new receiver is created in every onResume and unregistered in onPause.
	 */
	private MainReceiver receiver;
	
	// 设置当前主界面显示的对象
	public void setCurrentFolder(Folder currentFolder) {
		this.currentFolder = currentFolder;
		
		// The title is updated even before the article list exists, reading the Cloned/parent rule
		// in updateCustomViewTitle.
		updateCustomViewTitle();

		// 如果主界面已显示则刷新
		if (articleListFragment != null) {
			// A sync still running belongs to the previous folder, so it is stopped and the busy
			// area hidden before the list switches.
			cancelSyncWebArticles();
			articleListFragment.switchCurrentFolder(currentFolder);
		}
	}

	public synchronized void showLoadingDialog(String loadingMsg,
			boolean canCancel, DialogInterface.OnCancelListener onCancelListener) {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		// The returned dialog is kept so dismissLoadingDialog can close it later.
		mLoadingDialog = Intents.showCustomProgressDialog(loadingMsg,
				canCancel, onCancelListener, this);
	}

	public synchronized void showLoadingDialog(String loadingMsg,
			DialogInterface.OnCancelListener onCancelListener) {
		showLoadingDialog(loadingMsg, true, onCancelListener);
	}

	public synchronized void dismissLoadingDialog() {
		// Dismissal runs 350 ms later on the calling thread's looper; the field is read when the
		// runnable runs, so whichever dialog is current at that moment is the one closed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog != null) {
					// Any exception from dismiss is swallowed, and in that case the field keeps
					// its value.
					try {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}, 350L);

	}

	private void updateCustomViewTitle() {
		String showTitle = null;
		if (currentFolder != null) {
			// A Cloned folder shows its parent's title; showMarkAsReadDialog applies the same rule
			// to its message.
			if (currentFolder.getFolderType() == FolderType.Cloned) {
				showTitle = currentFolder.getParentTitle();
			} else {
				showTitle = currentFolder.getTitle();
			}
		}
		
		// A null folder or title leaves the previous text in place.
		if (textViewCustomViewTitle != null && showTitle != null) {
			textViewCustomViewTitle.setText(showTitle);
		}
	}
	
	private void updateCustomViewHomeText() {
		String homeText = null;
		// The label names what a tap on it will do: settings while the folder list is showing,
		// going back otherwise; onClick follows the same split.
		if (getSlidingMenu().isMenuShowing()) {
			homeText = getString(R.string.action_bar_main_setting);
		} else {
			homeText = getString(R.string.action_bar_main_back);
		}
		if (textViewHome != null) {
			textViewHome.setText(homeText);
		}
	}

	private void initializeCustomView() {
		// The custom view is set in initializeActionBar just before this call; if it is null all
		// view fields stay null and the busy/title updates silently skip.
		View customView = getSupportActionBar().getCustomView();
		if (customView != null) {
			// 主页面ActionBar的显示同步状态布局
			layoutArticleSycing = (LinearLayout) customView
					.findViewById(R.id.layout_article_syncing);

			// 主页面ActionBar的显示同步状态的TextView
			textViewBusyState = (TextView) customView
					.findViewById(R.id.textview_busy_state);

			// 主页面ActionBar的显示当前订阅/文件夹名称的TextView
			textViewCustomViewTitle = (TextView) customView
					.findViewById(R.id.textview_title);

			// 主页面ActionBar的向左/向右的TextView
			textViewHome = (TextView) customView
					.findViewById(R.id.textview_home);
			// Both the home and search labels share this activity as listener; onClick dispatches
			// by view id.
			textViewHome.setOnClickListener(this);
			
			// 初始化向左/向右的TextView的显示描述
			updateCustomViewHomeText();

			// 主页面ActionBar的搜索订阅的TextView
			TextView textviewSearchRss = (TextView) customView
					.findViewById(R.id.textview_search_rss);
			textviewSearchRss.setOnClickListener(this);
		}
	}

	// 初始化主页面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Front and behind layouts load first so both fragment fields are set before
		// initializeIsShowAll pushes the flag into them and restoreState switches the folder.
		super.onCreate(savedInstanceState);

		// 设置主页面Activity显示的前端图层（列表区域）
		initializeMainFront();
		// 设置主页面Activity显示的后端图层（左边文件夹区域）
		initializeMainBehind();

		initializeSlidingMenu();
		initializeActionBar();
		initializeIsShowAll();
		
		// Runs after initializeActionBar so the title view exists when setCurrentFolder updates
		// it.
		restoreState(savedInstanceState);

		AppUpgrade.autoCheckUpgrade(this);
	}

	// 恢复主页面
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Written by onSaveInstanceState; if currentFolder was null then, nothing is restored
			// and no folder is set.
			Folder folder = (Folder) savedInstanceState
					.getSerializable(XGConstants.SAVE_INSTANCE_CURRENT_FOLDER);
			if (folder != null) {
				setCurrentFolder(folder);
				// A restored folder is reloaded at once; a fresh start instead selects the
				// all-items folder and leaves loading to later refresh checks.
				articleListFragment.refreshArticles();
			}
		} else {
			setCurrentFolder(Folder.getAllItemFolder());
		}
	}

	private void initializeSlidingMenu() {
		SlidingMenu sm = getSlidingMenu();

		// SlidingMenu滑动完成后触发的Listener
		sm.setOnSlideComplatedListener(this);

		sm.setShadowWidthRes(R.dimen.main_slidingmenu_width_shadow);
		sm.setShadowDrawable(R.drawable.main_slidingmenu_shadow);
		sm.setBehindOffsetRes(R.dimen.main_slidingmenu_offset_behind);
		sm.setFadeDegree(0.3f);
		// Full-screen touch mode lets a drag anywhere on the front content open the folder list.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	// 初始化ActionBar
	@SuppressLint("InlinedApi")
	private void initializeActionBar() {

		// 设置SlidingMenu展开的同时是否隐藏ActionBar
		setSlidingActionBarEnabled(false);

		// 设置SplitActionBar的背景色（图片）
		Drawable da = getResources().getDrawable(R.drawable.action_bar_split_bg);
		if (da != null) {
			getSupportActionBar().setSplitBackgroundDrawable(da);
		}

		// 设置ActionBar的CustomView样式
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		// setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces all other display flags, so
		// only the custom view is shown in the bar.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.action_bar_main_customview);
		initializeCustomView();
	}

	// 设置后端图层
	private void initializeMainBehind() {
		// The fragment is declared in this layout, which is why findFragmentById can find it right
		// after.
		setBehindContentView(R.layout.main_fragment_folderlist);
		folderListFragment = (FolderListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_folderlist);
	}

	// 设置前端图层
	private void initializeMainFront() {
		setContentView(R.layout.main_fragment_articlelist);
		articleListFragment = (ArticleListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_articlelist);
	}

	// 创建选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so the refresh methods can retitle items later without rebuilding the menu.
		optionsMenu = menu;
		initializeOptionsMenu();
		return super.onCreateOptionsMenu(menu);
	}

	private void refreshSyncMenuItem() {
		if (optionsMenu != null) {
			// The title switches between folder and article wording by menu state; tapping it
			// always syncs currentFolder either way.
			MenuItem item = optionsMenu.findItem(MENU_ID_ASYNC);
			if (getSlidingMenu().isMenuShowing()) {
				item.setTitle(R.string.menu_title_async_folder);
			} else {
				item.setTitle(R.string.menu_title_async_article);
			}
		}
	}

	// 刷新隐藏/显示已读选项
	private void refreshShowAllOrUnreadMenu() {
		if (optionsMenu != null) {
			// 全部/未读按钮状态切换
			MenuItem menuItemFolderState = optionsMenu
					.findItem(MENU_ID_SWITCH_SHOWALL_OR_UNREAD);
			if (menuItemFolderState != null) {
				// The icon shows the current mode while the title names the mode a tap switches
				// to: with isShowAll true the icon is show-all and the title offers unread.
				if (isShowAll) {
					menuItemFolderState
							.setTitle(getString(R.string.menu_title_show_unread_article));
					menuItemFolderState
							.setIcon(R.drawable.menu_icon_main_show_all);
				} else {
					menuItemFolderState
							.setTitle(getString(R.string.menu_title_show_all_article));
					menuItemFolderState
							.setIcon(R.drawable.menu_icon_main_show_unread);
				}
			}
		}
	}

	private void initializeOptionsMenu() {
		if (optionsMenu != null) {
			// Cleared first so building the menu again does not add duplicate items.
			optionsMenu.clear();

			optionsMenu
					.add(0, MENU_ID_ASYNC, 0,
							getString(R.string.menu_title_async_folder))
					.setIcon(R.drawable.menu_icon_main_refresh)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Same icon/title rule as refreshShowAllOrUnreadMenu, applied when the items are first
			// added.
			if (isShowAll) {
								optionsMenu
										.add(0,
												MENU_ID_SWITCH_SHOWALL_OR_UNREAD,
												0,
												getString(R.string.menu_title_show_unread_article))
										.setIcon(R.drawable.menu_icon_main_show_all)
										.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
								optionsMenu
										.add(0,
												MENU_ID_SWITCH_SHOWALL_OR_UNREAD,
												0,
												getString(R.string.menu_title_show_all_article))
										.setIcon(R.drawable.menu_icon_main_show_unread)
										.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			optionsMenu
					.add(0, MENU_ID_MARK_AS_READ, 0,
							getString(R.string.menu_title_mark_all_as_read))
					.setIcon(R.drawable.menu_icon_main_mark_as_read)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	// 菜单被点击
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_ASYNC:
			toSyncWebArticles(currentFolder);
			break;
		case MENU_ID_SWITCH_SHOWALL_OR_UNREAD:
			switchShowingState();
			break;
		case MENU_ID_MARK_AS_READ:
			showMarkAsReadDialog(currentFolder);
			break;
		default:
			break;
		}
		// The superclass is called for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	// 更新ShowAll或ShowUnread状态
	private void switchShowingState() {
		// The flag is flipped and persisted first so the menu, toast and both fragments all read
		// the new value.
		switchIsShowAll();
		refreshShowAllOrUnreadMenu();
		showAllOrUnreadTip();
		folderListFragment.refreshForShowStateChanged();

		boolean isShowFolder = getSlidingMenu().isMenuShowing();
		// The article list is told whether the folder list is currently open, as it switches mode.
		articleListFragment.switchBetweenAllAndUnread(isShowFolder);
	}

	// 从配置文件中获取显示状态
	private void initializeIsShowAll() {
		// Initial mode comes from settings; runs after both fragment fields are set since
		// setIsShowAll pushes into both.
		setIsShowAll(AppSetting.getIsShowAllFolderOrArticle());

		// 将SQL缓存中的订阅刷新显示
		folderListFragment.initialzieLocalFolders();
	}

	private void switchIsShowAll() {
		setIsShowAll(!isShowAll);
		// Persisted so the next onCreate starts in the same mode.
		AppSetting.setIsShowAllFolderOrArticle(isShowAll);
	}

	private void setIsShowAll(boolean value) {
		isShowAll = value;
		folderListFragment.setIsShowAllFolder(isShowAll);
		articleListFragment.setIsShowAllArticle(isShowAll);
	}

	private void showAllOrUnreadTip() {
		// Favourites get no toast; otherwise the toast names the new mode, for example show-all
		// when isShowAll just became true.
		if (currentFolder != null && currentFolder.getFolderType() == FolderType.Fav) {
			return;
		}

		String tip = "";
		if (isShowAll) {
			tip = getString(R.string.menu_title_show_all_article);
		} else {
			tip = getString(R.string.menu_title_show_unread_article);
		}
		ToastUtils.toastShow(tip);
	}

	public void showMarkAsReadDialog(final Folder toMarkFolder) {
		// Null and favourite folders are ignored, the same filter toSyncWebArticles uses.
		if (toMarkFolder == null || toMarkFolder.getFolderType() == FolderType.Fav) {
			return;
		}

		String msg = "是否将 "
				+ (toMarkFolder.getFolderType() == FolderType.Cloned ? toMarkFolder
						.getParentTitle() : toMarkFolder.getTitle())
				+ " 全部标记为已读?";

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setMessage(msg);
		// Not cancelable, so only the buttons close it; the negative button does nothing else.
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "是",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						markFolderAsRead(toMarkFolder);
					}
				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		dialog.show();
	}

	private void markFolderAsRead(final Folder toMarkFolder) {
		if (toMarkFolder != null) {
			MarkFolderAsReadBundle bundle = new MarkFolderAsReadBundle();
			bundle.setToMarkId(toMarkFolder.getID());
			// Every type except Feed is marked as a folder by its ID; a Feed is marked on its own.
			bundle.setMarkFolder(toMarkFolder.getFolderType() != FolderType.Feed);

			MarkFolderAsReadHttpTask markFolderAsReadHttpTask = new MarkFolderAsReadHttpTask(
					bundle);
			markFolderAsReadHttpTask
					.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<Boolean>>() {

						@Override
						public void PreTaskExecute() {
							// do nothing
						}

						@Override
						public void PostTaskExecute(XGResult<Boolean> result) {
							String showTip = null;
							// Success needs both a Success state and a true result; Success with
							// false falls to the generic failure tip.
							if (result.getState() == XGResultState.Success
									&& result.getResult()) {
								showTip = "标记成功";
								// Local folder and article lists are reloaded only after a
								// successful mark.
								folderListFragment.refreshLocalFolders();
								articleListFragment.refreshLocalArticles(false);
							} else if (result.getState() == XGResultState.NoNetwork) {
								showTip = "标记失败,请检查网络设置或稍后再试";
							} else {
								showTip = "标记失败,请稍后再试";
							}

							ToastUtils.toastShow(showTip);
						}
					});

			markFolderAsReadHttpTask.execute();
		}
	}

	// SlidingMenu滑动完成后触发的Listener
	@Override
	public void onSlideComplated(int state) {
		// 当触动打开SlidingMenu时，刷新同步按钮显示
		checkIfRefreshArticles();
		// The slide state argument is not used; the helpers query isMenuShowing themselves.
		refreshSyncMenuItem();
		updateCustomViewHomeText();
	}

	/**
	 * Example: changeFolder picks another folder, sets the flag and toggles; when the slide ends
	 * the list reloads and the flag clears. For the same folder the flag is false, so the list
	 * reloads only if the menu is closed and it has no articles.
	 */
	private void checkIfRefreshArticles() {
		// 当前文件夹状态没有发生改变，则不刷新
		if (currentFolder == null) {
			isFolderChanged = false;
			return;
		}

		if (articleListFragment == null) {
			isFolderChanged = false;
			return;
		}

		if (isFolderChanged) {
			isFolderChanged = false;
			articleListFragment.refreshArticles();
		} else {
			if (!getSlidingMenu().isMenuShowing()) {
				if (!articleListFragment.hasArticles()) {
					articleListFragment.refreshArticles();
				}
			}
		}
	}

	// 取消与停止同步订阅逻辑
	public void cancelSyncWebArticles() {
		// Each service is cancelled and then dropped, so toSyncWebArticles' busy check no longer
		// sees it.
		if (syncFeedService != null) {
			syncFeedService.cancel();
			syncFeedService = null;
		}
		
		if (syncFeedListService != null) {
			syncFeedListService.cancel();
			syncFeedListService = null;
		}
		
		hideBusyState();
	}

	// 开始同步
	public void toSyncWebArticles(Folder toSyncFolder) {
		// Null and favourite folders are never synced.
		if (toSyncFolder == null || toSyncFolder.getFolderType() == FolderType.Fav) {
			return;
		}

		// 如果正在更新，则不在更新
        if ((syncFeedService != null && syncFeedService.isSyncing()) || (syncFeedListService != null && syncFeedListService.isSyncing())) {
            // Only one sync of either kind runs at a time; a second request while one is syncing
            // is dropped.
            return;
        }
		
		// 同时开始与文件夹状态无关的同步
		SyncArticleOfReadService.getInstance().sync(SyncReadType.SyncArticles);
		
		// A Feed syncs alone; any other type syncs the child feeds listed for it in
		// AllFoldersCache.
		if (toSyncFolder.getFolderType() == FolderType.Feed) {
			toSyncFeedArticles();
		} else {
			toSyncFolderArticles();
		}
		return;
	}
	
	// 同步当前订阅文章
	private void toSyncFeedArticles() {
		// The service is built from currentFolder; the argument of toSyncWebArticles only chose
		// this path.
		syncFeedService = new SyncArticleOfFeedService();
		syncFeedService.initialize(currentFolder);
		syncFeedService.setSyncArticleListener(new SyncFeedListener() {
			@Override
			public void onStarted() {
			}

			@Override
			public void onComplated(XGResultState result, int toSyncCount,
					int hasSyncCount) {
				String complatedTip = null;
				if (result == XGResultState.Success) {
					// A count of 0 reports up to date; for example 5 reports five items synced.
					// Canceled leaves complatedTip null, so no toast is shown.
					if (hasSyncCount == 0) {
						complatedTip = "已是最新状态";
					} else {
						complatedTip = "同步到 " + hasSyncCount + " 条";
					}
				} else if (result == XGResultState.Exception) {
					complatedTip = "同步异常，已取消同步";
				} else if (result == XGResultState.NoNetwork) {
					complatedTip = "网络异常，已取消同步";
				} else if (result == XGResultState.Canceled) {
					// do-nothing
				}

				if (complatedTip != null) {
					ToastUtils.toastShow(complatedTip);
				}

				// 标志服务对象已经同步
				syncFeedService = null;

				// The service field is cleared first so a new sync may start, then the busy area
				// is hidden and the list reloaded from local data.
				hideBusyState();

				// 同步后，重新显示
				articleListFragment.refreshLocalArticles(false);
			}

			@Override
			public void onProcessChanged(SyncArticleOfFeedState state,
					int currentSyncCount, int totalRemoteCount) {
				String stateTip = null;
				// The three syncing states share a count text such as 40/120; unlisted states
				// leave the busy text unchanged.
				switch (state) {
				case LoadingReadState:
					stateTip = "加载频道信息";
					break;
				case LoadingNewNum:
					stateTip = "获取最新条目信息";
					break;
				case LoadingUnreadArticleIds:
					stateTip = "同步缓存状态";
					break;
				case SyncingNewFromSinceId:
				case SyncingNewFromMaxId:
				case SyncingOldFromMaxId:
					stateTip = "同步文章(" + currentSyncCount + "/"
							+ totalRemoteCount + ")";
					break;
				case FinishingCurrentFeed:
					stateTip = "保存文章";
					break;
				default:
					break;
				}

				if (stateTip != null) {
					updateBusyState(stateTip);
				}
			}
		});

		// The listener is attached before Start so every callback has a receiver.
		syncFeedService.Start();
	}
	
	// 同步当前订阅文件夹文章
	private void toSyncFolderArticles() {
		// Child feeds are looked up in the cache by the current folder's ID.
		ArrayList<Folder> targetFolders = AllFoldersCache.getChildFeeds(currentFolder.getID());
		
		syncFeedListService = new SyncArticleOfFeedListService();
		syncFeedListService.setSyncArticleListener(new SyncFeedsListener() {
			@Override
			public void onStarted() {
			}
			
			@Override
			public void onComplated(XGResultState result) {
				String complateTip = null;
				if (result == XGResultState.Success) {
					complateTip = "同步成功";
				} else if (result == XGResultState.Exception) {
					complateTip = "同步异常，已取消同步";
				} else if (result == XGResultState.NoNetwork) {
					complateTip = "网络异常，已取消同步";
				} else if (result == XGResultState.Canceled) {
					// do-nothing
				}
				
				if (complateTip != null) {
					ToastUtils.toastShow(complateTip);
				}
				
				syncFeedListService = null;
				hideBusyState();
				articleListFragment.refreshLocalArticles(false);
			}

			@Override
			public void onProcessChanged(Folder currentFeed, SyncArticleOfFeedState state, int currentSyncCount,
					int totalRemoteCount) {
				String stateTip = null;
				// The three loading states collapse into one text here, and states not listed,
				// including SyncingOldFromMaxId and FinishingCurrentFeed, leave the busy text as
				// it was.
				switch (state) {
				case LoadingReadState:
				case LoadingNewNum:
				case LoadingUnreadArticleIds:
					stateTip = "同步缓存状态";
					break;
				case SyncingNewFromSinceId:
				case SyncingNewFromMaxId:
					stateTip = "同步文章:" + currentSyncCount + "/"
							+ totalRemoteCount;
					break;
				default:
					break;
				}

				if (stateTip != null) {
					// 订阅标题过长时截断显示
					String shortTitle;
					// Titles over 6 characters keep their first 6 plus two dots; for example a
					// 10-character title shows 6 characters and two dots, appended in parentheses.
					if (currentFeed.getTitle().length() > 6)
						shortTitle = currentFeed.getTitle().substring(0, 6) + "..";
					else 
						shortTitle = currentFeed.getTitle();
					stateTip += "(" + shortTitle + ")";
					updateBusyState(stateTip);
				}
			}
		});
		
		// The listener is set before initialize and Start, matching the single-feed path.
		syncFeedListService.initialize(targetFolders);
		syncFeedListService.Start();
	}

	public void updateBusyState(String stateTip) {
		// Only the text view is null-checked; the layout is found alongside it in
		// initializeCustomView.
		if (textViewBusyState != null) {
			layoutArticleSycing.setVisibility(View.VISIBLE);
			textViewBusyState.setText(stateTip);
		}
	}

	public void hideBusyState() {
		if (textViewBusyState != null) {
			layoutArticleSycing.setVisibility(View.GONE);
			textViewBusyState.setText(null); // reset after complated.
		}
	}

	// 清理缓存
	public void clearCache(Folder folder) {
		if (folder == null) {
			return;
		}

		// Same Feed versus folder split as markFolderAsRead.
		boolean isClearOrMarkFolder = (folder.getFolderType() != FolderType.Feed);
		String toClearOrMarkId = folder.getID();

		ClearArticleCacheLocalTask localTask = new ClearArticleCacheLocalTask(
				isClearOrMarkFolder, toClearOrMarkId);
		localTask
				.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {
					@Override
					public void PreLocalTaskExecute() {
						// A non-cancelable loading dialog covers the local task; it closes after
						// the result toast, with the 350 ms delay of dismissLoadingDialog.
						showLoadingDialog("清理缓存中..", false, null);
					}

					@Override
					public void PostLocalTaskExecute(Boolean result) {
						ToastUtils.toastShow(result ? "缓存清理成功"
								: "缓存清理失败,请稍后再试");
						dismissLoadingDialog();
						folderListFragment.refreshLocalFolders();
					}
				});
		localTask.execute();
	}

	// 窗口获得焦点时，按设置重置SlidingMenu
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// When the setting asks for it, each focus gain opens the folder list without animation.
		if (hasFocus && AppSetting.getIsNeedResetSlidingMenu()) {
			showMenu(false);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// Back finishes the activity, even while the folder list is showing.
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		XGFlurryStatistics.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XGFlurryStatistics.onEndSession(this);

		// Whenever the app reports itself not activated at stop, a read-state sync of the
		// Deactivated type is started.
		if (!App.getInstance().isAppActivated()) {
			SyncArticleOfReadService.getInstance().sync(
					SyncReadType.Deactivated);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void changeFolder(Folder newFolder) {
		// The flag is set before setCurrentFolder; the toggle is posted 100 ms later and its slide
		// completion runs checkIfRefreshArticles, which reads the flag.
		boolean isSelectOtherFolder = !isEqualWithCurrentFolder(newFolder);
		isFolderChanged = isSelectOtherFolder;

		setCurrentFolder(newFolder);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toggle();
			}
		}, 100);
	}

	private boolean isEqualWithCurrentFolder(Folder newFolder) {
		// Same reference, or both non-null with equal title and equal ID; a folder with the same
		// ID but another title counts as a change.
		return newFolder == currentFolder
				|| (newFolder != null
						&& currentFolder != null
						&& newFolder.getTitle().equals(currentFolder.getTitle())
						&& newFolder.getID().equals(currentFolder.getID()));
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Returning from an article refreshes read marks; from settings, logout goes to login and
		// closes this screen, and other result codes are ignored.
		if (requestCode == XGConstants.REQUEST_CODE_MAIN_TO_ARTICLE) {
			articleListFragment.refreshArticlesReadState();
		} else if (requestCode == XGConstants.REQUEST_CODE_MAIN_TO_SETTING) {
			if (resultCode == XGConstants.RESULT_CODE_MAIN_TO_SETTING_LOGOUT) {
				Intents.startLoginActivity(this);
				finish();
			} else if (resultCode == XGConstants.RESULT_CODE_MAIN_TO_SETTING_CHANGE_DES) {
				articleListFragment.notifyArticlesChanged();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pairs with restoreState, which reads this key back in onCreate.
		outState.putSerializable(XGConstants.SAVE_INSTANCE_CURRENT_FOLDER, currentFolder);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_home:
				// With the folder list showing the label opens settings, otherwise it opens the
				// folder list.
				if (getSlidingMenu().isMenuShowing()) {
					Intents.startSettingActivity(this);
				}
				else {
					showMenu();
				}
			break;
		case R.id.textview_search_rss:
			Intents.startSearchRssActivity(this);
			break;
		}
	}
	
	// 广播接收 刷新文件夹
	class MainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh-folders action is acted on.
			if (XGConstants.BROADCAST_REFRESH_FOLDERS.equals(intent.getAction())) {
				folderListFragment.refreshLocalFolders();
			}
		}
	}
	
	@Override
	protected void onPause() {
		// 在onResume注册
		cancelSyncWebArticles();
		this.unregisterReceiver(receiver);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Folders are reloaded from local data on every resume, before a new receiver is
		// registered.
		folderListFragment.refreshLocalFolders();
		
		// 注册刷新文件夹的广播接收器
		receiver = new MainReceiver();
		IntentFilter refreshFoldersFilter = new IntentFilter(XGConstants.BROADCAST_REFRESH_FOLDERS);
		registerReceiver(receiver, refreshFoldersFilter);
		
		super.onResume();
	}
	
}
