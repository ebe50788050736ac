/*
 * Adds tap detection to the horizontal strip. Every touch goes to a GestureDetector before normal
 * dispatch. A single tap is mapped through the scroll offset to the child under it, which is
 * reported with its index.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.newxp.view.AbsHorizontalStrip;

/**
 * Reports a tap on one of its children.
 */
public class ItemClickStrip extends AbsHorizontalStrip {

	public interface OnItemClickListener {
		void onItemClick(View view, int index);
	}

	private OnItemClickListener onItemClickListener;
	private final GestureDetector tapDetector;

	public ItemClickStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding scrollX turns the touch x into the children's layout coordinates; a tap
				// in the margin between children falls in none and reports nothing.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (onItemClickListener != null && x >= child.getLeft() && x < child.getRight())
						onItemClickListener.onItemClick(child, i);
				}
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
		// The detector only watches the events; each one still reaches the children and the
		// strip's own drag handling.
		return super.dispatchTouchEvent(ev);
	}
}
