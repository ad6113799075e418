/*
 * A list that asks for more rows when a scroll reaches its end. onScrollStateChanged tracks
 * whether the user is scrolling and re-arms at the start of each new drag. onScroll works out
 * whether the last data row is visible and, if so, calls loadMore and shows the footer spinner.
 * The loading and firedThisScroll flags keep a single scroll from firing twice. onLoadComplete
 * clears loading.
 */
package com.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.pelveno.R;

/**
 * ListView with a "loading" footer (R.layout.bottom_load). When a user scroll brings the
 * last row into view it calls OnLoadMore.loadMore() once; onLoadComplete() ends
 * the loading state. Scrolling the last row out of view also re-arms it, so a request that
 * never completes does not block later ones.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMore {
		void loadMore();
	}

	private OnLoadMore onLoadMore;
	private View progressBar;
	/**
	 * Starts idle, so onScroll calls during the first layout never trigger a load.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	private boolean loading;
	// Set once loadMore fired during the current drag, so one drag fires at most once
	private boolean firedThisScroll;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		// Passing the list view style attribute keeps the platform's default ListView look.
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View footer = LayoutInflater.from(context).inflate(R.layout.bottom_load, this, false);
		progressBar = footer.findViewById(R.id.load_more_progressBar);
		progressBar.setVisibility(View.GONE);
		// The footer is not selectable and is counted out of the rows in onScroll.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setLoadMoreListen(OnLoadMore onLoadMore) {
		this.onLoadMore = onLoadMore;
	}

	/** Ends the loading state; the next scroll to the end may load again. */
	public void onLoadComplete() {
		loading = false;
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			// Only a new touch drag resets the flag; a fling carries on from the same drag.
			firedThisScroll = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row before the footer is visible
		int rowsEnd = totalItemCount - getFooterViewsCount();
		// Requiring more rows than headers keeps an empty list from counting as at the end.
		boolean atEnd = rowsEnd > getHeaderViewsCount() && firstVisibleItem + visibleItemCount >= rowsEnd;
		if (!atEnd) {
			// Leaving the end clears loading even if onLoadComplete never came, so a later scroll
			// can fire again.
			loading = false;
			return;
		}
		// An idle state means this onScroll came from a layout or data change rather than the
		// user, so it doesn't load.
		if (scrollState != SCROLL_STATE_IDLE && !loading && !firedThisScroll && onLoadMore != null) {
			loading = true;
			firedThisScroll = true;
			progressBar.setVisibility(View.VISIBLE);
			onLoadMore.loadMore();
		}
	}
}
