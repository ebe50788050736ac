/*
 * Reports single taps on the current page of a ViewPager. Each touch event goes to a
 * GestureDetector before the normal pager dispatch, whose result is returned unchanged, so swiping
 * still works. A tap calls the listener, if one is set.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on the current page.
 */
public class ItemClickViewPager extends ViewPager {

	public interface OnItemClickListener {
		void onItemClick(View view, int index);
	}

	private OnItemClickListener onItemClickListener;
	private final GestureDetector tapDetector;

	public ItemClickViewPager(Context context) {
		this(context, null);
	}

	public ItemClickViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The page view is looked up by its tag, which is the boxed current index, so
				// pages must be tagged with their position; an untagged page gives null.
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(findViewWithTag(getCurrentItem()), getCurrentItem());
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
