/*
 * Lists Folder feeds in rows that show title, description and a checked or unchecked marker taken
 * from Folder.getIsSelected. changeItemSelectedState updates that marker directly on a row already
 * on screen, through the holder in its tag, without rebinding the list.
 */
package com.peldevo.xreader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevo.xreader.App;
import com.peldevo.xreader.R;
import com.peldevo.xreader.model.Folder;

import java.util.ArrayList;

public class SearchFeedListAdapter extends BaseAdapter {

	private ArrayList<Folder> feedList;
	private LayoutInflater layoutInflater;

	public SearchFeedListAdapter(ArrayList<Folder> feedList) {
		layoutInflater = LayoutInflater.from(App.getInstance());
		this.feedList = feedList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem likewise returns null for a null list or a position
		// past the end.
		return feedList == null ? 0 : feedList.size();
	}

	@Override
	public Object getItem(int position) {
		return (feedList != null && position < feedList.size()) ? feedList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Folder feed = feedList.get(position);

		View layout = null;
		ViewHolder holder = null;

		if (convertView == null) {
			layout = layoutInflater.inflate(
					R.layout.search_rss_listviewitem_feed, null);
			holder = new ViewHolder();
			// The tag is set before the views are found, but it holds the same holder object, so
			// the order does not matter.
			layout.setTag(holder);

			holder.textViewFeedName = (TextView) layout
					.findViewById(R.id.textview_feedname);
			holder.textViewDescription = (TextView) layout
					.findViewById(R.id.textview_description);
			holder.imageViewAddState = (ImageView) layout
					.findViewById(R.id.imageview_add_state);
		} else {
			layout = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textViewFeedName.setText(feed.getTitle());
		holder.textViewDescription.setText(feed.getDescription());

		// The marker is rebuilt from the model on every bind, so a recycled row never keeps
		// another feed's state.
		if (feed.getIsSelected()) {
			holder.imageViewAddState
					.setBackgroundResource(R.drawable.search_rss_checked_bg_selector);
		} else {
			holder.imageViewAddState
					.setBackgroundResource(R.drawable.search_rss_unchecked_bg_selector);
		}

		return layout;
	}

	/**
	 * Changes only the row's marker, not the Folder; unless the model is updated too, the next
	 * getView redraws the old state. A view with no holder tag is ignored.
	 */
	public void changeItemSelectedState(boolean isSelected, View parent) {
		ViewHolder holder = (ViewHolder) parent.getTag();
		if (holder != null) {
			if (isSelected) {
				holder.imageViewAddState
						.setBackgroundResource(R.drawable.search_rss_checked_bg_selector);
			} else {
				holder.imageViewAddState
						.setBackgroundResource(R.drawable.search_rss_unchecked_bg_selector);
			}
		}
	}

	private class ViewHolder {
		TextView textViewFeedName;
		TextView textViewDescription;
		ImageView imageViewAddState;
	}

}
