/*
 * Shows the folder tree in an expandable list, and on a long-press lets the user mark, sync, clear
 * or unsubscribe a folder through the host MainActivity. Folders arrive from a local file task and
 * then from a web task. Each result replaces originalFolders, which getShowFolders copies, filters
 * by isShowAllFolder and extends before handing the list to the adapter. The isLoadingWebFolder
 * flag stops a second load from starting until the first one finishes. onCreateContextMenu stores
 * copies of the pressed folder and its group, and onContextItemSelected later acts on those
 * copies.
 */
package com.peldevo.xreader.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.peldevo.xreader.R;
import com.peldevo.xreader.adapter.FolderListAdapter;
import com.peldevo.xreader.model.FeedIdentify;
import com.peldevo.xreader.model.Folder;
import com.peldevo.xreader.model.FolderType;
import com.peldevo.xreader.task.http.AsyncHttpTaskListener;
import com.peldevo.xreader.task.http.GetAllFoldersHttpTask;
import com.peldevo.xreader.task.http.UnSubscribeRssHttpTask;
import com.peldevo.xreader.task.http.XGResult;
import com.peldevo.xreader.task.http.XGResultState;
import com.peldevo.xreader.task.http.bundle.UnSubscribeRssBundle;
import com.peldevo.xreader.task.local.AsyncLocalTaskListener;
import com.peldevo.xreader.task.local.file.GetAllFoldersLocalTask;
import com.peldevo.xreader.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderListFragment extends Fragment implements ExpandableListView.OnChildClickListener, 
ExpandableListView.OnGroupClickListener, View.OnClickListener {
    
	/**
	 * Menu ids double as keys into folderDialogItems, which holds each item's label.
	 */
	private static final int MENU_ID_MARK_AS_READ = 0;
	private static final int MENU_ID_SYNC_FOLDER = 1;
	private static final int MENU_ID_CLEAR_CAHCE = 2;
	private static final int MENU_ID_DELETE_SUBSCRIPTOIN = 3;
	private static HashMap<Integer, String> folderDialogItems = new HashMap<Integer, String>();
	static {
		folderDialogItems.put(MENU_ID_MARK_AS_READ, "标记为已读");
		folderDialogItems.put(MENU_ID_SYNC_FOLDER, "同步文件夹");
		folderDialogItems.put(MENU_ID_CLEAR_CAHCE, "清理缓存");
		folderDialogItems.put(MENU_ID_DELETE_SUBSCRIPTOIN, "删除此频道");
	}
	ExpandableListView mExpandableListView;
	FolderListAdapter mSubscriptionAdapter;
	MainActivity mMainActivity;
	private View mLoadingLayout;

	/**
	 * Copies taken in onCreateContextMenu and read in onContextItemSelected; the father is the
	 * group that holds the pressed row.
	 */
	private Folder longClickedFolder;
	private Folder longClickedFatherFolder;
	/**
	 * Unfiltered list from the last load. It is never handed to the adapter directly, so filtering
	 * and the prepended entries leave it untouched.
	 */
	public ArrayList<Folder> originalFolders;
	
	/**
	 * When false, getShowFolders hides folders and feeds with no unread items, except AllItem and
	 * Fav.
	 */
	private boolean isShowAllFolder = true;
	public void setIsShowAllFolder(boolean value){
		this.isShowAllFolder = value;
	}
	/**
	 * Call after setIsShowAllFolder so the list is rebuilt from originalFolders with the new
	 * filter.
	 */
	public void refreshForShowStateChanged(){
		ArrayList<Folder> showFolders = getShowFolders();
		setShowFolders(showFolders);
	}
	/**
	 * Makes two-level copies that hold only ID, title, type and unread count, so later removals
	 * and insertions don't touch originalFolders. Groups other than AllItem and Fav are dropped
	 * when they have no children. Children's own children are not copied. Returns an empty list
	 * when nothing has been loaded.
	 */
	private ArrayList<Folder> getClonedFolders(){
		ArrayList<Folder> clonedFolders = new ArrayList<Folder>();
		
		if(originalFolders == null || originalFolders.size() == 0){
			return clonedFolders;
		}
		
		for(int i = 0;i<originalFolders.size();i++){
			Folder originalFolder = originalFolders.get(i);
			if(originalFolder.getFolderType() == FolderType.AllItem
					|| originalFolder.getFolderType() == FolderType.Fav
					|| originalFolder.getChildrenCount() != 0){
				Folder folder = new Folder();
				folder.setID(originalFolder.getID());
				folder.setTitle(originalFolder.getTitle());
				folder.setFolderType(originalFolder.getFolderType());
				folder.setUnreadNum(originalFolder.getUnreadNum());
				
				if(originalFolder.getChildrenCount() > 0){
					ArrayList<Folder> originalSubFolders = originalFolder.getChildren();
					ArrayList<Folder> subFolders = new ArrayList<Folder>();
					
					for(int j = 0;j<originalSubFolders.size();j++){
						Folder subFolder = new Folder();
						Folder originalSubFolder = originalSubFolders.get(j);
						
						subFolder.setID(originalSubFolder.getID());
						subFolder.setTitle(originalSubFolder.getTitle());
						subFolder.setFolderType(originalSubFolder.getFolderType());
						subFolder.setUnreadNum(originalSubFolder.getUnreadNum());
						
						subFolders.add(subFolder);
					}
					
					folder.setChildren(subFolders);
				}
				
				clonedFolders.add(folder);
			}
		}
		
		return clonedFolders;
	}
	/**
	 * Builds the adapter's list from fresh copies in two passes: filtering first, then prepending
	 * a view-all entry.
	 */
	private ArrayList<Folder> getShowFolders(){

		ArrayList<Folder> showFolders = getClonedFolders();
		
		if(showFolders == null || showFolders.size() == 0){
			return showFolders;
		}
		
		if(!this.isShowAllFolder){//不显示所有，只显示有未读项的文件夹。
			ArrayList<Folder> toRemoveFolders = new ArrayList<Folder>();
			int i,j;
			Folder folder;
			ArrayList<Folder> toRemoveSubFolders;
			Folder subFolder;
			for( i = 0;i<showFolders.size();i++){
				folder = showFolders.get(i);
				if(folder.getFolderType() == FolderType.AllItem
						||folder.getFolderType() == FolderType.Fav){
					continue;
				}
				
				// Example: a group with unread 3 whose children have unread 0 and 3 keeps only the
				// second child, while a group with unread 0 is dropped whole. Removals are
				// collected and applied after the loop so indexes stay valid while iterating.
				if(folder.getUnreadNum() == 0){
					toRemoveFolders.add(folder);
				}else if(folder.getChildrenCount() > 0){
					toRemoveSubFolders = new ArrayList<Folder>();
					for(j = 0;j<folder.getChildren().size();j++){
						subFolder = folder.getChild(j);
						if(subFolder.getUnreadNum() == 0){
							toRemoveSubFolders.add(subFolder);
						}
					}
					
					for(j = 0;j<toRemoveSubFolders.size();j++){
						folder.getChildren().remove(toRemoveSubFolders.get(j));
					}
				}
			}
			
			for(i = 0;i<toRemoveFolders.size();i++){
				showFolders.remove(toRemoveFolders.get(i));
			}
		}
		
		int i;
		ArrayList<Folder> subFolders;
		Folder folder;
		// Every group that still has children gets a Cloned entry at child index 0. It carries the
		// group's ID and unread count, and the group title as its parent title, so choosing it
		// opens the whole group. In the example above, the children become the view-all entry
		// followed by the unread feed.
		for(i = 0;i<showFolders.size();i++){
			folder = showFolders.get(i);
			subFolders = folder.getChildren();
			if(subFolders == null || subFolders.size() <= 0){
				continue;
			}
			
			Folder cloneFolder = new Folder();
			cloneFolder.setID(folder.getID());
			cloneFolder.setTitle("查看所有");
			cloneFolder.setUnreadNum(folder.getUnreadNum());
			cloneFolder.setFolderType(FolderType.Cloned);
			cloneFolder.setParentTitle(folder.getTitle());
			
			subFolders.add(0, cloneFolder);
		}
		
		return showFolders;
	}
	/**
	 * The adapter is created on first use and updated in place afterwards; creating it needs
	 * mExpandableListView, so onCreateView must have run.
	 */
	private void setShowFolders(ArrayList<Folder> showFolders){
		if (mSubscriptionAdapter != null) {
			mSubscriptionAdapter.setShowFolderList(showFolders);
			mSubscriptionAdapter.notifyDataSetChanged();
        } else {
        	mSubscriptionAdapter = new FolderListAdapter(showFolders);
            mExpandableListView.setAdapter(mSubscriptionAdapter);
        }
	}
	
	@Override
    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails unless the host is a MainActivity; the fragment calls back into it for
		// folder changes, syncing, cache clearing and dialogs.
		mMainActivity = (MainActivity)activity;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_explistview_folder, container, false);
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.expListview_folders);
        mExpandableListView.setOnCreateContextMenuListener(this);
        mExpandableListView.setOnChildClickListener(this);
        mExpandableListView.setOnGroupClickListener(this);
       
        // The empty view is added to the list's parent so it shows in place of the list while the
        // adapter is empty; its loading layout is what toSyncWebFolder toggles.
        View emptyView = inflater.inflate(R.layout.main_explistview_empty_view, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        ((ViewGroup)mExpandableListView.getParent()).addView(emptyView);
        mExpandableListView.setEmptyView(emptyView);

        mLoadingLayout = emptyView.findViewById(R.id.layout_loading);
        return view;
    }

	public void setOriginalFolders(ArrayList<Folder> originalFolders){
		this.originalFolders = originalFolders;
		ArrayList<Folder> showFolders = getShowFolders();
		setShowFolders(showFolders);
	}
	private boolean isLoadingWebFolder = false;
	/**
	 * Loads the saved folders and shows them if there are any, then always chains a web sync, and
	 * that sync is what clears isLoadingWebFolder. Calls made while a load is running are ignored.
	 */
	public void initialzieLocalFolders(){
		if(isLoadingWebFolder){
			return;
		}
		
		isLoadingWebFolder = true;
		GetAllFoldersLocalTask localTask = new GetAllFoldersLocalTask();
		localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<ArrayList<Folder>>() {

			@Override
			public void PreLocalTaskExecute() {
				
			}
			
			@Override
			public void PostLocalTaskExecute(ArrayList<Folder> folders) {
				if(folders == null || folders.isEmpty()){
					toSyncWebFolder(false);
					return;
				}
				
				setOriginalFolders(folders);
				
				toSyncWebFolder(false);
			}
		});
		localTask.execute();
	}
	/**
	 * Reloads from the local store without a web sync. An empty result keeps the current list, and
	 * the flag is cleared here because no web task follows.
	 */
	public void refreshLocalFolders(){
		if(isLoadingWebFolder){
			return;
		}
		
		isLoadingWebFolder = true;
		GetAllFoldersLocalTask localTask = new GetAllFoldersLocalTask();
		localTask.setAsyncLocalTaskListener(new AsyncLocalTaskListener<ArrayList<Folder>>() {

			@Override
			public void PreLocalTaskExecute() {
				
			}
			
			@Override
			public void PostLocalTaskExecute(ArrayList<Folder> folders) {
				if(!(folders == null || folders.isEmpty())){
					setOriginalFolders(folders);
				}
				
				isLoadingWebFolder = false;
			}
		});
		localTask.execute();
	}
	/**
	 * Skips the flag check but clears isLoadingWebFolder when it finishes, and the loading layout
	 * stays visible while it runs. A successful but empty result keeps the current list and sets
	 * no tip. Toasts appear only when isShowTips is true.
	 */
	public void toSyncWebFolder(final boolean isShowTips){
		GetAllFoldersHttpTask getAllFoldersHttpTask = new GetAllFoldersHttpTask();
		getAllFoldersHttpTask.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<ArrayList<Folder>>>() {
     	   
     	   @Override
			public void PreTaskExecute() {
     		   mLoadingLayout.setVisibility(View.VISIBLE);
			}
     	   @Override
			public void PostTaskExecute(XGResult<ArrayList<Folder>> result) {
     		   ArrayList<Folder> folders = result.getResult();
	   		   String tips = null;
	   		   if (result.getState() == XGResultState.Success) {
	   			if (folders != null && folders.size() > 0) {
           			setOriginalFolders(folders);
           			tips = "文件夹同步完成";
                }
               } else if (result.getState() == XGResultState.NoNetwork) {
               	tips = "文件夹同步失败,请检查网络设置";
               } else if (result.getState() == XGResultState.Exception) {
               	tips = "文件夹同步失败,请稍后再试";
               }
	   		   
	   		   if(isShowTips && tips != null){
	   			   ToastUtils.toastShow(tips);
	   		   }
	   		   mLoadingLayout.setVisibility(View.GONE);
	   		   isLoadingWebFolder = false;
			}
         });
		getAllFoldersHttpTask.execute();
	}
	@Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        boolean result = false;
        if (mSubscriptionAdapter != null) {
            // Marks the child as selected, then switches MainActivity to it, including when it is
            // the prepended view-all entry.
            mSubscriptionAdapter.setSelectedChild(groupPosition, childPosition);
            Folder subscription = (Folder) mSubscriptionAdapter.getChild(groupPosition, childPosition);
            if (subscription != null) {
                mMainActivity.changeFolder(subscription);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        boolean result = false;
        if (mSubscriptionAdapter != null) {
            mSubscriptionAdapter.setSelectedGroup(groupPosition);
            Folder subscription = (Folder) mSubscriptionAdapter.getGroup(groupPosition);
            // A group with children returns false so the list expands it; a childless group
            // switches the folder and consumes the click.
            if (subscription != null && subscription.getChildrenCount() == 0) {
                mMainActivity.changeFolder(subscription);
                result = true;
            }
        }
        return result;
    }

	@Override
	public void onClick(View v) {}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        ExpandableListView.ExpandableListContextMenuInfo info
            = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
        
        // ExpandableListView packs the child position as -1 when a group row itself is
        // long-pressed.
        int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition); 
        int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
        
        Folder folder = (Folder)mSubscriptionAdapter.getChild(groupPos, childPos);
        Folder groupFolder = (Folder)mSubscriptionAdapter.getGroup(groupPos);
        
        // No menu is built for Fav entries or when no folder is found at the pressed position.
        if (folder == null || folder.getFolderType() == FolderType.Fav) {
        	return ;
        }
        
        if(groupFolder != null){
        	longClickedFatherFolder = groupFolder.getCloned();
        }
        // Only Feed rows get the delete item, since unsubscribing needs a feed together with its
        // parent folder's ID.
        if (folder.getFolderType() == FolderType.Feed )
        {
            menu.add(Menu.NONE, MENU_ID_MARK_AS_READ, 0,   folderDialogItems.get(MENU_ID_MARK_AS_READ));
            menu.add(Menu.NONE, MENU_ID_SYNC_FOLDER, 0, folderDialogItems.get(MENU_ID_SYNC_FOLDER));
            menu.add(Menu.NONE, MENU_ID_CLEAR_CAHCE, 0, folderDialogItems.get(MENU_ID_CLEAR_CAHCE));
            menu.add(Menu.NONE, MENU_ID_DELETE_SUBSCRIPTOIN, 0, folderDialogItems.get(MENU_ID_DELETE_SUBSCRIPTOIN));
        }
        else
        {
            menu.add(Menu.NONE, MENU_ID_MARK_AS_READ, 0, folderDialogItems.get(MENU_ID_MARK_AS_READ));
            menu.add(Menu.NONE, MENU_ID_SYNC_FOLDER, 0, folderDialogItems.get(MENU_ID_SYNC_FOLDER));
            menu.add(Menu.NONE, MENU_ID_CLEAR_CAHCE, 0,  folderDialogItems.get(MENU_ID_CLEAR_CAHCE));
        }
        
        longClickedFolder = folder.getCloned();
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns false when no row has been captured yet.
        if (longClickedFolder == null) {
            return false;
        }
        
        switch (item.getItemId()) {
        	case MENU_ID_MARK_AS_READ:
        		mMainActivity.showMarkAsReadDialog(longClickedFolder);
        		break;
            case MENU_ID_SYNC_FOLDER:
                // Makes the pressed folder the current one before syncing it.
                mMainActivity.setCurrentFolder(longClickedFolder);
                mMainActivity.toSyncWebArticles(longClickedFolder);
                break;
            case MENU_ID_CLEAR_CAHCE:
                mMainActivity.clearCache(longClickedFolder);
                break;
            case MENU_ID_DELETE_SUBSCRIPTOIN:
            	deleteSubscription(longClickedFatherFolder,longClickedFolder);
                break;
        }
        
        return super.onContextItemSelected(item);
    }  
    
    private void deleteSubscription(Folder parentFolder,Folder childFolder) {
		// Both folders are needed: the child's ID is sent as the feed ID and the parent's as the
		// folder ID.
		if(childFolder == null || parentFolder == null){
   	 return;
		}
   	 UnSubscribeRssBundle bundle = new UnSubscribeRssBundle();
   	 FeedIdentify feedIdentify = new FeedIdentify();
   	 feedIdentify.setFeedId(childFolder.getID());
   	 feedIdentify.setFolderId(parentFolder.getID());
   	 bundle.setToSyncFeeds(feedIdentify);
   	 UnSubscribeRssHttpTask task = new UnSubscribeRssHttpTask(bundle);
		task.setAsyncHttpTaskListener(new AsyncHttpTaskListener<XGResult<Boolean>>() {

			@Override
			public void PreTaskExecute() {
		   		mMainActivity.showLoadingDialog("正在删除订阅..", null);
			}

			@Override
			public void PostTaskExecute(XGResult<Boolean> result) {

				String tip = null;
				XGResultState state = result.getState();
				if (state == XGResultState.Success) {
					// On a confirmed deletion the list reloads from the local store, but
					// refreshLocalFolders does nothing while another load is running. In every
					// branch the toast is shown and then the loading dialog is dismissed with
					// BaseActivity's default delay.
					if(result.getResult()){
						tip = "成功删除订阅";
						refreshLocalFolders();
					}else{
						tip = "删除失败,请稍后再试";
					}
				} else if (state == XGResultState.NoNetwork) {
					tip = "删除失败,请检查网络设置";
				} else{
					tip = "删除失败,请稍后再试";
				}
				ToastUtils.toastShow(tip);
        		mMainActivity.dismissLoadingDialog();
			}
		});
		task.execute();
   }
   
}
