/*
 * Synchronises one feed's cached articles with the server through a chain of asynchronous local
 * and HTTP tasks, each started from the previous task's completion callback. It loads the stored
 * read states, asks how many articles are newer than the newest stored one, and then either
 * re-downloads the feed from the top or reconciles unread ids and pages in newer and/or older
 * articles until the per-feed cache size is reached. Fetched pages stay in two in-memory lists
 * until one final database save. After that the unread count is recomputed and the listener is
 * told. Every callback checks the shared isSyncing flag, so clearing it makes pending results be
 * dropped.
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

/**
 * One instance syncs one feed per run: set the listener, call initialize with the feed, then
 * Start; cancel may be called while a run is in progress.
 */
public class SyncArticleOfFeedService {

	/**
	 * Largest page asked for per article-list request; getLoadStep asks for fewer when fewer
	 * remain.
	 */
	private static final int LOAD_STEP = 20;

	private SyncFeedListener onSyncArticleListener;
	/**
	 * Chosen once the new-article count is known: Refresh rebuilds the feed's cache from the top,
	 * the Load values extend the stored range, and NoneLoad only reconciles read states.
	 */
	private SyncFeedType syncFeedType;
	/**
	 * Every asynchronous callback returns early when this is false, so clearing it stops the chain
	 * at the next completion.
	 */
	private boolean isSyncing = false;
	private SyncArticleOfFeedState syncState;
	private Folder currentFeed;
	/**
	 * Read states of the feed's stored articles from the database; refreshAllReadStateCache
	 * corrects them in memory so updateUnreadNum counts current values.
	 */
	private ArrayList<ArticleReadState> allLocalArticleReadStatesOfCurrentFeed;	
	/**
	 * Pages fetched in this run, held until the final save; new holds articles above the stored
	 * range, old those below it.
	 */
	private ArrayList<Article> currentNewArticleList;
	private ArrayList<Article> currentOldArticleList;	
	private GetArticleListHttpTask getArticleListHttpTask;
	/**
	 * Targets for this run derived from the server's new count; their sum is the progress total
	 * reported to the listener.
	 */
	private int toSyncNewCount = 0;
	private int toSyncOldCount = 0;
	/**
	 * Summary of the stored range (count, first and last id); stays null when the feed has nothing
	 * cached.
	 */
	private FeedInfo currentFeedInfo;
	/**
	 * Read once when the instance is created, so a later change to the setting only applies to
	 * instances made afterwards.
	 */
	private int singleFeedToStoreCount = SyncAndCacheSetting.getArticleSyncCountByFeed();

	public void setSyncArticleListener(SyncFeedListener onSyncArticleListener) {
		this.onSyncArticleListener = onSyncArticleListener;
	}

	/**
	 * Clears the batch lists and sets the state to Stoped, but leaves the counts, feed info and
	 * cached read states as they were. Without a folder, Start reports ParamError.
	 */
	public void initialize(Folder currentFolder) {
		syncState = SyncArticleOfFeedState.Stoped;
		currentFeed = currentFolder;
		currentNewArticleList = new ArrayList<Article>();
		currentOldArticleList = new ArrayList<Article>();
	}

	/**
	 * A call made while a run is active is ignored without any notification.
	 */
	public void Start() {
		if (currentFeed == null) {
			finishNotify(XGResultState.ParamError);
			return;
		}

		if (!isSyncing()) {
			setIsSyncing(true);
			onStartNofity();
			getAllLocalArticleIdAndReadStates();
		}
	}

	private void onStartNofity() {
		if (onSyncArticleListener != null) {
			onSyncArticleListener.onStarted();
		}
	}	
	
	/**
	 * Gives 0 while the read states are not yet loaded.
	 */
	private int getLocalArticleNumOfCurrentFeed() {
		return allLocalArticleReadStatesOfCurrentFeed==null ? 0 : allLocalArticleReadStatesOfCurrentFeed.size();
	}
	
	private boolean hasLocalArticleOfCurrentFeed() {
		return (allLocalArticleReadStatesOfCurrentFeed!=null && !allLocalArticleReadStatesOfCurrentFeed.isEmpty());
	}
	
