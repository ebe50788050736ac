/*
 * An ImageView that can set its height from its drawable's aspect ratio after normal measuring.
 */
package com.taobao.newxp.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CYCImageView extends ImageView {

	private boolean autoFitHeight;

	public CYCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When set, the height follows the drawable's aspect ratio at the measured width.
	 */
	public void setAutoFitHeight(boolean autoFitHeight) {
		this.autoFitHeight = autoFitHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getDrawable();
		// Guards against division by zero and against the -1 that drawables without an intrinsic
		// size report.
		if (autoFitHeight && drawable != null && drawable.getIntrinsicWidth() > 0) {
			int width = getMeasuredWidth();
			// Integer math with the multiplication first: width 320 with a 640x300 drawable gives
			// 320*300/640 = 150.
			setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
		}
	}
}
