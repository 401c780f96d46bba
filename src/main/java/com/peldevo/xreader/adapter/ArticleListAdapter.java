/*
 * Supplies a list view with articles and builds each row from one of two layouts, chosen by
 * ArticleListSetting.getIsShowDescription. getView reuses a recycled row when its holder was built
 * for the current layout choice; otherwise it inflates a new row and holder. It then fills the
 * text fields and colors the title by read state. The backing list is shared with the caller:
 * setArticleList stores the reference, and addMoreItems and removeAllItems change it in place and
 * notify the view. getCount, getItem, getLastItemID, addMoreItems and removeAllItems are
 * synchronized on the adapter.
 */
package com.peldevo.xreader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevo.xreader.App;
import com.peldevo.xreader.R;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.store.setting.ArticleListSetting;

import java.util.ArrayList;

public class ArticleListAdapter extends BaseAdapter {

	private ArrayList<Article> articleList;
	private LayoutInflater mLayoutInflater;

	/**
	 * Title colors for read and unread articles are read once in the constructor, so getView does
	 * no resource lookups for each row.
	 */
	private int titleReadedColor;
	private int titleNormalColor;

	public ArticleListAdapter(ArrayList<Article> articles) {
		mLayoutInflater = LayoutInflater.from(App.getInstance());
		initializeColor();
		setArticleList(articles);
	}

	private void initializeColor() {
		titleReadedColor = App.getInstance().getColor(R.color.main_listviewitem_title_color_readed);
		titleNormalColor = App.getInstance().getColor(R.color.main_listviewitem_title_color_normal);
	}

	public void setArticleList(ArrayList<Article> articles) {
		this.articleList = articles;
	}

	public ArrayList<Article> getArticleList() {
		return articleList;
	}
	
	@Override
	public synchronized int getCount() {
		// A null list counts as empty, so the view shows no rows until a list is set.
		return articleList == null ? 0 : articleList.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		// Returns null instead of throwing when the list is null or the position is past the end.
		return (articleList != null && position < articleList.size()) ? articleList.get(position) : null;
	}

	/**
	 * Gives the ID of the final article, or null when there is no list or it is empty; for
	 * example, three articles yield the third one's ID.
	 */
	public synchronized String getLastItemID() {
		return (articleList != null && articleList.size() != 0) ? articleList
				.get(articleList.size() - 1).getID() : null;
	}

