/*
 * Shows the article list for the current folder: favorites are paged from the server and every
 * other folder type from the local article cache, both into one adapter. loadArticles starts a
 * refresh of the first page or a load of the next page and tags it with a generation number.
 * onArticlesLoaded drops a result whose generation is stale, then replaces or appends the items.
 * Scrolling to the end calls loadMoreArticles, which only goes ahead while nothing loads and the
 * last page was full.
 */
package com.peldevo.xreader.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.peldevo.xreader.App;
import com.peldevo.xreader.XGConstants;
import com.peldevo.xreader.adapter.ArticleListAdapter;
import com.peldevo.xreader.cache.AllFoldersCache;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.ArticleLoadState;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.model.SyncReadType;
import com.peldevo.xreader.service.SyncArticleOfReadService;
import com.peldevo.xreader.store.setting.ArticleListSetting;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.GetArticleListHttpTask;
import com.peldevo.xreader.task.http.XGResult;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.GetArticleListBundle;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.bundle.GetLocalArticleListBundle;
import com.peldevo.xreader.task.local.db.GetArticleListLocalTask;
import com.peldevo.xreader.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 文章列表：收藏从服务器加载，其余从本地缓存加载；滚动到底部时加载下一页。
 */
public class ArticleListFragment extends ListFragment implements AbsListView.OnScrollListener {
	/**
	 * Created once and kept when the view is recreated, so a new list view shows the articles
	 * already loaded.
	 */
	private ArticleListAdapter mAdapter;
	private Folder currentFolder; // 当前显示的文件夹
	private boolean isShowAllArticle = false; // 显示全部或只显示未读

