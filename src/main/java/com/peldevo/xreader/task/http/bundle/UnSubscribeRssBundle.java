package com.peldevo.xreader.task.http.bundle;

import com.peldevo.xreader.model.FeedIdentify;

import java.util.ArrayList;

public class UnSubscribeRssBundle extends BundleBase
{
	/**
	 * Always "1", the counterpart of SubscribeRssBundle's "0".
	 */
	private final static String UN_SUBSCRIBE_FALG = "1";
	private ArrayList<FeedIdentify> toSyncFeeds;

	public String getUnSubscribeFlag()
	{
		return UN_SUBSCRIBE_FALG;
	}

	public ArrayList<FeedIdentify> getToSyncFeeds()
	{
		return this.toSyncFeeds;
	}

	/**
	 * Replaces the list with a one-element list; null is ignored and keeps any earlier list.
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