	/**
	 * Appends into the same list object given to the constructor or setArticleList, so the
	 * caller's list grows too; a null list is started afresh. A null argument is ignored.
	 */
	public synchronized void addMoreItems(ArrayList<Article> moreArticles) {
		if (moreArticles != null) {
			if (articleList == null) {
				articleList = new ArrayList<Article>();
			}
			articleList.addAll(moreArticles);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears the shared list in place, so the caller's list empties too; with no list it does
	 * nothing and sends no notification.
	 */
	public synchronized void removeAllItems() {
		if (articleList != null) {
			articleList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a row with no parent, using the description layout when the setting is on and the
	 * default layout otherwise.
	 */
	private View getView() {
		View view = null;
		if (ArticleListSetting.getIsShowDescription()) {
			view = mLayoutInflater.inflate(
					R.layout.main_listview_item_article_with_description,
					null);
		} else {
			view = mLayoutInflater.inflate(
					R.layout.main_listview_item_article_default,
					null);
		}
		
		return view;
	}

	/**
	 * Binds the text views of the layout that matches the current setting and stores that setting
	 * in templateFlag, so getView can later spot a recycled row built for the other layout.
	 */
	private ViewHolderBase getViewHolder(View view) {
		ViewHolderBase viewholder = null;
		if (ArticleListSetting.getIsShowDescription()) {
			ViewHolderWithDesc descHolder = new ViewHolderWithDesc();
			descHolder.textViewSource = (TextView) view
					.findViewById(R.id.textview_source);
			descHolder.textViewTime = (TextView) view.findViewById(R.id.textview_time);
			descHolder.textViewTitle = (TextView) view.findViewById(R.id.textview_title);
			descHolder.textViewDescription = (TextView) view
					.findViewById(R.id.textview_description);
			viewholder = descHolder;
		} else {
			ViewHolderDefault defaultHolder = new ViewHolderDefault();
			defaultHolder.textViewSource = (TextView) view
					.findViewById(R.id.textview_source);
			defaultHolder.textViewTime = (TextView) view.findViewById(R.id.textview_time);
			defaultHolder.textViewTitle = (TextView) view.findViewById(R.id.textview_title);
			viewholder = defaultHolder;
		}
		
		viewholder.templateFlag = ArticleListSetting.getIsShowDescription();
		
		return viewholder;
	}

	/**
	 * Fills source, time and title, and also the description for the description holder; a null
	 * holder or a null article leaves the row unchanged.
	 */
	private void updateViewHoldValue(ViewHolderBase viewholder,
			Article article) {
		if (viewholder != null && article != null) {
			if (viewholder instanceof ViewHolderDefault) {
				ViewHolderDefault defaultHolder = (ViewHolderDefault) viewholder;
				defaultHolder.textViewSource.setText(article.getFeedName());
				defaultHolder.textViewTime.setText(article.getShowTime());
				defaultHolder.textViewTitle.setText(article.getTitle());
			}
			else if (viewholder instanceof ViewHolderWithDesc){
				ViewHolderWithDesc descHolder = (ViewHolderWithDesc) viewholder;
				descHolder.textViewSource.setText(article.getFeedName());
				descHolder.textViewTime.setText(article.getShowTime());
				descHolder.textViewTitle.setText(article.getTitle());
				descHolder.textViewDescription.setText(article.getDescription());
			}
		}
	}

	/**
	 * Sets only the title color; any holder that is not a ViewHolderDefault is cast to
	 * ViewHolderWithDesc.
	 */
	private void updateViewByReadState(ViewHolderBase viewholder,
			Boolean isRead) {
		if (viewholder != null) {
			if (viewholder instanceof ViewHolderDefault) {
				ViewHolderDefault defaultHolder = (ViewHolderDefault) viewholder;
				if (isRead)
					defaultHolder.textViewTitle.setTextColor(titleReadedColor);
				else
					defaultHolder.textViewTitle.setTextColor(titleNormalColor);
			}
			else {
				ViewHolderWithDesc descHolder = (ViewHolderWithDesc) viewholder;
				if (isRead)
					descHolder.textViewTitle.setTextColor(titleReadedColor);
				else
					descHolder.textViewTitle.setTextColor(titleNormalColor);
			}
		}
	}
	
	private void updateViewBg(View view) {
		view.setBackgroundResource(R.drawable.main_listviewitem_normal_bg_selector);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Article article = articleList.get(position);
		View view = null;

		ViewHolderBase viewholder = null;

		if (convertView == null) {
			view = getView();
			viewholder = getViewHolder(view);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolderBase) convertView.getTag();
			// If the setting has changed since this row was built, its holder has the wrong
			// fields, so a new row is inflated instead of reusing convertView.
			if (viewholder.templateFlag != ArticleListSetting.getIsShowDescription()) {
				view = getView();
				viewholder = getViewHolder(view);
				view.setTag(viewholder);
			}
			else {
				view = convertView;
			}
		}

		updateViewHoldValue(viewholder, article);
		updateViewByReadState(viewholder, article.isRead());
		// The background is reset on every bind, so a recycled row gets the normal selector.
		updateViewBg(view);

		return view;
	}

	class ViewHolderBase {
		boolean templateFlag;
	}

	class ViewHolderDefault extends ViewHolderBase {
		TextView textViewSource;
		TextView textViewTime;
		TextView textViewTitle;
	}

	class ViewHolderWithDesc extends ViewHolderBase {
		TextView textViewSource;
		TextView textViewTime;
		TextView textViewTitle;
		TextView textViewDescription;
	}

}
