/*
 * Host activity that points the library at an ad server, then loads slot 60001. On success it
 * shows the feed view as the whole content; on failure it puts the slot id in the title.
 */
package com.taobao.newxp.example;

import android.app.Activity;
import android.os.Bundle;

import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.view.feed.Feed;
import com.taobao.newxp.view.feed.FeedLoader;
import com.taobao.newxp.view.feed.FeedViewFactory;

/**
 * README's example: the host app's part.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is read in onCreate, so a test must set example.server before the activity is
		// built.
		ExchangeConstants.SERVER_URL = System.getProperty("example.server", "http://localhost:8765");
		FeedViewFactory.context = getApplicationContext();
		FeedLoader.load(this, "60001", new FeedLoader.Callback() {
			@Override
			public void onFeedLoaded(Feed feed) {
				setContentView(FeedViewFactory.getFeedView(ExampleActivity.this, feed));
			}

			@Override
			public void onFeedFailed(String slotId) {
				setTitle("No ads for slot " + slotId);
			}
		});
	}
}
