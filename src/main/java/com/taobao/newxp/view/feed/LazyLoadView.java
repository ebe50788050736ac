/*
 * A FrameLayout that passes the width and height specs of each measure pass to an optional
 * listener.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Tells its listener each time it is measured, before its children are.
 */
public class LazyLoadView extends FrameLayout {

	public interface OnMeasuredListener {
		void onMeasured(int widthMeasureSpec, int heightMeasureSpec);
	}

	private OnMeasuredListener measuredListener;

	public LazyLoadView(Context context) {
		super(context);
	}

	public void setMeasuredListener(OnMeasuredListener measuredListener) {
		this.measuredListener = measuredListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The listener runs before super.onMeasure, so whatever it does to the children is
		// measured in this same pass.
		if (measuredListener != null)
			measuredListener.onMeasured(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
