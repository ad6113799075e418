/*
 * Draws a header view over the top of the list for the section of the first visible row. After
 * each layout, onLayout passes the first visible position to configureHeaderView. That method asks
 * the adapter for a state, lets it fill the header, then measures it and lays it out at a y
 * offset. dispatchDraw draws it after the rows while headerVisible is set. The header is never
 * added as a child, so the list itself has to measure, lay out and draw it.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a section header pinned at its top. The adapter tells the state
 * for the first visible row; the list measures, lays out and draws the header itself.
 */
public class PinnedHeaderListView extends ListView {

	/**
	 * The list shows a pinned header only when its adapter implements this interface.
	 */
	public interface PinnedHeaderAdapter {
		/** 0 = no header, 1 = header at the top, 2 = header pushed up by the next section. */
		int getPinnedHeaderState(int position);

		/**
		 * The shown code always passes 255 for alpha.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private View header;
	/**
	 * Written only by configureHeaderView and read by dispatchDraw on the next frame.
	 */
	private boolean headerVisible;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		header = view;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		configureHeaderView(getFirstVisiblePosition());
	}

	/** Updates the pinned header for the given first visible row. */
	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		// A missing header, an empty adapter, or a list that has no width yet (so the header
		// cannot be measured to it) all hide the header.
		if (header == null || !(adapter instanceof PinnedHeaderAdapter) || adapter.getCount() == 0
				|| getWidth() == 0) {
			headerVisible = false;
			return;
		}
		PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
		switch (pinned.getPinnedHeaderState(position)) {
		case 1:
			pinned.configurePinnedHeader(header, position, 255);
			placeHeader(0);
			headerVisible = true;
			break;
		case 2:
			pinned.configurePinnedHeader(header, position, 255);
			measureHeader();
			int headerHeight = header.getMeasuredHeight();
			View first = getChildAt(0);
			int bottom = first != null ? first.getBottom() : headerHeight;
			// Slide the header up as the section's last row leaves
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			placeHeader(y);
			headerVisible = true;
			break;
		default:
			headerVisible = false;
			break;
		}
		invalidate();
	}

	private void measureHeader() {
		// Re-measures only when the header has asked for layout or the list width has changed.
		// Width is forced to the list's width. Height is exact for a positive layout height,
		// otherwise unspecified so the header takes its content height.
		if (header.isLayoutRequested() || header.getMeasuredWidth() != getWidth()) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
		}
	}

	private void placeHeader(int y) {
		measureHeader();
		header.layout(0, y, header.getMeasuredWidth(), y + header.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after super so the header lies over the rows.
			drawChild(canvas, header, getDrawingTime());
		}
	}
}
