/*
 * Syncs the articles of a queue of feeds one feed at a time, through a chain of asynchronous local
 * and HTTP tasks in which each callback starts the next step. For each feed it first loads the
 * local read states. With no local articles, it downloads pages of the newest articles backwards
 * and replaces the feed's local articles. Otherwise it asks the server how many articles are newer
 * than the newest local one, reconciles read states with the server's unread ids, then pages
 * forward from the newest local id and saves, trimming the oldest beyond the store cap. After each
 * feed the unread count is recomputed and written, then the next feed starts or the run ends.
 * Per-feed progress lives in fields reset by goNextFeed, and every callback checks isSyncing first
 * so that cancel stops the chain.
 */
package com.peldevo.xreader.service;

import com.peldevo.xreader.App;
import com.peldevo.xreader.helper.BroadcastHelper;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.SyncFeedType;
import com.peldevo.xreader.store.setting.SyncAndCacheSetting;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.GetArticleListHttpTask;
import com.peldevo.xreader.task.http.GetNewArticleCountHttpTask;
import com.peldevo.xreader.task.http.GetUnreadArticleIdsHttpTask;
import com.peldevo.xreader.task.http.XGResult;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.GetArticleListBundle;
import com.peldevo.xreader.task.http.bundle.GetNewArticleCountBundle;
import com.peldevo.xreader.task.http.bundle.GetUnreadArticleIdsBundle;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.db.DeleteAllAndSaveNewArticlesLocalTask;
import com.peldevo.xreader.task.local.db.DeleteDirtyAndSaveNewArticlesLocalTask;
import com.peldevo.xreader.task.local.db.GetAllReadStateOfFeedLocalTask;
import com.peldevo.xreader.task.local.db.MarkArticlesReadStateLocalTask;
import com.peldevo.xreader.task.local.db.SaveArticleListLocalTask;
import com.peldevo.xreader.task.local.file.UpdateFeedUnreadNumLocalTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class SyncArticleOfFeedListService {

	/**
	 * Filled by initialize and consumed one feed at a time by goNextFeed through poll.
	 */
	private Queue<Folder> toSyncFeeds;
	private Folder currentFeed;
	/**
	 * Chosen per feed as NoneLoad, LoadNew or Refresh; checkToUpdateUnreadNum picks its counting
	 * rule from it.
	 */
	private SyncFeedType syncFeedType;

	/**
	 * Checked at the start of every async callback; once finishNotify or cancel clears it, late
	 * callbacks return without starting another step.
	 */
	private boolean isSyncing = false;

	/**
	 * Articles fetched for the current feed: older pages are appended at the end and newer pages
	 * inserted at the front, so the list runs newest first.
	 */
	private ArrayList<Article> currentNewArticleList;
	/**
	 * Target count for the current feed: Refresh sets it to singleFeedToSyncCount and LoadNew to
	 * the server's new count; it drives page size and progress reports.
	 */
	private int toSyncNewCount = 0;

	private static final int LOAD_STEP = 20;

	private SyncFeedsListener onSyncFeedsListener;

	private GetArticleListHttpTask getArticleListHttpTask;

	private FeedInfo currentFeedInfo;
	/**
	 * Loaded at the start of each feed, changed in place by refreshAllReadStateCache, and read
	 * again by the unread recount.
	 */
	private ArrayList<ArticleReadState> allLocalArticleReadStatesOfCurrentFeed;

	/**
	 * Read and written only under the class-wide lock in getSyncState and setSyncState.
	 */
	private SyncArticleOfFeedState syncState;

	/**
	 * The most articles a refresh downloads, and the new count above which an incremental sync
	 * gives way to a refresh.
	 */
	private int singleFeedToSyncCount;
	/**
	 * Store cap per feed: used to trim local articles and to limit how many articles the unread
	 * recount looks at.
	 */
	private int singleFeedToStoreCount;

	public SyncArticleOfFeedListService() {
		setIsSyncing(false);

		singleFeedToSyncCount = SyncAndCacheSetting.getArticleSyncCountByFolder();
		singleFeedToStoreCount = SyncAndCacheSetting.getArticleSyncCountByFeed();
	}

	public void setSyncArticleListener(SyncFeedsListener onSyncFeedsListener) {
		this.onSyncFeedsListener = onSyncFeedsListener;
	}

	/**
	 * Replaces any earlier queue; a null or empty list leaves an empty queue, which makes Start
	 * report ParamError.
	 */
	public void initialize(ArrayList<Folder> targetFeeds) {
		toSyncFeeds = new LinkedList<Folder>();

		if ((targetFeeds != null) && (!targetFeeds.isEmpty())) {

			for (Folder feed : targetFeeds) {
				toSyncFeeds.add(feed.getCloned());
			}
		}
	}

	/**
	 * Ignored while a run is in progress; the flag is set before the first step so that its
	 * callbacks pass their isSyncing checks.
	 */
	public void Start() {
		if (isSyncing()) {
			return;
		}

		if ((toSyncFeeds == null) || (toSyncFeeds.isEmpty())) {
			onComplatedNotify(XGResultState.ParamError);
			return;
		}

		onStartedNotify();
		setIsSyncing(true);
		goNextFeed();
	}

	/**
	 * Resets every per-feed field before each feed so that the previous feed's articles and read
	 * states never reach this feed's unread recount; an empty queue ends the run with Success.
	 */
	private void goNextFeed() {
		currentFeed = toSyncFeeds.poll();
		syncFeedType = SyncFeedType.NoneLoad;
		currentNewArticleList = null;
		allLocalArticleReadStatesOfCurrentFeed = null;
		toSyncNewCount = 0;

		if (currentFeed == null) {
			finishNotify(XGResultState.Success);
		} else {
			getAllArticlesReadStateOfCurrentFeed();
		}
	}

	/**
	 * The unread count is written for every feed that ends here, including failed ones; a
	 * non-Success state stops the whole run instead of skipping to the next feed.
	 */
	private void checkGoNextFeed(XGResultState state) {
		checkToUpdateUnreadNum();
		if (state == XGResultState.Success) {
			goNextFeed();
		} else {
			finishNotify(state);
		}
	}

	/**
	 * Sets the state to Stoped, which also sends a progress report, then clears the flag and
	 * broadcasts a folder refresh before the listener hears the result.
	 */
	private void finishNotify(XGResultState state) {
		setSyncState(SyncArticleOfFeedState.Stoped);
		setIsSyncing(false);

		BroadcastHelper.refreshFoldersBroadcast(App.getInstance());

		onComplatedNotify(state);
	}

	/**
	 * 检查并更新未读数量是必须的。因为更新并没有直接向feed的未读数量中加上新文章数量，而是把feed的未读数量给修改了。
	 */
	private void checkToUpdateUnreadNum() {
		// Counts unread articles only among the first singleFeedToStoreCount articles, new ones
		// first. Example: cap 50, 10 new articles with 3 unread, and 60 local states give 3 plus
		// the unread among the first 40 local states.
		int newUnreadNum = 0;
		int calculatedArticleNum = 0;
		boolean isNeedUpdateUnreadNum = false;
		
		// A refresh has replaced all local articles, so only the downloaded list counts; if
		// nothing was downloaded, no update is written.
		if (syncFeedType == SyncFeedType.Refresh) {
			if (hasSyncedNewArticles()) {
				for (int i = 0; (i < currentNewArticleList.size()) && (calculatedArticleNum < singleFeedToStoreCount); calculatedArticleNum++, i++) {
					if (!currentNewArticleList.get(i).isRead()) {
						newUnreadNum++;
					}
				}
				isNeedUpdateUnreadNum = true;
			}
		} else if (syncFeedType == SyncFeedType.LoadNew || (syncFeedType == SyncFeedType.NoneLoad && hasLocalArticleOfCurrentFeed())) {
			// NoneLoad still recounts: the read states may have changed on the server.
			if (hasSyncedNewArticles()) {
				for (int i = 0; (i < currentNewArticleList.size()) && (calculatedArticleNum < singleFeedToStoreCount); calculatedArticleNum++, i++) {
					if (!currentNewArticleList.get(i).isRead()) {
						newUnreadNum++;
					}
				}
			}

			// Local states come after the new articles because they are older;
			// refreshAllReadStateCache has already applied the server's read changes to them.
			if (hasLocalArticleOfCurrentFeed()) {
				for (ArticleReadState readState : allLocalArticleReadStatesOfCurrentFeed) {
					if (calculatedArticleNum < singleFeedToStoreCount) {
						if (!readState.isRead()) {
							newUnreadNum++;
						}
						calculatedArticleNum++;
					} else {
						break;
					}
				}
			}
			isNeedUpdateUnreadNum = true;
		}
		
		// Nothing is written when there was nothing to count, for example a Refresh with no
		// downloads.
		if (isNeedUpdateUnreadNum) {
			// Writes the recount as an absolute value, without a listener, so the run does not
			// wait for it.
			UpdateFeedUnreadNumLocalTask localTask = new UpdateFeedUnreadNumLocalTask(currentFeed.getID(), newUnreadNum);
			localTask.execute();
		}
	}

	/**
	 * First step for each feed; its result decides between a full refresh and an incremental sync.
	 */
	private void getAllArticlesReadStateOfCurrentFeed() {
		setSyncState(SyncArticleOfFeedState.LoadingReadState);
		GetAllReadStateOfFeedLocalTask getAllReadStateOfFeedLocalTask = new GetAllReadStateOfFeedLocalTask(currentFeed.getID());
		getAllReadStateOfFeedLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<ArrayList<ArticleReadState>>() {
			@Override
			public void PreLocalTaskExecute() {

			}

			@Override
			public void PostLocalTaskExecute(ArrayList<ArticleReadState> result) {
				if (isSyncing()) {
					allLocalArticleReadStatesOfCurrentFeed = result;
					currentFeedInfo = getFeedInfo(result);

					// No feed info means there are no local articles, so there is no range to sync
					// from and the feed is refreshed.
					if (currentFeedInfo == null) {
						refreshNewArticles();
					} else {
						checkArticleUpdateNum();
					}
				}
			}
		});
		getAllReadStateOfFeedLocalTask.execute();
	}

	/**
	 * Builds the local range for the feed: count is the list size, maxId is the first entry's id
	 * and sinceId is the last entry's, so the list is treated as newest first. Returns null for a
	 * null or empty list.
	 */
	private FeedInfo getFeedInfo(final ArrayList<ArticleReadState> articleReadStates) {
		FeedInfo feedInfo = null;
		if ((articleReadStates != null) && (!articleReadStates.isEmpty())) {
			feedInfo = new FeedInfo();
			feedInfo.setFeedId(currentFeed.getID());
			feedInfo.setCount(articleReadStates.size());
			feedInfo.setMaxId(articleReadStates.get(0).getArticleId());
			feedInfo.setSinceId(articleReadStates.get(articleReadStates.size() - 1).getArticleId());
		}
		return feedInfo;
	}

	/**
	 * Asks the server how many of the feed's articles are newer than the newest local id.
	 */
	private void checkArticleUpdateNum() {
		setSyncState(SyncArticleOfFeedState.LoadingNewNum);
		GetNewArticleCountBundle bundle = new GetNewArticleCountBundle();
		bundle.setFolderId(currentFeedInfo.getFeedId());
		bundle.setSinceId(currentFeedInfo.getMaxId());
		bundle.setFlag(Folder.FEED_FLAG);
		GetNewArticleCountHttpTask task = new GetNewArticleCountHttpTask(bundle);
		task.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<Integer>>() {
			@Override
			public void PreTaskExecute() {

			}

			@Override
			public void PostTaskExecute(XGResult<Integer> result) {
				if (isSyncing()) {
					XGResultState state = result.getState();
					if (state == XGResultState.Success) {
						int newCount = result.getResult();
						// Example with singleFeedToSyncCount 100: a count of 150 leaves too big a
						// gap, so the local articles are replaced; 30 gives LoadNew with a target
						// of 30; 0 gives NoneLoad, which still reconciles read states and runs the
						// forward fetch.
						if (newCount > singleFeedToSyncCount) {
							refreshNewArticles();
						} else {
							toSyncNewCount = newCount;
							if (toSyncNewCount == 0) {
								syncFeedType = SyncFeedType.NoneLoad;
							} else {
								syncFeedType = SyncFeedType.LoadNew;
							}
							startGetUnReadArticleIds();
						}
					} else {
						// A failed count request ends the whole run through checkGoNextFeed.
						checkGoNextFeed(state);
					}
				}
			}
		});

		task.execute();
	}

	/**
	 * Requests the server's unread ids only within the range the feed already holds locally, from
	 * sinceId up to maxId.
	 */
	private void startGetUnReadArticleIds() {
		setSyncState(SyncArticleOfFeedState.LoadingUnreadArticleIds);
		GetUnreadArticleIdsBundle bundle = new GetUnreadArticleIdsBundle();
		bundle.setFolderId(currentFeedInfo.getFeedId());
		bundle.setSinceId(currentFeedInfo.getSinceId());
		bundle.setMaxId(currentFeedInfo.getMaxId());
		bundle.setFolder(false);
		GetUnreadArticleIdsHttpTask task = new GetUnreadArticleIdsHttpTask(bundle);
		task.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<String>>>() {

			@Override
			public void PreTaskExecute() {

			}

			@Override
			public void PostTaskExecute(XGResult<ArrayList<String>> result) {
				if (isSyncing()) {
					XGResultState state = result.getState();
					if (state == XGResultState.Success) {
						// 获取的未读id列表只历史时间段内的，比新的内容旧，先更新旧内容
						startUpdateUnReadArticleIds(currentFeed.getID(), result.getResult());
					} else {
						checkGoNextFeed(state);
					}
				}
			}

		});

		task.execute();
	}

	/**
	 * Both branches end in the forward fetch from the local maxId; the database write only happens
	 * when some read state actually changed.
	 */
	private void startUpdateUnReadArticleIds(String feedId, ArrayList<String> newUnreadArticleIds) {
		HashMap<String, Boolean> toUpdateReadStates = getToUpdateReadStatesOfCurrentFeed(newUnreadArticleIds);
		if ((toUpdateReadStates != null) && (!toUpdateReadStates.isEmpty())) {
			// Updates the in-memory states first, so the later unread recount sees the server's
			// read states without reloading them.
			refreshAllReadStateCache(toUpdateReadStates);
			MarkArticlesReadStateLocalTask localTask = new MarkArticlesReadStateLocalTask(toUpdateReadStates);
			localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

				@Override
				public void PreLocalTaskExecute() {

				}

				@Override
				public void PostLocalTaskExecute(Boolean result) {
					if (isSyncing()) {
						getNewArticleFromSinceId(currentFeedInfo.getMaxId());
					}
				}

			});
			localTask.execute();
		} else {
			getNewArticleFromSinceId(currentFeedInfo.getMaxId());
		}
	}

	/**
	 * Returns the changed read states as id to isRead: ids unread locally but absent from the
	 * server list become true, and server ids not unread locally become false. Example: local
	 * {a,b} and server {b,c} give {a:true, c:false}.
	 */
	private HashMap<String, Boolean> getToUpdateReadStatesOfCurrentFeed(ArrayList<String> newUnreadArticleIds) {
		ArrayList<String> currentFeedUnreadArticleIds = getCurrentFeedAllUnreadArticleIds();
		HashMap<String, Boolean> result = new HashMap<String, Boolean>();

		// Both lists are empty, so the map stays empty and the caller skips the database write.
		if (((currentFeedUnreadArticleIds == null) || (currentFeedUnreadArticleIds.isEmpty())) && ((newUnreadArticleIds == null) || (newUnreadArticleIds.isEmpty()))) {
			// 不需要更新
		} else if ((currentFeedUnreadArticleIds == null) || (currentFeedUnreadArticleIds.isEmpty())) {//当前Feed没有未读数据
			for (String articleId : newUnreadArticleIds) {
				result.put(articleId, false);
			}
		} else if ((newUnreadArticleIds == null) || (newUnreadArticleIds.isEmpty())) {
			for (String articleId : currentFeedUnreadArticleIds) {
				result.put(articleId, true);
			}
		} else {//先求交集，再把交集从两个集合中减去，只留下已读状态有变化的文章。
			ArrayList<String> toRemoveArticleIds = new ArrayList<String>();
			for (String articleId : currentFeedUnreadArticleIds) {
				if (newUnreadArticleIds.contains(articleId)) {
					toRemoveArticleIds.add(articleId);
				}
			}

			// Both lists lose their common ids here, so newUnreadArticleIds, the list the server
			// task returned, is changed in place.
			currentFeedUnreadArticleIds.removeAll(toRemoveArticleIds);
			newUnreadArticleIds.removeAll(toRemoveArticleIds);

			for (String articleId : currentFeedUnreadArticleIds) {
				result.put(articleId, true);
			}

			for (String articleId : newUnreadArticleIds) {
				result.put(articleId, false);
			}
		}

		return result;
	}

	private ArrayList<String> getCurrentFeedAllUnreadArticleIds() {
		ArrayList<String> localUnreadArticleIds = new ArrayList<String>();
		if (hasLocalArticleOfCurrentFeed()) {
			for (ArticleReadState readState : allLocalArticleReadStatesOfCurrentFeed) {
				if (!readState.isRead()) {
					localUnreadArticleIds.add(readState.getArticleId());
				}
			}
		}
		return localUnreadArticleIds;
	}

	/**
	 * Applies the map to the in-memory states and stops once as many matches as map entries are
	 * found; ids with no local state never match, so the loop then runs to the end.
	 */
	private void refreshAllReadStateCache(HashMap<String, Boolean> toUpdateReadStates) {
		if ((toUpdateReadStates != null) && (!toUpdateReadStates.isEmpty()) && (hasLocalArticleOfCurrentFeed())) {
			int hasUpdateCount = 0;
			int toUpdateCount = toUpdateReadStates.size();
			for (ArticleReadState readState : allLocalArticleReadStatesOfCurrentFeed) {
				if (hasUpdateCount < toUpdateCount) {
					if (toUpdateReadStates.containsKey(readState.getArticleId())) {
						hasUpdateCount++;
						readState.setIsRead(toUpdateReadStates.get(readState.getArticleId()));
					}
				} else {
					return;
				}
			}
		}
	}

	private boolean hasLocalArticleOfCurrentFeed() {
		return (allLocalArticleReadStatesOfCurrentFeed != null) && (!allLocalArticleReadStatesOfCurrentFeed.isEmpty());
	}

	/**
	 * Refresh targets singleFeedToSyncCount articles, starting from the newest because the maxId
	 * is null.
	 */
	private void refreshNewArticles() {
		syncFeedType = SyncFeedType.Refresh;
		toSyncNewCount = singleFeedToSyncCount;

		setSyncState(SyncArticleOfFeedState.SyncingNewFromMaxId);

		getNewArticleFromMaxId(null);
	}

	/**
	 * Pages backwards: each next request passes the id of the previous page's last article as
	 * maxId.
	 */
	private void getNewArticleFromMaxId(String maxId) {
		GetArticleListBundle bundle = new GetArticleListBundle();

		bundle.folderID = currentFeed.getID();
		bundle.isGetArticleByFolder = false;
		bundle.sinceID = "";
		bundle.maxID = maxId;
		// Never asks for more than the remaining target, at most LOAD_STEP per page.
		bundle.count = getLoadStep();
		bundle.isUnread = false;
		bundle.isShowContent = true;

		getArticleListHttpTask = new GetArticleListHttpTask(bundle);
		getArticleListHttpTask.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Article>>>() {
			@Override
			public void PreTaskExecute() {

			}

			@Override
			public void PostTaskExecute(XGResult<ArrayList<Article>> result) {
				if (isSyncing()) {
					XGResultState state = result.getState();
					if (state == XGResultState.Success) {
						ArrayList<Article> articles = result.getResult();
						if ((articles != null) && (!articles.isEmpty())) {
							addNewInEnd(articles);

							// Stops at the target or on an empty page; a failed page also saves
							// what was fetched, then passes the failure state on so the run ends.
							if (getHasSyncCount() >= singleFeedToSyncCount) {
								finishRefreshNewArticles(state);
							} else {
								getNewArticleFromMaxId(articles.get(articles.size() - 1).getID());
							}
						} else {
							finishRefreshNewArticles(state);
						}
					} else {
						finishRefreshNewArticles(state);
					}
				}

			}
		});

		getArticleListHttpTask.execute();
	}

	/**
	 * Remaining target minus fetched, capped at LOAD_STEP. Example: a target of 50 with 40 fetched
	 * gives "10", and with none fetched gives "20". The backward loop only calls it while the
	 * target is not yet reached, so the result stays positive.
	 */
	private String getLoadStep() {
		int toLoadCount = toSyncNewCount;
		if (currentNewArticleList != null) {
			toLoadCount -= currentNewArticleList.size();
		}

		return (toLoadCount >= LOAD_STEP) ? (Integer.toString(LOAD_STEP)) : (Integer.toString(toLoadCount));
	}

	/**
	 * Older pages go at the end; each page also sends a progress report.
	 */
	private void addNewInEnd(ArrayList<Article> articleList) {
		if ((articleList == null) || (articleList.isEmpty())) {
			return;
		}

		if (currentNewArticleList == null) {
			currentNewArticleList = new ArrayList<Article>();
		}

		currentNewArticleList.addAll(articleList);
		onProcessChangedNotify();
	}

	/**
	 * Capped at the target, so progress never goes over it when the last page overshoots.
	 */
	private int getHasSyncCount() {
		int hasSyncCount = 0;
		if (currentNewArticleList != null) {
			hasSyncCount += currentNewArticleList.size();
		}

		if (hasSyncCount > toSyncNewCount) {
			hasSyncCount = toSyncNewCount;
		}

		return hasSyncCount;
	}

	/**
	 * Downloaded articles replace all of the feed's local articles; if nothing was downloaded, the
	 * local ones are kept.
	 */
	private void finishRefreshNewArticles(XGResultState state) {
		setSyncState(SyncArticleOfFeedState.FinishingCurrentFeed);
		if (hasSyncedNewArticles()) {
			deleteAllAndSaveNewArticles(getSyncedArticles(), state);
		} else {
			checkGoNextFeed(state);
		}
	}

	private void deleteAllAndSaveNewArticles(ArrayList<Article> toSaveArticles, final XGResultState state) {
		DeleteAllAndSaveNewArticlesLocalTask deleteAndSaveLocalTask = new DeleteAllAndSaveNewArticlesLocalTask(currentFeed.getID(), toSaveArticles);
		deleteAndSaveLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

			@Override
			public void PreLocalTaskExecute() {

			}

			@Override
			public void PostLocalTaskExecute(Boolean result) {
				// Goes on with the network state, not the save result; a cancel has ended the run.
				if (isSyncing()) {
					checkGoNextFeed(state);
				}
			}

		});
		deleteAndSaveLocalTask.execute();
	}

	/**
	 * Pages forward from sinceId with no count limit, until an empty page or a failure;
	 * toSyncNewCount only feeds the progress reports here.
	 */
	private void getNewArticleFromSinceId(String sinceId) {
		setSyncState(SyncArticleOfFeedState.SyncingNewFromSinceId);
		GetArticleListBundle bundle = new GetArticleListBundle();

		bundle.folderID = currentFeed.getID();
		bundle.isGetArticleByFolder = false;
		bundle.sinceID = sinceId;
		bundle.maxID = "";
		bundle.count = Integer.toString(LOAD_STEP);
		bundle.isUnread = false;
		bundle.isShowContent = true;
		bundle.order = "1";

		getArticleListHttpTask = new GetArticleListHttpTask(bundle);
		getArticleListHttpTask.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Article>>>() {
			@Override
			public void PreTaskExecute() {

			}

			@Override
			public void PostTaskExecute(XGResult<ArrayList<Article>> result) {
				if (isSyncing()) {
					XGResultState state = result.getState();
					if (state == XGResultState.Success) {
						ArrayList<Article> articles = result.getResult();
						if ((articles != null) && (!articles.isEmpty())) {
							addNewInFront(articles);
							// The page's first article becomes the next sinceId, so the first
							// article of a page is treated as its newest.
							getNewArticleFromSinceId(articles.get(0).getID());
						} else {
							finishGetNewFromSinceId(state);
						}
					} else {
						finishGetNewFromSinceId(state);
					}
				}

			}
		});

		getArticleListHttpTask.execute();
	}

	/**
	 * Inserts the page at the front and keeps its order by walking it backwards. Example: list [c]
	 * and page [e,d]: inserting d gives [d,c], then inserting e gives [e,d,c].
	 */
	private void addNewInFront(ArrayList<Article> articleList) {
		if ((articleList == null) || (articleList.isEmpty())) {
			return;
		}

		if (currentNewArticleList == null) {
			currentNewArticleList = new ArrayList<Article>();
		}

		for (int i = articleList.size() - 1; i >= 0; i--) {
			currentNewArticleList.add(0, articleList.get(i));
		}

		onProcessChangedNotify();
	}

	/**
	 * Keeps local plus new at most singleFeedToStoreCount. Example with a cap of 50: 45 local and
	 * 10 new give 55, so 5 are deleted while saving; 45 local and 3 new are just saved.
	 */
	private void finishGetNewFromSinceId(XGResultState state) {
		setSyncState(SyncArticleOfFeedState.FinishingCurrentFeed);
		if (hasSyncedNewArticles()) {
			ArrayList<Article> toSaveArticles = getSyncedArticles();
			int newAndCacheArticlesNum = currentFeedInfo.getCount();
			newAndCacheArticlesNum += currentNewArticleList.size();
			if (newAndCacheArticlesNum > singleFeedToStoreCount) {
				int toDeleteNum = newAndCacheArticlesNum - singleFeedToStoreCount;
				deleteDirtyAndSaveNewArticles(toDeleteNum, toSaveArticles, state);
			} else {
				saveLoadedArticles(toSaveArticles, state);
			}
		} else {
			checkGoNextFeed(state);
		}
	}

	/**
	 * The caller computes how many to delete; the local task decides which articles go.
	 */
	private void deleteDirtyAndSaveNewArticles(int toDeleteNum, ArrayList<Article> toSaveArticles, final XGResultState state) {
		String feedId = currentFeed.getID();
		DeleteDirtyAndSaveNewArticlesLocalTask localTask = new DeleteDirtyAndSaveNewArticlesLocalTask(feedId, toDeleteNum, toSaveArticles);
		localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

			@Override
			public void PreLocalTaskExecute() {

			}

			@Override
			public void PostLocalTaskExecute(Boolean result) {
				if (isSyncing()) {
					checkGoNextFeed(state);
				}
			}

		});
		localTask.execute();
	}

	/**
	 * Plain save, used when local plus new fits the store cap.
	 */
	private void saveLoadedArticles(ArrayList<Article> articles, final XGResultState state) {
		SaveArticleListLocalTask task = new SaveArticleListLocalTask(articles);
		task.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

			@Override
			public void PreLocalTaskExecute() {

			}

			@Override
			public void PostLocalTaskExecute(Boolean result) {
				if (isSyncing()) {
					checkGoNextFeed(state);
				}
			}

		});
		task.execute();
	}

	private boolean hasSyncedNewArticles() {
		return (currentNewArticleList != null) && (!currentNewArticleList.isEmpty());
	}

	private ArrayList<Article> getSyncedArticles() {
		return currentNewArticleList;
	}

	private int getSyncedArticlesCount() {
		return (currentNewArticleList == null) ? 0 : currentNewArticleList.size();
	}

	/**
	 * Clears the flag as well because Start's ParamError path reaches here without finishNotify.
	 */
	private void onComplatedNotify(XGResultState state) {
		setIsSyncing(false);
		if (onSyncFeedsListener != null) {
			onSyncFeedsListener.onComplated(state);
		}
	}

	/**
	 * Reports the fetched count against the target; called on every state change and after each
	 * page.
	 */
	private void onProcessChangedNotify() {
		if (onSyncFeedsListener != null) {
			onSyncFeedsListener.onProcessChanged(currentFeed, syncState, getSyncedArticlesCount(), toSyncNewCount);
		}
	}

	private void onStartedNotify() {
		if (onSyncFeedsListener != null) {
			onSyncFeedsListener.onStarted();
		}
	}

	/**
	 * Recounts with whatever per-feed data exists, then clears the flag, so pending callbacks
	 * return without continuing.
	 */
	public void cancel() {
		checkToUpdateUnreadNum();
		finishNotify(XGResultState.Canceled);
	}

	private void setIsSyncing(boolean value) {
		isSyncing = value;
	}

	public boolean isSyncing() {
		return isSyncing;
	}

	/**
	 * The lock is class-wide, so all instances share it.
	 */
	public SyncArticleOfFeedState getSyncState() {
		synchronized (SyncArticleOfFeedListService.class) {
			return syncState;
		}
	}

	private void setSyncState(SyncArticleOfFeedState syncState) {
		synchronized (SyncArticleOfFeedListService.class) {
			this.syncState = syncState;
		}
		onProcessChangedNotify();
	}
}
