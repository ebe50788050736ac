/*
 * A ViewGroup that sizes each child to its layout params width and the strip's full height. It
 * places the children left to right with a margin after each and scrolls horizontally only within
 * their span. Layout and every scroll change recompute which children overlap the viewport, and
 * the listener is told when the first or last index changes. Touches are always consumed; a move
 * past the touch slop starts a drag, which scrolls by the finger's movement while scrolling is on.
 */
package com.taobao.newxp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's views side by side, getLayoutMargin() apart, as its direct children, and
 * scrolls sideways on a drag while scrolling is on.
 */
public abstract class AbsHorizontalStrip extends ViewGroup {

	/**
	 * Hears when the range of visible children changes; first and last are inclusive.
	 */
	public interface OnChildVisibleChangedListener {
		void onChildVisibleChanged(int first, int last);
	}

	private boolean scrollAble = true;
	private int layoutMargin;
	private int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;
	/**
	 * -1 means no child visible; these hold the last range seen so the listener hears only
	 * changes.
	 */
	private int firstVisible = -1, lastVisible = -1;
	private OnChildVisibleChangedListener childVisibleChanged;

	public AbsHorizontalStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 6dp rounded to whole pixels, e.g. at density 2.5 the sum 15.5 truncates to 15px.
		layoutMargin = (int) (6 * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollAble(boolean scrollAble) {
		this.scrollAble = scrollAble;
	}

	public int getLayoutMargin() {
		return layoutMargin;
	}

	public void setChildVisibleChanged(OnChildVisibleChangedListener childVisibleChanged) {
		this.childVisibleChanged = childVisibleChanged;
	}

	/**
	 * Replaces the children with one view per adapter item.
	 */
	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
	}

	/**
	 * The indexes of the children that show within the strip, in ascending order.
	 */
	public List<Integer> getVisibleChild() {
		List<Integer> visible = new ArrayList<Integer>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A child counts when it overlaps the viewport, scrollX to scrollX plus width, by any
			// amount; one that only touches an edge does not.
			if (child.getRight() > getScrollX() && child.getLeft() < getScrollX() + getWidth())
				visible.add(i);
		}
		return visible;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The child's layout params width is used as an exact size, so it must be a real pixel
			// width, as FeedStripAdapter's boxWidth is; the height is forced to the strip's own.
			child.measure(MeasureSpec.makeMeasureSpec(child.getLayoutParams().width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			// The margin follows each child, e.g. children 100 wide with margin 6 sit at 0, 106
			// and 212.
			x += child.getMeasuredWidth() + layoutMargin;
		}
		// Re-clamps the current scroll, since new children or a new width may have moved the
		// maximum.
		scrollTo(getScrollX(), 0);
		notifyVisibleChange();
	}

	/**
	 * Keeps the scroll within the children's span.
	 */
	@Override
	public void scrollTo(int x, int y) {
		int max = 0;
		if (getChildCount() > 0)
			max = Math.max(0, getChildAt(getChildCount() - 1).getRight() - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, max)), y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		notifyVisibleChange();
	}

	private void notifyVisibleChange() {
		List<Integer> visible = getVisibleChild();
		int first = visible.isEmpty() ? -1 : visible.get(0);
		int last = visible.isEmpty() ? -1 : visible.get(visible.size() - 1);
		if (first != firstVisible || last != lastVisible) {
			firstVisible = first;
			lastVisible = last;
			// The range is recorded even when it becomes empty, but the listener hears only a
			// non-empty range.
			if (childVisibleChanged != null && first >= 0)
				childVisibleChanged.onChildVisibleChanged(first, last);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// downX anchors the slop test for the whole gesture; lastX tracks the previous event
			// for each scroll step.
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop)
				dragging = true;
			if (dragging && scrollAble)
				scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
