/*
 * Converts between rows of the article table and model objects: the adapterTo methods read the row
 * a Cursor is positioned on, and the ToContentValues methods build values for inserts and updates.
 * Each reader looks up columns by name and skips any the query did not select, since
 * getColumnIndex gives -1 for them, so a narrow projection yields an object with only those fields
 * set. A null cursor gives null for objects and strings and false for the read flag. No method
 * moves the cursor, so the caller must position it on a row first.
 */
package com.peldevo.xreader.store.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.model.FeedReadState;
import com.peldevo.xreader.store.db.Tables.ArticleItemTable;

//将数据库中的数据转换为Item供显示的ArticleItem
public class ArticleItemAdapter {
	
	/**
	 * Returns null both when the cursor is null and when SINCE_ID is not in the projection.
	 */
	public static String adapterToSinceId(Cursor cursor) {
        String sinceId = null;
        if (cursor != null) {
            int sinceIdIndex = cursor.getColumnIndex(ArticleItemTable.SINCE_ID);
            if (sinceIdIndex != -1) {
                sinceId = cursor.getString(sinceIdIndex);
            }
        } 
        return sinceId;
    }
	
	/**
	 * Same lookup pattern for the article id column.
	 */
	public static String adapterToArticleId(Cursor cursor) {
		String articleId = null;
		if (cursor != null) {
			int articleIdIndex = cursor.getColumnIndex(ArticleItemTable.ARTICLE_ID);
			if (articleIdIndex != -1) {
				articleId = cursor.getString(articleIdIndex);
			}
		}
		return articleId;
	}
	
	/**
	 * Same lookup pattern for the feed id column.
	 */
	public static String adapterToFeedId(Cursor cursor) {
        String feedId = null;
        if (cursor == null) {
            feedId = null;
        } else {
            int feedIdIndex = cursor.getColumnIndex(ArticleItemTable.FEED_ID);
            if (feedIdIndex != -1) {
                feedId = cursor.getString(feedIdIndex);
            }
        }
        return feedId;
    }
	
	/**
	 * Any non-null cursor yields a new FeedInfo even if none of the four columns is present, so
	 * callers cannot use null to detect a missing column.
	 */
	public static FeedInfo adapterToFeedInfo(Cursor cursor) {
        FeedInfo feed = null;
        if (cursor == null) {
            feed = null;
        } else {
            feed = new FeedInfo();
            int feedIdIndex = cursor.getColumnIndex(ArticleItemTable.FEED_ID);
            if (feedIdIndex != -1) {
                feed.setFeedId(cursor.getString(feedIdIndex));
            }
            
            int countIndex = cursor.getColumnIndex(ArticleItemTable.COUNT);
            if (countIndex != -1) {
                feed.setCount(cursor.getInt(countIndex));
            }
            
            int sinceIdIndex = cursor.getColumnIndex(ArticleItemTable.SINCE_ID);
            if (sinceIdIndex != -1) {
                feed.setSinceId(cursor.getString(sinceIdIndex));
            }
            
            int maxIdIndex = cursor.getColumnIndex(ArticleItemTable.MAX_ID);
            if (maxIdIndex != -1) {
                feed.setMaxId(cursor.getString(maxIdIndex));
            }
            
        }
        return feed;
    }
	
	/**
	 * The column holds a string flag that Article.getIsRead turns into a boolean; a null cursor or
	 * missing column both give false, the same as an unread article.
	 */
	public static Boolean adapterToArticleIsRead(Cursor cursor) {
	    Boolean isRead = false;
        if (cursor == null) {
            isRead = false;
        } else {
            int readFlagIndex = cursor.getColumnIndex(ArticleItemTable.IS_READ);
            if (readFlagIndex != -1) {
                String readFlag = cursor.getString(readFlagIndex);
                isRead = Article.getIsRead(readFlag);
            }
        }
        return isRead;
	}
	
	/**
	 * Keeps the read flag as the raw stored string rather than converting it as
	 * adapterToArticleIsRead does.
	 */
	public static ArticleReadState adapterToArticleReadState(Cursor cursor) {
        ArticleReadState articleReadState = null;
        if (cursor == null) {
            articleReadState = null;
        } else {
            articleReadState = new ArticleReadState();
            int articleidIndex = cursor.getColumnIndex(ArticleItemTable.ARTICLE_ID);
            if (articleidIndex != -1) {
                articleReadState.setArticleId(cursor.getString(articleidIndex));
            }
            int readFlagIndex = cursor.getColumnIndex(ArticleItemTable.IS_READ);
            if (readFlagIndex != -1) {
                articleReadState.setIsRead(cursor.getString(readFlagIndex));
            }
        }
        return articleReadState;
    }
	
	/**
	 * Pairs a feed id with one row's read flag; both fields stay unset when their column is
	 * absent.
	 */
	public static FeedReadState adapterToFeedReadState(Cursor cursor) {
        FeedReadState feedReadState = null;
        if (cursor == null) {
            feedReadState = null;
        } else {
            feedReadState = new FeedReadState();
            int feedIdIndex = cursor.getColumnIndex(ArticleItemTable.FEED_ID);
            if (feedIdIndex != -1) {
                feedReadState.setFeedID(cursor.getString(feedIdIndex));
            }
            int readStateIndex = cursor.getColumnIndex(ArticleItemTable.IS_READ);
            if (readStateIndex != -1) {
                feedReadState.setIsRead(cursor.getString(readStateIndex));
            }
        }
        return feedReadState;
    }
	
