/*
 * Trims a feed's oldest stored articles by a count and then inserts new ones. Both steps run
 * inside one try, so any exception skips what is left and the task returns false.
 */
package com.peldevo.xreader.task.local.db;

import android.text.TextUtils;

import com.peldevo.xreader.App;
import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.store.db.ArticleItemOperation;
import com.peldevo.xreader.task.local.AsyncLocalTask;

import java.util.ArrayList;

public class DeleteDirtyAndSaveNewArticlesLocalTask extends AsyncLocalTask<String, Integer, Boolean> {

	private String feedId;
	/**
	 * Unboxed at the comparison, so a null count throws inside the try and the task returns false.
	 */
	private Integer toDeleteNum;
	private ArrayList<Article> toSaveArticles;

	public DeleteDirtyAndSaveNewArticlesLocalTask(String feedId, Integer toDeleteNum, ArrayList<Article> toSaveArticles) {
		this.feedId = feedId;
		this.toDeleteNum = toDeleteNum;
		this.toSaveArticles = toSaveArticles;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		if (feedId == null || TextUtils.isEmpty(feedId)) {
			return false;
		}
		boolean isSuccess = false;
		try {
			// 删除旧文章
			if (toDeleteNum >= 0) {
				// Zero passes the check, so the call runs with a count of 0; only a negative count
				// skips the trim.
				ArticleItemOperation.deleteOldestArticle(feedId, toDeleteNum, App.getInstance());
			}
			// 保存新文章
			if (toSaveArticles != null && !toSaveArticles.isEmpty()) {
				// A null or empty list skips the insert and still counts as success.
				ArticleItemOperation.insertArticleList(toSaveArticles, App.getInstance());
			}
			isSuccess = true;
		} catch (Exception ex) {
		}
		return isSuccess;
	}
}
