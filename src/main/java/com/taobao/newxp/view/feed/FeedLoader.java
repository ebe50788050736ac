package com.taobao.newxp.view.feed;

import android.content.Context;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's entry point: loads a slot's Feed from the ad server. A fresh answer is the online
 * feed and is kept as the slot's cache; when the server fails or has no promoters, the slot's
 * kept snapshot is the cache feed.
 */
public class FeedLoader {

	/**
	 * Called on the main thread.
	 */
	public interface Callback {
		void onFeedLoaded(Feed feed);

		/**
		 * The server failed and the slot has no kept snapshot.
		 */
		void onFeedFailed(String slotId);
	}

	private static final Map<String, Feed.FeedSnapshot> cache = new HashMap<String, Feed.FeedSnapshot>();

	public static void load(Context context, final String slotId, final Callback callback) {
		AlimmContext.init(context);
		final ExchangeDataService service = new ExchangeDataService(slotId);
		service.mContext = context.getApplicationContext();
		service.requestDataAsyn(new ExchangeDataService.DataReceiver() {
			@Override
			public void onDataReceived(List<Promoter> promoters) {
				Feed feed = new Feed(slotId);
				if (promoters != null && promoters.size() > 0) {
					Feed.FeedSnapshot snapshot = new Feed.FeedSnapshot(promoters, service);
					feed.setOnlineFeed(snapshot);
					cache.put(slotId, snapshot);
				} else if (cache.containsKey(slotId)) {
					feed.setCacheFeed(cache.get(slotId));
				} else {
					callback.onFeedFailed(slotId);
					return;
				}
				callback.onFeedLoaded(feed);
			}
		});
	}
}
