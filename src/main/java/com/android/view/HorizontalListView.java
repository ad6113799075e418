/*
 * Shows an adapter's items side by side and scrolls them with a horizontal drag. rebuild creates
 * one child per adapter item whenever the adapter is set or changes. onMeasure sizes each child,
 * and onLayout places the children left to right, shifted left by scrollOffset, and works out
 * maxScroll. A GestureDetector updates scrollOffset on drags and turns taps into performItemClick.
 * Scrolling re-runs layout instead of using scrollTo.
 */
package com.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Small horizontal list: builds one child per adapter item (no recycling), lays them
 * out left to right, scrolls by dragging and reports taps through OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	// Pixels scrolled to the left, and the widest allowed
	private int scrollOffset;
	/**
	 * Total content width minus view width, recalculated on each layout; 0 until the first layout.
	 */
	private int maxScroll;
	private final GestureDetector detector;

	/**
	 * Any change to the adapter's data rebuilds every child and jumps back to the start.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event makes the detector receive the scroll and tap
				// events that follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (Math.abs(dx) > Math.abs(dy) && getParent() != null) {
					// Keep the enclosing list from taking the horizontal drag
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// dx is positive when the finger moves left. Example: an offset of 100 with dx =
				// 30 gives 130, clamped between 0 and maxScroll.
				int offset = Math.max(0, Math.min(maxScroll, scrollOffset + (int) dx));
				if (offset != scrollOffset) {
					scrollOffset = offset;
					requestLayout();
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Hit rects are in this view's coordinates, and there is one child per
						// item, so the child index is the adapter position.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// The old adapter stops notifying this view, so its changes no longer trigger
			// rebuilds.
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	private void rebuild() {
		removeAllViewsInLayout();
		// The offset resets because the new children may be narrower than the old scroll position.
		scrollOffset = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView means a fresh view for every item, since old children were
				// removed above.
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Children without layout params get WRAP_CONTENT in both directions.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				// preventRequestLayout is true, so adding many children doesn't request a layout
				// each time; the single requestLayout below covers them.
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vertical = getPaddingTop() + getPaddingBottom();
		// An unspecified width lets each child take its natural width, however many there are.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, vertical, lp.height));
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// resolveSize keeps the summed width and tallest height within what the parent allows.
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
				resolveSize(maxHeight + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Starting x left of the padding by scrollOffset scrolls every child together.
		int x = getPaddingLeft() - scrollOffset;
		int y = getPaddingTop();
		int contentWidth = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			contentWidth += child.getMeasuredWidth();
		}
		// Example: 1000px of content in a 400px view gives a maxScroll of 600; content narrower
		// than the view gives 0.
		maxScroll = Math.max(0, contentWidth - getWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the detector doesn't consume go to AdapterView's default handling.
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
