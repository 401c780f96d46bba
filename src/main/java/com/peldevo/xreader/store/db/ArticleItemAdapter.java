package com.peldevo.xreader.store.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.peldevo.xreader.model.Article;
import com.peldevo.xreader.model.ArticleReadState;
import com.peldevo.xreader.model.FeedInfo;
import com.peldevo.xreader.model.FeedReadState;

//将数据库中的数据转换为Item供显示的ArticleItem
public class ArticleItemAdapter {
	
	/**
	 * The cursor must already sit on a row. A null cursor or a missing since_id column gives null.
	 */
	public static String adapterToSinceId(Cursor cursor) {
        String sinceId = null;
        if (cursor != null) {
            int sinceIdIndex = cursor.getColumnIndex("since_id");
            if (sinceIdIndex != -1) {
                sinceId = cursor.getString(sinceIdIndex);
            }
        } 
        return sinceId;
    }
	
	public static String adapterToArticleId(Cursor cursor) {
		String articleId = null;
		if (cursor != null) {
			int articleIdIndex = cursor.getColumnIndex("article_id");
			if (articleIdIndex != -1) {
				articleId = cursor.getString(articleIdIndex);
			}
		}
		return articleId;
	}
	
	public static String adapterToFeedId(Cursor cursor) {
        String feedId = null;
        if (cursor == null) {
            feedId = null;
        } else {
            int feedIdIndex = cursor.getColumnIndex("feed_id");
            if (feedIdIndex != -1) {
                feedId = cursor.getString(feedIdIndex);
            }
        }
        return feedId;
    }
	
	/**
	 * A null cursor gives null, not an empty FeedInfo. A column missing from the query leaves that
	 * field unset, so callers can select only the columns they need.
	 */
	public static FeedInfo adapterToFeedInfo(Cursor cursor) {
        FeedInfo feed = null;
        if (cursor == null) {
            feed = null;
        } else {
            feed = new FeedInfo();
            int feedIdIndex = cursor.getColumnIndex("feed_id");
            if (feedIdIndex != -1) {
                feed.setFeedId(cursor.getString(feedIdIndex));
            }
            
            int countIndex = cursor.getColumnIndex("count");
            if (countIndex != -1) {
                feed.setCount(cursor.getInt(countIndex));
            }
            
            int sinceIdIndex = cursor.getColumnIndex("since_id");
            if (sinceIdIndex != -1) {
                feed.setSinceId(cursor.getString(sinceIdIndex));
            }
            
            int maxIdIndex = cursor.getColumnIndex("max_id");
            if (maxIdIndex != -1) {
                feed.setMaxId(cursor.getString(maxIdIndex));
            }
            
        }
        return feed;
    }
	
	/**
	 * Never returns null: a null cursor or a missing is_read column both give false. The stored
	 * flag is a string and is converted by Article.getIsRead.
	 */
	public static Boolean adapterToArticleIsRead(Cursor cursor) {
	    Boolean isRead = false;
        if (cursor == null) {
            isRead = false;
        } else {
            int readFlagIndex = cursor.getColumnIndex("is_read");
            if (readFlagIndex != -1) {
                String readFlag = cursor.getString(readFlagIndex);
                isRead = Article.getIsRead(readFlag);
            }
        }
        return isRead;
	}
	
	/**
	 * is_read is copied as the raw stored string. Conversion is left to the model's setter.
	 */
	public static ArticleReadState adapterToArticleReadState(Cursor cursor) {
        ArticleReadState articleReadState = null;
        if (cursor == null) {
            articleReadState = null;
        } else {
            articleReadState = new ArticleReadState();
            int articleidIndex = cursor.getColumnIndex("article_id");
            if (articleidIndex != -1) {
                articleReadState.setArticleId(cursor.getString(articleidIndex));
            }
            int readFlagIndex = cursor.getColumnIndex("is_read");
            if (readFlagIndex != -1) {
                articleReadState.setIsRead(cursor.getString(readFlagIndex));
            }
        }
        return articleReadState;
    }
	