	/**
	 * First step of every run; the callback picks between a full refresh and the incremental path
	 * depending on whether anything is stored.
	 */
	private void getAllLocalArticleIdAndReadStates() {		
		setSyncState(SyncArticleOfFeedState.LoadingReadState);
		GetAllReadStateOfFeedLocalTask getAllReadStateOfFeedLocalTask = new GetAllReadStateOfFeedLocalTask(currentFeed.getID());
		getAllReadStateOfFeedLocalTask.setAsyncLocalTaskListener(
				new AsyncLocalTaskListener<ArrayList<ArticleReadState>>() {

					@Override
					public void PreLocalTaskExecute() {
					}

					@Override
					public void PostLocalTaskExecute(ArrayList<ArticleReadState> result) {
						if (!isSyncing()) {
							return;
						}
						
						allLocalArticleReadStatesOfCurrentFeed = result;
						currentFeedInfo = getFeedInfo(result);
						// Nothing stored means there is no range to extend, so the whole feed is
						// fetched from the top up to the cache size.
						if (currentFeedInfo == null) {
							toSyncNewCount = singleFeedToStoreCount;
							
							syncFeedType = SyncFeedType.Refresh;
							refreshNewArticles(null);
						} else {
							checkArticleUpdateNum();
						}
					}
				});
		getAllReadStateOfFeedLocalTask.execute();	
	}
	
	/**
	 * Takes the first entry's id as maxId and the last entry's id as sinceId. Later steps fetch
	 * newer articles from maxId and older ones below sinceId, so these depend on the order of the
	 * list from the local task.
	 */
	private FeedInfo getFeedInfo(ArrayList<ArticleReadState> articleReadStates) {
		FeedInfo feedInfo = null;
		if (articleReadStates != null && !articleReadStates.isEmpty()) {
			feedInfo = new FeedInfo();
			feedInfo.setFeedId(currentFeed.getID());
			feedInfo.setCount(articleReadStates.size());
			feedInfo.setMaxId(articleReadStates.get(0).getArticleId());
			feedInfo.setSinceId(articleReadStates.get(articleReadStates.size()-1).getArticleId());
		}
		return feedInfo;
	}

	/**
	 * Asks the server how many feed articles lie beyond the stored maxId; a failure ends the run
	 * with the server's state.
	 */
	private void checkArticleUpdateNum() {
		setSyncState(SyncArticleOfFeedState.LoadingNewNum);
		GetNewArticleCountBundle getNewArticleCountBundle = new GetNewArticleCountBundle();
		getNewArticleCountBundle.setFolderId(currentFeedInfo.getFeedId());
		getNewArticleCountBundle.setSinceId(currentFeedInfo.getMaxId());
		getNewArticleCountBundle.setFlag(Folder.FEED_FLAG);
		GetNewArticleCountHttpTask getNewArticleCountHttpTask = new GetNewArticleCountHttpTask(getNewArticleCountBundle);
		getNewArticleCountHttpTask.setAsyncHttpTaskListener(
				new AsyncHttpTaskListener<XGResult<Integer>>() {

					@Override
					public void PreTaskExecute() {
					}

					@Override
					public void PostTaskExecute(XGResult<Integer> result) {
						if (!isSyncing()) {
							return;
						}						
						
						XGResultState resultState = result.getState();
						if (resultState == XGResultState.Success) {
							int newCount = result.getResult();
							// Example with a cache size of 100 and 60 stored articles: a new count
							// of 15 gives 15 new and 25 old (100-15-60), so LoadNewAndOld; a count
							// of 50 gives 50 new and 0 old, so LoadNew; a count of 120 is capped
							// to 100.
							toSyncNewCount = getToSyncNewCount(newCount);
							toSyncOldCount = getToSyncOldCount(newCount);							
							// When the new articles alone fill the cache, the stored range is
							// discarded and the feed is refreshed from the top.
							if (toSyncNewCount == singleFeedToStoreCount) {								
								syncFeedType = SyncFeedType.Refresh;
								refreshNewArticles(null);
							} else {
								if (toSyncNewCount > 0 && toSyncOldCount > 0) {
									syncFeedType = SyncFeedType.LoadNewAndOld;
								} else if (toSyncNewCount > 0 && toSyncOldCount == 0) {
									syncFeedType = SyncFeedType.LoadNew;
								} else if (toSyncNewCount == 0 && toSyncOldCount > 0) {
									syncFeedType = SyncFeedType.LoadOld;
								}  else {
									syncFeedType = SyncFeedType.NoneLoad;									
								}
								// Every non-refresh case, NoneLoad included, first reconciles the
								// read states of the stored range.
								startGetUnReadArticleIds();
							}
						} else {
							finishNotify(resultState);
						}
					}
				});
		getNewArticleCountHttpTask.execute();
	}	
	
