/*
 * Keeps a window of loaded pages, from mFirstPosition on, laid side by side from x 0, so the
 * scroll offset counts from the first loaded page. A drag moves the scroll directly, and the
 * release starts a Scroller snap to a page. When the snap ends, computeScroll recentres the window
 * on the new page with loadPages, scrolls to that page's new offset and tells the indicator.
 */
package com.jaldedex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.lansavio.android.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Shows the views of an adapter one page at a time, side by side; a horizontal swipe turns to the
 * next or previous page. Only the page in sight and sidebuffer pages on each side of it are
 * made; a page that leaves that range hands its view back to the adapter for reuse.
 */
public class ViewFlow extends AdapterView<Adapter> {
	/**
	 * In pixels per second, since the tracker is read with computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter mAdapter;
	private int mSideBuffer;
	/** The views of the pages from mFirstPosition on, laid out side by side. */
	private ArrayList<View> mLoadedViews = new ArrayList<View>();
	private int mFirstPosition;
	private int mCurrentPosition;
	/** The page being scrolled to, as an index into mLoadedViews, or -1. */
	private int mNextScreen = -1;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastMotionX;
	private boolean mDragging;
	private FlowIndicator mIndicator;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// With the default of 2, up to five pages are loaded: the current one and two on each
		// side.
		mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		mAdapter = adapter;
		// The old adapter's views are dropped, so loadPages makes every page anew rather than
		// reusing them by position.
		removeAllViewsInLayout();
		mLoadedViews.clear();
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		int index = mCurrentPosition - mFirstPosition;
		return index < mLoadedViews.size() ? mLoadedViews.get(index) : null;
	}

	/**
	 * Shows the page of the given position at once, without scrolling.
	 */
	@Override
	public void setSelection(int position) {
		// Stopping the snap and clearing mNextScreen keeps computeScroll from later moving to a
		// page of the old state.
		mScroller.forceFinished(true);
		mNextScreen = -1;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Clamped into range: position 10 with 4 items loads page 3, and with no items it loads 0
		// and makes no page.
		loadPages(Math.max(0, Math.min(position, count - 1)));
		// Before the first layout the width is 0; onLayout scrolls again once the size is known.
		scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
		switched();
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		mIndicator = indicator;
		mIndicator.setViewFlow(this);
		switched();
	}

	/**
	 * Makes the page of position current and keeps the views of the pages around it, making the
	 * missing ones from the views that fell out of range.
	 */
	private void loadPages(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int first = Math.max(0, position - mSideBuffer);
		// For position 5, sidebuffer 2 and 7 items, the window is 3 to 6.
		int last = Math.min(count - 1, position + mSideBuffer);
		LinkedList<View> spare = new LinkedList<View>();
		for (int i = 0; i < mLoadedViews.size(); i++) {
			int p = mFirstPosition + i;
			if (p < first || p > last) {
				spare.add(mLoadedViews.get(i));
			}
		}
		ArrayList<View> views = new ArrayList<View>();
		for (int p = first; p <= last; p++) {
			int i = p - mFirstPosition;
			if (i >= 0 && i < mLoadedViews.size()) {
				views.add(mLoadedViews.get(i));
			} else {
				// Pages new to the window reuse views that left it; when none is spare, poll gives
				// null and the adapter makes a new one.
				views.add(mAdapter.getView(p, spare.poll(), this));
			}
		}
		// Children are re-added in page order so child i is page first + i, which onLayout relies
		// on; addViewInLayout asks for no layout itself, hence requestLayout below.
		removeAllViewsInLayout();
		for (View view : views) {
			addViewInLayout(view, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		mLoadedViews = views;
		mFirstPosition = first;
		mCurrentPosition = position;
		requestLayout();
		invalidate();
	}

	private void switched() {
		if (mIndicator != null) {
			mIndicator.onSwitched(getSelectedView(), mCurrentPosition);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Only on a size change and when no snap runs, so a rotation keeps the current page in
		// view without cutting a snap short.
		if (changed && mScroller.isFinished()) {
			scrollTo((mCurrentPosition - mFirstPosition) * width, 0);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (mIndicator != null) {
			// Makes the offset absolute for the indicator: first page 3, width 480 and scroll 960
			// give 2400, the start of page 5.
			int offset = mFirstPosition * getWidth();
			mIndicator.onScrolled(offset + h, v, offset + oldh, oldv);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mDragging = true;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Once this is true, the rest of the gesture goes to onTouchEvent instead of the children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		int width = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mLastMotionX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left raises the scroll, and the result is held within the loaded
			// pages.
			int x = getScrollX() + (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			scrollTo(Math.max(0, Math.min(x, (mLoadedViews.size() - 1) * width)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// Picks the nearest page by rounding: width 480 and scroll 700 give (700 + 240) / 480
			// = 1.
			int screen = width == 0 ? 0 : (getScrollX() + width / 2) / width;
			int current = mCurrentPosition - mFirstPosition;
			// A quick swipe turns one page even when it moved less than half a page.
			if (velocity > SNAP_VELOCITY && current > 0) {
				screen = current - 1;
			} else if (velocity < -SNAP_VELOCITY && current < mLoadedViews.size() - 1) {
				screen = current + 1;
			}
			snapToScreen(screen);
			break;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		mNextScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, so 240 px take 240 ms.
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != -1) {
			int position = mFirstPosition + mNextScreen;
			mNextScreen = -1;
			if (position != mCurrentPosition) {
				loadPages(position);
				scrollTo((mCurrentPosition - mFirstPosition) * getWidth(), 0);
				switched();
			}
		}
	}
}
