/*
 * Shows folders as an expandable list: each Folder is a group, and the folders returned by its
 * getChild are the child rows. The adapter keeps one selection, either a group with child -1 or a
 * group and child pair. setSelectedChild and setSelectedGroup set it and redraw the list, and
 * getGroupView and getChildView compare each row against it to choose the selected or normal
 * background. Rows show the folder title and an unread count that is hidden at zero.
 */
package com.peldevo.xreader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.xreader.App;
import com.peldevo.xreader.R;
import com.peldevo.xreader.model.Folder;

import java.util.ArrayList;

public class FolderListAdapter extends BaseExpandableListAdapter {

	private ArrayList<Folder> folderList;
	/**
	 * Selection starts on the first group, where a child value of -1 means no child is selected.
	 */
	private int currentSelectedGroupPosition = 0;
	private int currentSelectedChildPosition = -1;

	private LayoutInflater mLayoutInflater;

	public FolderListAdapter(ArrayList<Folder> subscriptionList) {
		mLayoutInflater = LayoutInflater.from(App.getInstance());
		folderList = subscriptionList;
	}

	/**
	 * Replaces the list reference without notifying, so a redraw has to come from a selection
	 * setter or notifyDataSetChanged.
	 */
	public void setShowFolderList(ArrayList<Folder> folders) {
		this.folderList = folders;
	}

	@Override
	public int getGroupCount() {
		return folderList.size();
	}

	@Override
	public int getChildrenCount(int group) {
		return folderList.get(group).getChildrenCount();
	}

	@Override
	public Object getGroup(int group) {
		return folderList.get(group);
	}

	/**
	 * Group -1 yields null and child -1 yields the group folder itself, so a (group, -1) selection
	 * maps to the group; any other values index into the lists.
	 */
	@Override
	public Object getChild(int group, int child) {
		if (group == -1) {
			return null;
		} else {
			if (child == -1) {
				return folderList.get(group);
			} else {
				return folderList.get(group).getChild(child);
			}
		}
	}

	@Override
	public long getGroupId(int group) {
		return 0;
	}

	@Override
	public long getChildId(int group, int child) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Both selection setters call notifyDataSetChanged so the old and new rows repaint their
	 * backgrounds.
	 */
	public void setSelectedChild(int group, int child) {
		currentSelectedGroupPosition = group;
		currentSelectedChildPosition = child;
		notifyDataSetChanged();
	}

	public void setSelectedGroup(int group) {
		currentSelectedGroupPosition = group;
		currentSelectedChildPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public View getGroupView(int group, boolean isExpanded, View convertView,
			ViewGroup parent) {

		View layout = null;
		ViewHolder holder = null;
		Folder folder = folderList.get(group);

		if (convertView == null) {
			layout = mLayoutInflater.inflate(
					R.layout.main_explistview_groupitem_folder, null);
			holder = new ViewHolder();

			holder.iconImageView = (ImageView) layout
					.findViewById(R.id.imageview_foldericon);
			holder.subscriptionNameTextView = (TextView) layout
					.findViewById(R.id.textview_foldername);
			holder.unreadNumTextView = (TextView) layout
					.findViewById(R.id.textview_unreadnum);

			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}

		holder.iconImageView.setBackgroundResource(folder.getIconRes());
		holder.subscriptionNameTextView.setText(folder.getTitle());

		// At zero unread the count is set to GONE, so it takes no space; otherwise the number is
		// shown, for example 5 as "5".
		if (folder.getUnreadNum() == 0) {
			holder.unreadNumTextView.setVisibility(View.GONE);
		} else {
			holder.unreadNumTextView.setText(String.valueOf(folder
					.getUnreadNum()));
			holder.unreadNumTextView.setVisibility(View.VISIBLE);
		}

		// A group is drawn as selected only when it is the selected group and no child is
		// selected; selecting a child leaves its group drawn as normal.
		if (group == currentSelectedGroupPosition
				&& currentSelectedChildPosition == -1) {
			layout.setBackgroundResource(R.drawable.main_explistview_groupitem_selected_bg_selector);
		} else {
			layout.setBackgroundResource(R.drawable.main_explistview_groupitem_normal_bg_selector);
		}

		return layout;
	}

	@Override
	public View getChildView(int group, int child, boolean isLastChild,
			View convertView, ViewGroup parent) {

		View layout = null;
		ViewHolder holder = null;
		Folder groupFolder = folderList.get(group);
		Folder folder = groupFolder.getChild(child);

		// Child rows use the same ViewHolder, but their layout has no icon, so iconImageView stays
		// null here.
		if (convertView == null) {
			layout = mLayoutInflater.inflate(
					R.layout.main_explistview_childitem_folder, null);
			holder = new ViewHolder();

			holder.subscriptionNameTextView = (TextView) layout
					.findViewById(R.id.textview_foldername);
			holder.unreadNumTextView = (TextView) layout
					.findViewById(R.id.textview_unreadnum);

			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}

		holder.subscriptionNameTextView.setText(folder.getTitle());

		if (folder.getUnreadNum() == 0) {
			holder.unreadNumTextView.setVisibility(View.GONE);
		} else {
			holder.unreadNumTextView.setText(String.valueOf(folder
					.getUnreadNum()));
			holder.unreadNumTextView.setVisibility(View.VISIBLE);
		}

		if (group == currentSelectedGroupPosition
				&& child == currentSelectedChildPosition) {
			layout.setBackgroundResource(R.drawable.main_explistview_childitem_selected_bg_selector);
		} else {
			layout.setBackgroundResource(R.drawable.main_explistview_childitem_normal_bg_selector);
		}

		return layout;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}

	class ViewHolder {
		ImageView iconImageView;
		TextView subscriptionNameTextView;
		TextView unreadNumTextView;
	}

}