	/**
	 * Requests the ids the server reports unread between the stored sinceId and maxId for this
	 * feed alone.
	 */
	private void startGetUnReadArticleIds() {
		setSyncState(SyncArticleOfFeedState.LoadingUnreadArticleIds);
		GetUnreadArticleIdsBundle getUnreadArticleIdsBundle = new GetUnreadArticleIdsBundle();
		getUnreadArticleIdsBundle.setFolderId(currentFeedInfo.getFeedId());
		getUnreadArticleIdsBundle.setSinceId(currentFeedInfo.getSinceId());
		getUnreadArticleIdsBundle.setMaxId(currentFeedInfo.getMaxId());
		getUnreadArticleIdsBundle.setFolder(false);
		
		GetUnreadArticleIdsHttpTask getUnreadArticleIdsHttpTask = new GetUnreadArticleIdsHttpTask(getUnreadArticleIdsBundle);
		getUnreadArticleIdsHttpTask.setAsyncHttpTaskListener(
				new AsyncHttpTaskListener<XGResult<ArrayList<String>>>() {

					@Override
					public void PreTaskExecute() {
					}

					@Override
					public void PostTaskExecute(XGResult<ArrayList<String>> result) {
						if (!isSyncing()) {
							return;
						}						
						
						XGResultState resultState = result.getState();
						if (resultState == XGResultState.Success) {	
							startUpdateUnReadArticleIds(currentFeed.getID(),result.getResult());
						} else {
							finishNotify(resultState);
						}		
					}
				});
		getUnreadArticleIdsHttpTask.execute();
	}	
	
	/**
	 * When nothing differs, article loading starts at once; otherwise read states are written
	 * first and loading starts from that task's callback.
	 */
	private void startUpdateUnReadArticleIds(String folderId, ArrayList<String> newUnreadArticleIds) {
		HashMap<String, Boolean> toUpdateReadStates = getToUpdateLocalReadStates(newUnreadArticleIds);
		if (toUpdateReadStates == null || toUpdateReadStates.isEmpty()) {
			startUpdateArticles();
		} else {
			// The in-memory cache is corrected before the database task so the later unread count
			// uses the same states the task writes.
			refreshAllReadStateCache(toUpdateReadStates);
			MarkArticlesReadStateLocalTask markArticlesReadStateLocalTask = 
					new MarkArticlesReadStateLocalTask(toUpdateReadStates);
			markArticlesReadStateLocalTask.setAsyncLocalTaskListener(
					new AsyncLocalTaskListener<Boolean>() {

						@Override
						public void PreLocalTaskExecute() {
						}

						@Override
						public void PostLocalTaskExecute(Boolean result) {
							if (!isSyncing()) {
								return;
							}								
							
							startUpdateArticles();
						}
					});
			markArticlesReadStateLocalTask.execute();
		}
	}	
	
	/**
	 * Produces only the differences, with true meaning read. Example: local unread {a,b,c} and
	 * server unread {b,c,d} share {b,c}, so the map is {a:true, d:false}. Server ids absent from
	 * the local cache are still included as false.
	 */
	private HashMap<String, Boolean> getToUpdateLocalReadStates(ArrayList<String> newUnreadArticleIds) {
		ArrayList<String> localUnreadArticleIds = getAllLocalUnreadArticleIds();
		HashMap<String, Boolean> toUpdateLocalReadStates = new HashMap<String, Boolean>();
		if ((localUnreadArticleIds == null || localUnreadArticleIds.isEmpty()) 
				&& (newUnreadArticleIds == null || newUnreadArticleIds.isEmpty())) {
			// do nothing
		} else if (localUnreadArticleIds == null || localUnreadArticleIds.isEmpty()) {
			for (String articleId : newUnreadArticleIds) {
				toUpdateLocalReadStates.put(articleId, false);
			}
		} else if (newUnreadArticleIds == null || newUnreadArticleIds.isEmpty()) {
			for (String articleId : localUnreadArticleIds) {
				toUpdateLocalReadStates.put(articleId, true);
			}			
		} else {
			ArrayList<String> toRemoveArticleIds = new ArrayList<String>();
			for (String articleId : localUnreadArticleIds) {
				if (newUnreadArticleIds.contains(articleId)) {
					toRemoveArticleIds.add(articleId);
				}
			}
			// Both lists are mutated here; the server's list passed in is changed as well, while
			// the local list is a fresh copy.
			localUnreadArticleIds.removeAll(toRemoveArticleIds);
			newUnreadArticleIds.removeAll(toRemoveArticleIds);
			
			for (String articleId : localUnreadArticleIds) {
				toUpdateLocalReadStates.put(articleId, true);
			}
			for (String articleId : newUnreadArticleIds) {
				toUpdateLocalReadStates.put(articleId, false);
			}			
		}
		return toUpdateLocalReadStates;
	}
	
	/**
	 * Builds a new list each call, so callers may change it without touching the cache.
	 */
	private ArrayList<String> getAllLocalUnreadArticleIds() {
		ArrayList<String> localUnreadArticleIds = new ArrayList<String>();
		if (allLocalArticleReadStatesOfCurrentFeed == null || allLocalArticleReadStatesOfCurrentFeed.isEmpty()) {
			return localUnreadArticleIds;
		}
		
		for (ArticleReadState articleReadState : allLocalArticleReadStatesOfCurrentFeed) {
			if (!articleReadState.isRead()) {
				localUnreadArticleIds.add(articleReadState.getArticleId());
			}
		}
		return localUnreadArticleIds;
	}
	