	/**
	 * loadMoreArticles only starts from NoneLoad, so two page loads never overlap.
	 */
	private ArticleLoadState loadState = ArticleLoadState.NoneLoad;
	private boolean hasMoreArticles = true; // 上一页不足加载数量时不再加载更多
	/**
	 * Raised by every refresh or emptying, so the result of a load that was overtaken is dropped.
	 */
	private int loadGeneration = 0;
	private boolean isLoadingShown = false; // 显示加载状态的刷新结束后回到列表顶部

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mAdapter == null) {
			mAdapter = new ArticleListAdapter(new ArrayList<Article>());
		}
		setListAdapter(mAdapter);
		setEmptyText("暂无文章");
		getListView().setOnScrollListener(this);
	}

	public void switchCurrentFolder(Folder folder) {
		this.currentFolder = folder;
	}

	public void setIsShowAllArticle(boolean value) {
		this.isShowAllArticle = value;
	}

	public boolean hasArticles() {
		return mAdapter != null && mAdapter.getCount() > 0;
	}

	// 重新加载第一页
	public void refreshArticles() {
		loadArticles(true, true);
	}

	public void refreshLocalArticles(boolean isShowLoading) {
		loadArticles(true, isShowLoading);
	}

	/**
	 * While the folder menu shows, the list is only emptied; MainActivity reloads it when the menu
	 * closes.
	 */
	public void switchBetweenAllAndUnread(boolean isShowFolder) {
		if (isShowFolder) {
			// Raising the generation makes the result of any running load be ignored, so it cannot
			// refill the list that is being emptied.
			loadGeneration++;
			loadState = ArticleLoadState.NoneLoad;
			if (mAdapter != null) {
				mAdapter.removeAllItems();
			}
			showList(true);
		} else {
			refreshArticles();
		}
	}

	// 文章页返回后，按列表中文章的已读状态重绘
	public void refreshArticlesReadState() {
		notifyArticlesChanged();
	}

	public void notifyArticlesChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void loadMoreArticles() {
		// Paging needs a last item id to continue from, so an empty list can only be filled by a
		// refresh.
		if (hasMoreArticles && loadState == ArticleLoadState.NoneLoad && mAdapter != null
				&& mAdapter.getLastItemID() != null) {
			loadArticles(false, false);
		}
	}

	/**
	 * A refresh overtakes any running load; loading more starts only while nothing loads.
	 */
	private void loadArticles(final boolean isRefresh, boolean isShowLoading) {
		if (currentFolder == null || mAdapter == null) {
			return;
		}

		// E.g. a refresh taking generation 5 while a page load tagged 4 runs makes the later
		// callback for 4 return without touching the list.
		final int generation = ++loadGeneration;
		loadState = isRefresh ? ArticleLoadState.Refreshing : ArticleLoadState.LoadingMore;
		isLoadingShown = isShowLoading;
		if (isShowLoading) {
			showList(false);
		}

		final int loadCount = ArticleListSetting.getArticleLoadCount();
		// Loading more continues from the last shown article's id; a refresh passes null to start
		// from the newest.
		String maxId = isRefresh ? null : mAdapter.getLastItemID();

		if (currentFolder.getFolderType() == FolderType.Fav) {
			loadFavArticles(generation, isRefresh, loadCount, maxId);
		} else {
			loadLocalArticles(generation, isRefresh, loadCount, maxId);
		}
	}

	private void loadLocalArticles(final int generation, final boolean isRefresh, final int loadCount, String maxId) {
		ArrayList<String> feedIds = null; // 全部条目：所有缓存的文章
		// A feed uses just its own id; other types go through AllFoldersCache, which maps a folder
		// id to its feeds' ids and a feed id to itself.
		if (currentFolder.getFolderType() == FolderType.Feed) {
			feedIds = new ArrayList<String>();
			feedIds.add(currentFolder.getID());
		} else if (currentFolder.getFolderType() != FolderType.AllItem) {
			feedIds = AllFoldersCache.getChildFeedIds(currentFolder.getID());
			// An empty id list would select every cached article.
			if (feedIds.isEmpty()) {
				// Finishing at once with an empty page, under the current generation, ends the
				// load state and shows the empty list.
				onArticlesLoaded(generation, isRefresh, loadCount, new ArrayList<Article>());
				return;
			}
		}

		// 读取缓存前先保存内存中的已读标记
		SyncArticleOfReadService.getInstance().sync(SyncReadType.RefreshLocalArticle);

		GetArticleListLocalTask localTask = new GetArticleListLocalTask(new GetLocalArticleListBundle(feedIds,
				loadCount, maxId, !isShowAllArticle));
		localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<ArrayList<Article>>() {
			@Override
			public void PreLocalTaskExecute() {
			}

			@Override
			public void PostLocalTaskExecute(ArrayList<Article> result) {
				// The generation is checked inside onArticlesLoaded, so a stale local result is
				// dropped there.
				onArticlesLoaded(generation, isRefresh, loadCount, result);
			}
		});
		localTask.execute();
	}

	private void loadFavArticles(final int generation, final boolean isRefresh, final int loadCount, String maxId) {
		GetArticleListBundle bundle = new GetArticleListBundle();
		bundle.folderID = Folder.FAV_FOLDER_ID;
		bundle.isGetArticleByFolder = true;
		bundle.count = Integer.toString(loadCount);
		bundle.maxID = maxId;
		bundle.isShowContent = true;

		GetArticleListHttpTask task = new GetArticleListHttpTask(bundle);
		task.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Article>>>() {
			@Override
			public void PreTaskExecute() {
			}

			@Override
			public void PostTaskExecute(XGResult<ArrayList<Article>> result) {
				// Checked before the toast, so an overtaken request shows no error message.
				if (generation != loadGeneration) {
					return;
				}
				if (result.getState() == XGResultState.NoNetwork) {
					ToastUtils.toastShow("加载失败,请检查网络设置");
				} else if (result.getState() != XGResultState.Success) {
					ToastUtils.toastShow("加载失败,请稍后再试");
				}
				// Every state other than Success passes null, which onArticlesLoaded treats as a
				// failed load.
				onArticlesLoaded(generation, isRefresh, loadCount,
						result.getState() == XGResultState.Success ? result.getResult() : null);
			}
		});
		task.execute();
	}

	/**
	 * A null result is a failed load: a refresh then shows an empty list, and loading more stops
	 * until the next refresh.
	 */
	private void onArticlesLoaded(int generation, boolean isRefresh, int loadCount, ArrayList<Article> articles) {
		if (generation != loadGeneration) {
			return;
		}
		loadState = ArticleLoadState.NoneLoad;
		// A short page is the last one; e.g. with loadCount 20, a page of 12 sets this false and
		// scrolling no longer loads. A failed load sets it false as well.
		hasMoreArticles = articles != null && articles.size() >= loadCount;

		if (isRefresh) {
			// A failed refresh still empties the list instead of keeping the earlier articles.
			mAdapter.setArticleList(articles != null ? articles : new ArrayList<Article>());
			mAdapter.notifyDataSetChanged();
			// getView is null once the fragment's view is gone, and setSelection would then throw,
			// so the scroll is skipped.
			if (isLoadingShown && getView() != null) {
				setSelection(0);
			}
		} else {
			mAdapter.addMoreItems(articles);
		}
		showList(true);
	}

	private void showList(boolean shown) {
		// Loads can finish after the view is destroyed, and setListShown needs the view, so the
		// call is skipped then.
		if (getView() != null) {
			setListShown(shown);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Ignores a click on a position the adapter no longer holds, such as after the list was
		// emptied.
		if (currentFolder == null || position >= mAdapter.getCount()) {
			return;
		}
		// 文章页通过App取得列表，并按下标翻页
		App.getInstance().put(XGConstants.APP_INSTANCE_CURRENT_ARTICLES, mAdapter.getArticleList());
		// A Cloned entry is labelled with its parent's title and every other type with its own
		// title.
		String folderTitle = currentFolder.getFolderType() == FolderType.Cloned ? currentFolder.getParentTitle()
				: currentFolder.getTitle();
		Intents.startArticleActivity(getActivity(), folderTitle, position);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	// 滚动到底部时加载下一页
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is visible; e.g. rows 10 to 19 visible out of 20 gives 10 + 10 >=
		// 20. It fires on every scroll event, so the checks in loadMoreArticles stop repeat loads.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMoreArticles();
		}
	}
}