	/**
	 * Same rules as adapterToArticleReadState. A column missing from the query leaves that field
	 * unset.
	 */
	public static FeedReadState adapterToFeedReadState(Cursor cursor) {
        FeedReadState feedReadState = null;
        if (cursor == null) {
            feedReadState = null;
        } else {
            feedReadState = new FeedReadState();
            int feedIdIndex = cursor.getColumnIndex("feed_id");
            if (feedIdIndex != -1) {
                feedReadState.setFeedID(cursor.getString(feedIdIndex));
            }
            int readStateIndex = cursor.getColumnIndex("is_read");
            if (readStateIndex != -1) {
                feedReadState.setIsRead(cursor.getString(readStateIndex));
            }
        }
        return feedReadState;
    }
	
	public static String adapterToArticleContent(Cursor cursor) {
        String content = null;
        if (cursor == null) {
            content = null;
        } else {
            int contentIndex = cursor.getColumnIndex("content");
            if (contentIndex != -1) {
                content = cursor.getString(contentIndex);
            }
        }
        return content;
    }
	
	/**
	 * Every column is optional. A list query that leaves out content or description still builds
	 * an Article, with those fields unset.
	 */
	public static Article adapterToArticle(Cursor cursor) {
		Article article = null;
		if (cursor == null) {
			article = null;
		} else {
		    article = new Article();
			int articleIdIndex = cursor.getColumnIndex("article_id");
			if (articleIdIndex != -1) {
			    article.setID(cursor.getString(articleIdIndex));
			}
			
			int feedIdIndex = cursor.getColumnIndex("feed_id");
			if (feedIdIndex != -1) {
			    article.setFeedID(cursor.getString(feedIdIndex));
			}
			
			int feedNameIndex = cursor.getColumnIndex("feed_name");
			if (feedNameIndex != -1) {
			    article.setFeedName(cursor.getString(feedNameIndex));
            }
			
			int timeIndex = cursor.getColumnIndex("time");
            if (timeIndex != -1) {
                // time is read with getInt, matching the Integer written by
                // articleAdapterToContentValues.
                article.setTime(cursor.getInt(timeIndex));
            }
			
			int titleIndex = cursor.getColumnIndex("title");
			if (titleIndex != -1) {
			    article.setTitle(cursor.getString(titleIndex));
			}
			
			int readFlagIndex = cursor.getColumnIndex("is_read");
			if (readFlagIndex != -1) {
			    article.setIsRead(cursor.getString(readFlagIndex));
			}
			
			int favFlagIndex = cursor.getColumnIndex("is_fav");
			if (favFlagIndex != -1) {
			    article.setIsFav(cursor.getString(favFlagIndex));
			}
			
			int urlIndex = cursor.getColumnIndex("url");
			if (urlIndex != -1) {
			    article.setUrl(cursor.getString(urlIndex));
			}
			
			int contentIndex = cursor.getColumnIndex("content");
			if (contentIndex != -1) {
			    article.setContent(cursor.getString(contentIndex));
			}
			
			int descIndex = cursor.getColumnIndex("description");
			if (descIndex != -1) {
			    article.setDescription(cursor.getString(descIndex));
			}
		}
		return article;
	}
	
	/**
	 * Single-column values for partial updates. Columns not named here stay unchanged by an
	 * update.
	 */
	public static ContentValues contentAdapterToContentValues(String content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("content", content);
        return contentValues;
    }
	
	/**
	 * is_fav is stored as the given string flag, in the same form adapterToArticle reads back
	 * through setIsFav.
	 */
	public static ContentValues favFlagAdapterToContentValues(String isFavFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_fav", isFavFlag);
        return contentValues;
    }
	
	public static ContentValues readFlagAdapterToContentValues(String isReadFlag) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_read", isReadFlag);
        return contentValues;
    }
	
	/**
	 * Writes every column that adapterToArticle reads. Any column renamed here must be renamed
	 * there too, or it will be skipped when read back.
	 */
	public static ContentValues articleAdapterToContentValues(Article article) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("article_id", article.getID());
        contentValues.put("feed_id", article.getFeedID());
        contentValues.put("feed_name", article.getFeedName());
        contentValues.put("time", Integer.valueOf(article.getTime()));
        contentValues.put("title", article.getTitle());
        contentValues.put("is_read", article.getIsRead());
        contentValues.put("is_fav", article.getIsFav());
        contentValues.put("url", article.getUrl());
        contentValues.put("content", article.getContent());
        contentValues.put("description", article.getDescription());
        return contentValues;
    }
}