	/**
	 * Updates the cached entries in place; entries whose ids are not in the map keep their state.
	 */
	private void refreshAllReadStateCache(
			HashMap<String, Boolean> toUpdateReadStates) {
		if (toUpdateReadStates == null || toUpdateReadStates.isEmpty() ||
				allLocalArticleReadStatesOfCurrentFeed == null || allLocalArticleReadStatesOfCurrentFeed.isEmpty()) {
			return;
		}
		
		int hasUpdateCount = 0;
		int toUpdateCount = toUpdateReadStates.size();
		for (ArticleReadState articleReadState : allLocalArticleReadStatesOfCurrentFeed) {
			// Stops once as many entries were changed as the map holds, since each article id can
			// match only one key.
			if (hasUpdateCount >= toUpdateCount) {
				break;
			}
			
			if (toUpdateReadStates.containsKey(articleReadState.getArticleId())) {
				hasUpdateCount++;
				articleReadState.setIsRead(toUpdateReadStates.get(articleReadState.getArticleId()));
			}
		}			
	}		
	
	/**
	 * Both LoadNew and LoadNewAndOld start upward from the stored maxId; for LoadNewAndOld the
	 * older pages follow in finishGetNewFromSinceId. Refresh never arrives here because its path
	 * skips the unread-id step.
	 */
	private void startUpdateArticles() {
		// 更新文章
		if (syncFeedType == SyncFeedType.LoadNewAndOld) {
			getNewArticleFromSinceId(currentFeedInfo.getMaxId());
		} else if (syncFeedType == SyncFeedType.LoadNew) {
			getNewArticleFromSinceId(currentFeedInfo.getMaxId());
		} else if (syncFeedType == SyncFeedType.LoadOld) {
			getOldArticleFromMaxId(currentFeedInfo.getSinceId());
		} else if (syncFeedType == SyncFeedType.NoneLoad) {
			finishNotify(XGResultState.Success);
		}
	}	

	/**
	 * Caps the new articles at the cache size, e.g. 120 new with a size of 100 gives 100.
	 */
	private int getToSyncNewCount(int newCount) {
		int toSync = 0;
		if (newCount >= singleFeedToStoreCount) {
			toSync = singleFeedToStoreCount;
		} else {
			toSync = newCount;
		}
		return toSync;
	}
	
	/**
	 * Older articles are only fetched to fill the gap left after stored and new ones, e.g. size
	 * 100, 60 stored, 15 new gives 25.
	 */
	private int getToSyncOldCount(int newCount) {
		int toSync = 0;
		if (newCount < singleFeedToStoreCount && (newCount + currentFeedInfo.getCount()) < singleFeedToStoreCount) {
			toSync = (singleFeedToStoreCount - newCount - currentFeedInfo.getCount());
		}
		return toSync;
	}
	
	/**
	 * Remaining = target minus both loaded lists, limited to LOAD_STEP. Example: a target of 45
	 * after 40 loaded asks for 5.
	 */
	private String getLoadStep() {
		// 两种情况：要加载的数量 大于或小于 默认加载的数量
		// 获取要加载的文章数量
		int toLoadCount = toSyncNewCount + toSyncOldCount;
		if (currentNewArticleList != null) {
			toLoadCount -= currentNewArticleList.size();
		}
		if (currentOldArticleList != null) {
			toLoadCount -= currentOldArticleList.size();
		}
		
		if (toLoadCount >= LOAD_STEP) {
			return Integer.toString(LOAD_STEP);
		} else {
			return Integer.toString(toLoadCount);
		}		
	}
	
	/**
	 * New articles come before old ones in the saved list.
	 */
	private ArrayList<Article> getToSaveArticles() {
		ArrayList<Article> toSaveArticles = new ArrayList<Article>();
		if (currentNewArticleList != null) {
			toSaveArticles.addAll(currentNewArticleList);
		}
		if (currentOldArticleList != null) {
			toSaveArticles.addAll(currentOldArticleList);
		}
		return toSaveArticles;
	}
	
