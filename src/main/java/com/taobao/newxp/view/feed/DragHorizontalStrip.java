/*
 * Keeps a horizontal drag inside this strip so that ancestor views do not take it over. For each
 * gesture, dispatchTouchEvent adds up the absolute X and Y travel. Once that travel passes the
 * system touch slop, it asks the parent not to intercept only while horizontal travel is larger.
 * Every event is then passed on to ItemClickStrip unchanged.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DragHorizontalStrip extends ItemClickStrip {


	public DragHorizontalStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * The constructor body runs after field initializers, so this 10 is always replaced by the
	 * scaled system touch slop.
	 */
	private int touchSlop = 10;

	private float lastY;
	private float lastX;
	private float sumDeltaY;
	private float sumDeltaX;
	private boolean isDragging = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
			isDragging = false;
			// The sums are cleared only on ACTION_UP or ACTION_CANCEL, so they build up across
			// every move of one gesture.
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
