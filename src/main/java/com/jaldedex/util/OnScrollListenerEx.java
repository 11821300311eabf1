/*
 * Turns the end of a scroll at the list's bottom into one call of a load-more callback.
 */
package com.jaldedex.util;

import android.widget.AbsListView;

/**
 * Scroll listener of the paged lists: when the scrolling stops with the last row in sight, the
 * callback is told to load the next page.
 */
public class OnScrollListenerEx implements AbsListView.OnScrollListener {

	public interface AutoLoadCallBack {
		void execute();
	}

	private AutoLoadCallBack mCallBack;

	public OnScrollListenerEx(AutoLoadCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// It fires again at each stop at the bottom, even while a page is still loading, so the
		// callback has to ignore repeats.
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
			mCallBack.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