	/**
	 * 从最新的文章开始分批加载，直到达到单个订阅源要缓存的数量
	 * @param maxId
	 */
	private void refreshNewArticles(String maxId) {
		// Each successful non-empty page is appended, and the next request uses the id of the
		// page's last article as maxId, until the loaded count reaches the cache size or a page
		// comes back empty. The first call passes null to start at the top.
		setSyncState(SyncArticleOfFeedState.SyncingNewFromMaxId);

		GetArticleListBundle getArticleListBundle = new GetArticleListBundle();
		getArticleListBundle.folderID = currentFeed.getID();
		getArticleListBundle.isGetArticleByFolder = false;
		getArticleListBundle.sinceID = "";
		getArticleListBundle.maxID = maxId;
		getArticleListBundle.count = getLoadStep();
		getArticleListBundle.isUnread = false;
		getArticleListBundle.isShowContent = true;
		
		getArticleListHttpTask = new GetArticleListHttpTask(getArticleListBundle);
		getArticleListHttpTask
				.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Article>>>() {

					@Override
					public void PreTaskExecute() {
					}

					@Override
					public void PostTaskExecute(XGResult<ArrayList<Article>> result) {
						if (!isSyncing()) {
							return;
						}						
						
						XGResultState resultState = result.getState();
						if (resultState == XGResultState.Success) {
							ArrayList<Article> articleList = result.getResult();
							if (articleList == null || articleList.isEmpty()) {
								finishRefreshNewArticles(resultState);
							} else {
								addNewInEnd(articleList);
								// 继续加载
								if (getHasSyncCount() >= singleFeedToStoreCount) {
									finishRefreshNewArticles(resultState);
								} else {
									refreshNewArticles(articleList.get(articleList.size()-1).getID());
								}
								
							}
						} else if (resultState == XGResultState.Exception) {
							// Exception and NoNetwork end paging like an empty page; pages already
							// loaded are still saved.
							finishRefreshNewArticles(resultState);
						} else if (resultState == XGResultState.NoNetwork) {
							finishRefreshNewArticles(resultState);
						}
					}
				});
		getArticleListHttpTask.execute();	
	}
	
	/**
	 * The state change makes cancel ignore the run from here on. Even after an error or a cancel,
	 * any loaded pages replace the feed's stored articles.
	 */
	private void finishRefreshNewArticles(XGResultState xgResultState) {
		setSyncState(SyncArticleOfFeedState.FinishingCurrentFeed);
		
		ArrayList<Article> toSaveArticles = getToSaveArticles();
		if (toSaveArticles.isEmpty()) {
			finishNotify(xgResultState);
		} else {
			deleteAllAndSaveNewArticles(toSaveArticles,xgResultState);
		}
	}
	
	/**
	 * The completion callback does not check isSyncing, because cancel clears the flag before
	 * reaching this step and finishNotify must still run.
	 */
	private void deleteAllAndSaveNewArticles(ArrayList<Article> toSaveArticles, final XGResultState xgResultState) {
		DeleteAllAndSaveNewArticlesLocalTask deleteAllAndSaveNewArticlesLocalTask = new DeleteAllAndSaveNewArticlesLocalTask(currentFeed.getID(), toSaveArticles);
		deleteAllAndSaveNewArticlesLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

			@Override
			public void PreLocalTaskExecute() {
			}

			@Override
			public void PostLocalTaskExecute(Boolean result) {
				finishNotify(xgResultState);
			}
		});
		deleteAllAndSaveNewArticlesLocalTask.execute();
	}		
	
	/**
	 * 末尾添加新的文章
	 * @param articleList
	 */
	private void addNewInEnd(ArrayList<Article> articleList) {
		if (articleList == null || articleList.isEmpty()) {
			return;
		}		
		
		if (currentNewArticleList == null) {
			currentNewArticleList = new ArrayList<Article>();
		}
		// Used by the top-down refresh, where each page continues after the previous one.
		currentNewArticleList.addAll(articleList);
		
		processChangedNotify();
	}
	
	/**
	 * 开头添加新的文章
	 * @param articleList
	 */	
	private void addNewInFront(ArrayList<Article> articleList) {
		if (articleList == null || articleList.isEmpty()) {
			return;
		}		
		
		if (currentNewArticleList == null) {
			currentNewArticleList = new ArrayList<Article>();
		}
		// Inserting from the batch's end keeps its order: batch [x,y,z] in front of [a,b] gives
		// [x,y,z,a,b].
		for (int i = articleList.size()-1; i >= 0; i--) {
			currentNewArticleList.add(0, articleList.get(i));
		}
		
		processChangedNotify();
	}	
	
	/**
	 * 从某个文章开始获取更新的文章(与数据库中文章连接起来)
	 * @param sinceId
	 */	
	private void getNewArticleFromSinceId(String sinceId) {
		// Always asks for LOAD_STEP articles and keeps paging until an empty page or any
		// non-Success state; the total is not capped here, and trimming happens when saving.
		setSyncState(SyncArticleOfFeedState.SyncingNewFromSinceId);
		
		GetArticleListBundle getArticleListBundle = new GetArticleListBundle();
		getArticleListBundle.folderID = currentFeed.getID();
		getArticleListBundle.isGetArticleByFolder = false;
		getArticleListBundle.sinceID = sinceId;
		getArticleListBundle.maxID = "";
		getArticleListBundle.count = Integer.toString(LOAD_STEP);
		getArticleListBundle.isUnread = false;
		getArticleListBundle.isShowContent = true;
		getArticleListBundle.order = "1";
		
		getArticleListHttpTask = new GetArticleListHttpTask(getArticleListBundle);
		getArticleListHttpTask
				.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Article>>>() {

					@Override
					public void PreTaskExecute() {
					}

					@Override
					public void PostTaskExecute(XGResult<ArrayList<Article>> result) {
						if (!isSyncing()) {
							return;
						}						
						
						XGResultState resultState = result.getState();
						if (resultState == XGResultState.Success) {
							ArrayList<Article> articleList = result.getResult();
							if (articleList == null || articleList.isEmpty()) {
								finishGetNewFromSinceId(resultState);
							} else {
								// The batch goes ahead of earlier batches, and its first article's
								// id is the sinceId of the next request.
								addNewInFront(articleList);
								// 继续加载
								getNewArticleFromSinceId(articleList.get(0).getID());
							}
						} else {
							// Any other state, Canceled included, stops paging and saves what was
							// loaded.
							finishGetNewFromSinceId(resultState);
						}
					}
				});
		getArticleListHttpTask.execute();	
	}	
	
	/**
	 * Counts stored plus new articles to work out how many stored ones must go. Example: size 100,
	 * 90 stored and 25 new gives 115, so 15 are deleted while the new ones are saved.
	 */
	private void finishGetNewFromSinceId(XGResultState xgResultState) {
		setSyncState(SyncArticleOfFeedState.FinishingCurrentFeed);
		
		int newAndCacheArticlesNum = currentFeedInfo.getCount();
		if (currentNewArticleList != null && !currentNewArticleList.isEmpty()) {
			newAndCacheArticlesNum += currentNewArticleList.size();
		}
		
		ArrayList<Article> toSaveArticles = getToSaveArticles();
		if (xgResultState == XGResultState.Success) {
			if (syncFeedType == SyncFeedType.LoadNew) {
				if (newAndCacheArticlesNum > singleFeedToStoreCount) {
					int toDeleteNum = (newAndCacheArticlesNum - singleFeedToStoreCount);
					deleteDirtyAndSaveNewArticles(toDeleteNum,toSaveArticles, xgResultState);
				} else {
					saveLoadedArticles(toSaveArticles, xgResultState);
				}
			} else {
				// LoadNewAndOld keeps the new pages in memory and continues below the stored
				// range; both lists are saved together at the end.
				getOldArticleFromMaxId(currentFeedInfo.getSinceId());
			}
		} else {
			// After a failure or cancel the old articles are not fetched, and the same trimming
			// rule applies whatever the sync type.
			if (newAndCacheArticlesNum > singleFeedToStoreCount) {
				int toDeleteNum = (newAndCacheArticlesNum - singleFeedToStoreCount);
				deleteDirtyAndSaveNewArticles(toDeleteNum,toSaveArticles, xgResultState);
			} else {
				saveLoadedArticles(toSaveArticles, xgResultState);
			}
		}
	}
	
	/**
	 * The local task receives the feed id, how many stored articles to drop, and the articles to
	 * save; the run finishes once it completes, whatever its result.
	 */
	private void deleteDirtyAndSaveNewArticles(int toDeleteNum,
			ArrayList<Article> toSaveArticles, final XGResultState xgResultState) {
		String feedId = currentFeed.getID();
		DeleteDirtyAndSaveNewArticlesLocalTask deleteDirtyArticlesLocalTask = new DeleteDirtyAndSaveNewArticlesLocalTask(feedId, toDeleteNum, toSaveArticles);
		deleteDirtyArticlesLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

			@Override
			public void PreLocalTaskExecute() {
			}

			@Override
			public void PostLocalTaskExecute(Boolean result) {
				finishNotify(xgResultState);
			}
		});
		deleteDirtyArticlesLocalTask.execute();
	}
	
	/**
	 * Adds the articles without deleting any stored ones; used when the total stays within the
	 * cache size.
	 */
	private void saveLoadedArticles(ArrayList<Article> articles, final XGResultState xgResultStatus) {
		SaveArticleListLocalTask saveArticleListLocalTask = new SaveArticleListLocalTask(articles);
		saveArticleListLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

			@Override
			public void PreLocalTaskExecute() {
			}

			@Override
			public void PostLocalTaskExecute(Boolean result) {
				finishNotify(xgResultStatus);
			}
		});
		saveArticleListLocalTask.execute();
	}

	/**
	 * 末尾添加旧的文章
	 * @param articleList
	 */	
	private void addOldInEnd(ArrayList<Article> articleList) {
		if (articleList == null || articleList.isEmpty()) {
			return;
		}		
		
		if (currentOldArticleList == null) {
			currentOldArticleList = new ArrayList<Article>();
		}
		// Older pages follow each other, so plain appending keeps them in order.
		currentOldArticleList.addAll(articleList);
		
		processChangedNotify();
	}
	
	/**
	 * 从某个文章开始获取旧的文章
	 * @param maxId
	 */	
	private void getOldArticleFromMaxId(String maxId) {
		// Pages downward from maxId, which starts as the stored sinceId, using the id of each
		// page's last article as the next maxId.
		setSyncState(SyncArticleOfFeedState.SyncingOldFromMaxId);

		GetArticleListBundle getArticleListBundle = new GetArticleListBundle();
		getArticleListBundle.folderID = currentFeed.getID();
		getArticleListBundle.isGetArticleByFolder = false;
		getArticleListBundle.sinceID = "";
		getArticleListBundle.maxID = maxId;
		getArticleListBundle.count = getLoadStep();
		getArticleListBundle.isUnread = false;
		getArticleListBundle.isShowContent = true;
		
		getArticleListHttpTask = new GetArticleListHttpTask(getArticleListBundle);
		getArticleListHttpTask
				.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Article>>>() {

					@Override
					public void PreTaskExecute() {
					}

					@Override
					public void PostTaskExecute(XGResult<ArrayList<Article>> result) {
						if (!isSyncing()) {
							return;
						}						
						
						XGResultState resultState = result.getState();
						if (resultState == XGResultState.Success) {
							ArrayList<Article> articleList = result.getResult();
							if (articleList == null || articleList.isEmpty()) {
								finishGetOldFromMaxId(resultState);
							} else {
								// Loaded plus stored counts against the cache size. Example: size
								// 100, 60 stored, 15 new already loaded, target 40: the page of 20
								// old brings the capped loaded count to 35, and 95 < 100, so a
								// page of 5 follows, reaching 40 and stopping.
								addOldInEnd(articleList);
								// 继续加载							
								if ((getHasSyncCount()+currentFeedInfo.getCount()) >= singleFeedToStoreCount) {
									finishGetOldFromMaxId(resultState);
								} else {
									getOldArticleFromMaxId(articleList.get(articleList.size()-1).getID());
								}
							}
						} else if (resultState == XGResultState.Exception) {
							finishGetOldFromMaxId(resultState);
						} else if (resultState == XGResultState.NoNetwork) {
							finishGetOldFromMaxId(resultState);
						}
					}
				});
		getArticleListHttpTask.execute();		
	}	
	
	/**
	 * No trimming is needed because the old count was sized to fill the cache exactly.
	 */
	private void finishGetOldFromMaxId(XGResultState xgResultState) {
		setSyncState(SyncArticleOfFeedState.FinishingCurrentFeed);
		ArrayList<Article> toSaveArticles = getToSaveArticles();
		if (toSaveArticles.isEmpty()) {
			finishNotify(xgResultState);
		} else {
			saveLoadedArticles(toSaveArticles, xgResultState);
		}
	}
	
	private int getToSyncCount() {
		return toSyncNewCount + toSyncOldCount;
	}
	
	/**
	 * Capped at the target so progress never passes the total, e.g. 42 loaded against a target of
	 * 40 reports 40.
	 */
	private int getHasSyncCount() {
		int hasSyncCount = 0;

		if (currentNewArticleList != null) {
			hasSyncCount += currentNewArticleList.size();
		}
		if (currentOldArticleList != null) {
			hasSyncCount += currentOldArticleList.size();
		}
		
		if (hasSyncCount > getToSyncCount()) {
			hasSyncCount = getToSyncCount();
		}
		
		return hasSyncCount;
	}
	
	/**
	 * Runs on every state change and after every appended page.
	 */
	private void processChangedNotify() {
		if (onSyncArticleListener != null) {
			onSyncArticleListener.onProcessChanged(syncState,getHasSyncCount(),getToSyncCount());
		}
	}	
	
	private boolean hasSyncedNewArticles() {
		return currentNewArticleList != null && !currentNewArticleList.isEmpty();
	}
	
	private int getSyncedNewArticlesCount() {
		return currentNewArticleList == null ? 0 : currentNewArticleList.size();
	}
	
	private boolean hasSyncedOldArticles() {
		return currentOldArticleList != null && !currentOldArticleList.isEmpty();
	}		
	
	/**
	 * Counts unread articles over at most the cache size, in the order new, stored, old. A Refresh
	 * with nothing loaded leaves the stored count alone.
	 */
	private void updateUnreadNum() {
		int newUnreadNum = 0;	
		int calculatedArticleNum = 0;
		boolean isNeedUpdateUnreadNum = false;
		
		if (syncFeedType == SyncFeedType.Refresh) {
			if (hasSyncedNewArticles()) {
				for (int i = 0; i < currentNewArticleList.size(); i++) {
					if (calculatedArticleNum >= singleFeedToStoreCount) {
						break;
					}
					
					if (!currentNewArticleList.get(i).isRead()) {
						newUnreadNum++;
					}
					
					calculatedArticleNum++;
				}
				isNeedUpdateUnreadNum = true;
			}	
		} else {
			if (hasSyncedNewArticles()) {
				for (int i = 0; i < currentNewArticleList.size(); i++) {
					if (calculatedArticleNum >= singleFeedToStoreCount) {
						break;
					}
					
					if (!currentNewArticleList.get(i).isRead()) {
						newUnreadNum++;
					}
					
					calculatedArticleNum++;
				}
			}			
			
			// Stored states were corrected by refreshAllReadStateCache, so they reflect the
			// server's unread ids.
			if (hasLocalArticleOfCurrentFeed()) {
				for (ArticleReadState articleReadState : allLocalArticleReadStatesOfCurrentFeed) {
					if (calculatedArticleNum >= singleFeedToStoreCount) {
						break;
					}
					
					if (!articleReadState.isRead()) {
						newUnreadNum++;
					}
					
					calculatedArticleNum++;					
				}
			}
			
			// Resets to the full uncapped stored-plus-new total, so old articles are counted only
			// in the space still left. Example: size 100, 10 new and 60 stored leave room for 30
			// old.
			calculatedArticleNum = getSyncedNewArticlesCount() + getLocalArticleNumOfCurrentFeed();
			
			if (hasSyncedOldArticles()) {
				for (int i = 0; i < currentOldArticleList.size(); i++) {
					if (calculatedArticleNum >= singleFeedToStoreCount) {
						break;
					}
					
					if (!currentOldArticleList.get(i).isRead()) {
						newUnreadNum++;
					}
					
					calculatedArticleNum++;
				}
			}			
			
			isNeedUpdateUnreadNum = true;
		}

		// With no feed, as after a ParamError start, nothing is written.
		if (isNeedUpdateUnreadNum && currentFeed != null) {
			UpdateFeedUnreadNumLocalTask updateFeedUnreadNumLocalTask = 
					new UpdateFeedUnreadNumLocalTask(currentFeed.getID(), newUnreadNum);
			updateFeedUnreadNumLocalTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<Boolean>() {

				@Override
				public void PreLocalTaskExecute() {	
				}

				@Override
				public void PostLocalTaskExecute(Boolean result) {
					// Folder views are told to refresh only after the new count has been written.
					BroadcastHelper.refreshFoldersBroadcast(App.getInstance());
				}
			});
			updateFeedUnreadNumLocalTask.execute();
		}
	}	

	/**
	 * Sets the state first, so the progress listener sees Stoped, then clears the flag so late
	 * callbacks are ignored, and then updates the unread count.
	 */
	private void finishNotify(XGResultState xgResultState) {
		setSyncState(SyncArticleOfFeedState.Stoped);
		setIsSyncing(false);	
		
		updateUnreadNum();
		
		if (onSyncArticleListener != null) {
			// This passes the total before the loaded count, the reverse of the argument order
			// used by onProcessChanged.
			onSyncArticleListener.onComplated(xgResultState,getToSyncCount(),getHasSyncCount());
		}
	}	

	/**
	 * Does nothing when no run is active.
	 */
	public void cancel() {		
		if (isSyncing()) {
			// Clearing the flag first makes the in-flight task's callback return without acting.
			setIsSyncing(false);
			
			// During paging the matching finish step is called so that already loaded pages are
			// still saved.
			if (getSyncState() == SyncArticleOfFeedState.SyncingNewFromMaxId) {
				finishRefreshNewArticles(XGResultState.Canceled);				
			} else if (getSyncState() == SyncArticleOfFeedState.SyncingNewFromSinceId) {
				finishGetNewFromSinceId(XGResultState.Canceled);
			} else if (getSyncState() == SyncArticleOfFeedState.SyncingOldFromMaxId) {
				finishGetOldFromMaxId(XGResultState.Canceled);
			} else if (getSyncState() == SyncArticleOfFeedState.FinishingCurrentFeed) {
				// do nothing
			}  else  {
				// In the earlier stages, including a running read-state write, nothing has been
				// loaded, so the run ends at once.
				finishNotify(XGResultState.Canceled);
			}
		} 
	}
	
	public boolean isSyncing() {
		return isSyncing;
	}

	public void setIsSyncing(boolean value) {
		isSyncing = value;
	}
	
	/**
	 * @return the syncState
	 */
	public SyncArticleOfFeedState getSyncState() {
		// Locks on the class object, so this lock is shared by every instance.
		synchronized (SyncArticleOfFeedService.class) {
			return syncState;
		}
	}	

	private void setSyncState(SyncArticleOfFeedState syncState) {
		synchronized (SyncArticleOfFeedService.class) {
			this.syncState = syncState;
		}
		
		// Runs outside the lock, so listener code never runs while it is held.
		processChangedNotify();
	}		
}
