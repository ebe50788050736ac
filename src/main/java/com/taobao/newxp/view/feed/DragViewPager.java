/*
 * A pager whose scrolling can be switched off and that claims horizontal drags from its ancestors.
 * scrollTo does nothing unless setScrollAble(true) has been called, because the flag starts false.
 * dispatchTouchEvent adds up the X and Y travel of the gesture. While that travel is under the
 * touch slop, or is mostly horizontal, it asks parents not to intercept. Every event still goes on
 * to ItemClickViewPager.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DragViewPager extends ItemClickViewPager {

	public DragViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragViewPager(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private boolean scrollAble;

	public void setScrollAble(boolean scrollAble) {
		this.scrollAble = scrollAble;
	}

	/**
	 * While scrollAble is false, every call is dropped, so the content offset stays where it was.
	 */
	@Override
	public void scrollTo(int x, int y) {
		if (scrollAble)
			super.scrollTo(x, y);
	}

	private float lastY;
	private float lastX;
	private int touchSlop = 10;
	private float sumDeltaY;
	private float sumDeltaX;
	private boolean isDragging = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Movement sums are cleared when a gesture ends (ACTION_UP or ACTION_CANCEL), not on ACTION_DOWN.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			lastX = ev.getX();
			isDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			lastY = 0;
			lastX = 0;
			sumDeltaY = 0;
			sumDeltaX = 0;
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with a slop of 8: moves of (5,1) and then (5,2) give sumDeltaX 10 and
			// sumDeltaY 3. The second move therefore sets isDragging to true and keeps the
			// gesture.
			isDragging = false;
			sumDeltaY += Math.abs(lastY - ev.getY());
			sumDeltaX += Math.abs(lastX - ev.getX());
			lastY = ev.getY();
			lastX = ev.getX();

			if (sumDeltaX > touchSlop && sumDeltaX > sumDeltaY) {
				isDragging = true;
			}else{
				isDragging = false;
			}
			
			// below the slop keep the gesture; past it, keep it only for a horizontal drag
			if(!(sumDeltaY > touchSlop) && !(sumDeltaX > touchSlop)){
				requestDisallowInterceptTouchEvent(true);
			}else{
				requestDisallowInterceptTouchEvent(isDragging);
			}
			break;
		}
		return 	super.dispatchTouchEvent(ev);
	}
}
