package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The view that FeedViewFactory builds a feed into.
 */
public class FeedView extends FrameLayout {

	public FeedView(Activity activity) {
		super(activity);
	}
}