	/**
	 * Returns only the CONTENT column, for reading an article's body without building a full
	 * Article.
	 */
	public static String adapterToArticleContent(Cursor cursor) {
        String content = null;
        if (cursor == null) {
            content = null;
        } else {
            int contentIndex = cursor.getColumnIndex(ArticleItemTable.CONTENT);
            if (contentIndex != -1) {
                content = cursor.getString(contentIndex);
            }
        }
        return content;
    }
	
	/**
	 * Fills every field that articleAdapterToContentValues writes; TIME is read with getInt,
	 * matching the Integer it is stored as.
	 */
	public static Article adapterToArticle(Cursor cursor) {
		Article article = null;
		if (cursor == null) {
			article = null;
		} else {
		    article = new Article();
			int articleIdIndex = cursor.getColumnIndex(ArticleItemTable.ARTICLE_ID);
			if (articleIdIndex != -1) {
			    article.setID(cursor.getString(articleIdIndex));
			}
			
			int feedIdIndex = cursor.getColumnIndex(ArticleItemTable.FEED_ID);
			if (feedIdIndex != -1) {
			    article.setFeedID(cursor.getString(feedIdIndex));
			}
			
			int feedNameIndex = cursor.getColumnIndex(ArticleItemTable.FEED_NAME);
			if (feedNameIndex != -1) {
			    article.setFeedName(cursor.getString(feedNameIndex));
            }
			
			int timeIndex = cursor.getColumnIndex(ArticleItemTable.TIME);
            if (timeIndex != -1) {
                article.setTime(cursor.getInt(timeIndex));
            }
			
			int titleIndex = cursor.getColumnIndex(ArticleItemTable.TITLE);
			if (titleIndex != -1) {
			    article.setTitle(cursor.getString(titleIndex));
			}
			
			int readFlagIndex = cursor.getColumnIndex(ArticleItemTable.IS_READ);
			if (readFlagIndex != -1) {
			    article.setIsRead(cursor.getString(readFlagIndex));
			}
			
			int favFlagIndex = cursor.getColumnIndex(ArticleItemTable.IS_FAV);
			if (favFlagIndex != -1) {
			    article.setIsFav(cursor.getString(favFlagIndex));
			}
			
			int urlIndex = cursor.getColumnIndex(ArticleItemTable.URL);
			if (urlIndex != -1) {
			    article.setUrl(cursor.getString(urlIndex));
			}
			
			int contentIndex = cursor.getColumnIndex(ArticleItemTable.CONTENT);
			if (contentIndex != -1) {
			    article.setContent(cursor.getString(contentIndex));
			}
			
			int descIndex = cursor.getColumnIndex(ArticleItemTable.DESCRIPTION);
			if (descIndex != -1) {
			    article.setDescription(cursor.getString(descIndex));
			}
		}
		return article;
	}
	
	/**
	 * Single-column values used to update just one field of an existing row; the other columns are
	 * left as they are.
	 */
	public static ContentValues contentAdapterToContentValues(String content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ArticleItemTable.CONTENT, content);
        return contentValues;
    }
	
	/**
	 * Stores the favourite flag in the same string form that adapterToArticle reads back with
	 * setIsFav.
	 */
	public static ContentValues favFlagAdapterToContentValues(String isFavFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ArticleItemTable.IS_FAV, isFavFlag);
        return contentValues;
    }
	
	/**
	 * Stores the read flag string that adapterToArticleIsRead later converts through
	 * Article.getIsRead.
	 */
	public static ContentValues readFlagAdapterToContentValues(String isReadFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ArticleItemTable.IS_READ, isReadFlag);
        return contentValues;
    }
	
	/**
	 * Writes every column that adapterToArticle reads.
	 */
	public static ContentValues articleAdapterToContentValues(Article article) {
        // The article must not be null, since every getter is called on it.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ArticleItemTable.ARTICLE_ID, article.getID());
        contentValues.put(ArticleItemTable.FEED_ID, article.getFeedID());
        contentValues.put(ArticleItemTable.FEED_NAME, article.getFeedName());
        // Boxed explicitly so ContentValues picks its Integer overload.
        contentValues.put(ArticleItemTable.TIME, Integer.valueOf(article.getTime()));
        contentValues.put(ArticleItemTable.TITLE, article.getTitle());
        contentValues.put(ArticleItemTable.IS_READ, article.getIsRead());
        contentValues.put(ArticleItemTable.IS_FAV, article.getIsFav());
        contentValues.put(ArticleItemTable.URL, article.getUrl());
        contentValues.put(ArticleItemTable.CONTENT, article.getContent());
        contentValues.put(ArticleItemTable.DESCRIPTION, article.getDescription());
        return contentValues;
    }
}
