/*
 * Lets list rows slide left to uncover buttons. setAdapter wraps the caller's adapter in
 * MenuAdapter, whose getView puts each row view into a SwipeRow with a menu built once by the
 * creator. ACTION_DOWN records the start point and row and closes any other open row. A mostly
 * horizontal move past the touch slop starts a swipe that takes over the gesture. Later moves
 * shift the row, and lifting the finger settles it fully open or closed. openRow holds the single
 * row left open.
 */
package com.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide left to reveal the menu built by a SwipeMenuCreator.
 * Tapping a menu item calls OnMenuItemClickListener and closes the row.
 * The adapter is wrapped; data set observers go straight to the caller's adapter.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * A move must exceed this distance in pixels before it counts as a swipe.
	 */
	private final int touchSlop;
	private float downX;
	private float downY;
	/**
	 * The row's offset at ACTION_DOWN, so dragging an already open row continues from -menuWidth.
	 */
	private int startOffset;
	private boolean swiping;
	/**
	 * The row under the last ACTION_DOWN. It is null outside rows or over children that are not
	 * SwipeRows, such as header or footer views.
	 */
	private SwipeRow touchRow;
	private SwipeRow openRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Null passes through so the list can be cleared. Otherwise getAdapter afterwards returns
		// the wrapper, not the caller's adapter.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			int position = pointToPosition((int) downX, (int) downY);
			// pointToPosition gives an adapter position; the child index subtracts the first
			// visible position.
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchRow = row instanceof SwipeRow ? (SwipeRow) row : null;
			if (openRow != null && openRow != touchRow) {
				// Touching another row closes the open one
				openRow.setOffset(0);
				openRow = null;
			}
			startOffset = touchRow != null ? touchRow.offset : 0;
		} else if (action == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && !swiping) {
			// Moves can arrive here without passing intercept (when no child took the DOWN), so
			// swipe detection is repeated.
			startSwipe(ev);
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// Example: an open row with a 160 px menu starts at -160. A 60 px drag right gives
			// -100, and setOffset keeps the value within -160..0.
			touchRow.setOffset(startOffset + (int) (ev.getX() - downX));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Settle open when more than half of the menu shows
			boolean open = touchRow.offset < -touchRow.menuWidth / 2;
			touchRow.setOffset(open ? -touchRow.menuWidth : 0);
			openRow = open ? touchRow : null;
			swiping = false;
		}
		return true;
	}

	/** Starts a swipe on a horizontal drag over a row that has a menu. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Short drags, drags more vertical than horizontal, and rows without buttons are left to
		// the list's scrolling.
		if (touchRow == null || touchRow.menuWidth == 0 || Math.abs(dx) <= touchSlop
				|| Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		swiping = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Cancel the list's own press and scroll handling
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	/** Row holder: the caller's row view with the menu laid out to its right. */
	private class SwipeRow extends ViewGroup {

		/**
		 * Replaced through setContent when the wrapped adapter returns a different view for a
		 * recycled row.
		 */
		View content;
		final LinearLayout menuView;
		final SwipeMenu menu;
		int menuWidth;
		/**
		 * The adapter position last bound in getView, reported to the click listener.
		 */
		int position;
		// Horizontal shift of the row, from -menuWidth (open) to 0 (closed)
		int offset;

		SwipeRow(Context context, View content, final SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setBackground(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener's boolean result is not used; the row closes either way.
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, menu, index);
						}
						setOffset(0);
						if (openRow == SwipeRow.this) {
							openRow = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				// Summed once here; the menu is built only when the SwipeRow is created, so it is
				// never recomputed.
				menuWidth += item.getWidth();
			}
			addView(menuView);
			setContent(content);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view);
		}

		void setOffset(int x) {
			// Clamped example: with menuWidth 120, x = -200 gives -120 and x = 30 gives 0.
			offset = Math.max(-menuWidth, Math.min(0, x));
			placeChildren();
			invalidate();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Reads the content's height param, so the content must carry layout params by the
			// time it is measured.
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		private void placeChildren() {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Both children move together: the content at offset, the menu right after it. At
			// -menuWidth the menu's right edge meets the row's right edge.
			content.layout(offset, 0, offset + width, height);
			menuView.layout(width + offset, 0, width + offset + menuWidth, height);
		}
	}

	/** Wraps each row of the caller's adapter in a SwipeRow; everything else is passed through. */
	private class MenuAdapter implements ListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only SwipeRows are reused. The inner content view goes back to the caller's adapter
			// as its convertView.
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = adapter.getView(position, row != null ? row.content : null, parent);
			if (row == null) {
				SwipeMenu menu = new SwipeMenu();
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), content, menu);
			} else if (row.content != content) {
				row.setContent(content);
			}
			// A row being bound to a position is closed below, so it must not stay recorded as
			// open.
			if (openRow == row) {
				openRow = null;
			}
			row.position = position;
			// A recycled row may not be laid out again, so close it here
			row.setOffset(0);
			return row;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered on the caller's adapter itself, so its notifyDataSetChanged
			// reaches the list directly.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through unchanged. Every row is a SwipeRow, so a recycled row of a
			// type still holds content of that type.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}
	}
}
