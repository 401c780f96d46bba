package com.peldevo.xreader.task.http.bundle;

import com.peldevo.xreader.model.FeedIdentify;

import java.util.ArrayList;

public class SubscribeRssBundle
{
	/**
	 * Always "0"; UnSubscribeRssBundle uses "1" for the opposite action.
	 */
	private final static String SUBSCRIBE_FLAG = "0";
	private ArrayList<FeedIdentify> toSyncFeeds;

	public String getSubscribeFlag()
	{
		return SUBSCRIBE_FLAG;
	}

	public ArrayList<FeedIdentify> getToSyncFeeds()
	{
		return this.toSyncFeeds;
	}

	/**
	 * Wraps one feed in a new list; a null feed leaves any earlier list in place.
	 */
	public void setToSyncFeeds(FeedIdentify toSyncFeeds)
	{
		if (null != toSyncFeeds)
		{
			ArrayList<FeedIdentify> toSyncFeedList = new ArrayList<FeedIdentify>();
			toSyncFeedList.add(toSyncFeeds);
			this.toSyncFeeds = toSyncFeedList;
		}
	}

	public void setToSyncFeeds(ArrayList<FeedIdentify> toSyncFeeds)
	{
		this.toSyncFeeds = toSyncFeeds;
	}
}
