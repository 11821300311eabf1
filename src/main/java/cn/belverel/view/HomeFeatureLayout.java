/*
 * Shows a horizontally scrolling row of pages, one inflated layout per RSS item, and keeps the
 * scroll aligned to whole pages. setFeatureItems builds the row and installs a touch listener that
 * first offers each event to a gesture detector. A qualifying fling moves the active page by one.
 * A lift or cancel that is not a fling snaps to the nearest page. Both paths share mActiveFeature
 * and use the view's own measured width as the page width.
 */
package cn.belverel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSItem;

public class HomeFeatureLayout extends HorizontalScrollView {
	private static final int SWIPE_MIN_DISTANCE = 5;
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	private GestureDetector mGestureDetector;
	private ArrayList<RSSItem> mItems = null;
	/**
	 * Index of the page the view is aligned to; the fling handler keeps it between 0 and the item
	 * count minus one.
	 */
	private int mActiveFeature = 0;

	public HomeFeatureLayout(Context context) {
		super(context);
	}

	public HomeFeatureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HomeFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * items must not be null. Each call replaces the wrapper row with a new one holding one
	 * inflated layout per item.
	 */
	public void setFeatureItems(ArrayList<RSSItem> items, int layoutId) {
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		// A scroll view holds only one direct child, so the previous wrapper row is removed before
		// the new one is added.
		removeAllViews();
		addView(internalWrapper);
		// Populate the HorizontalScrollView with one view per item
		mItems = items;
		int length = mItems.size();
		for (int i = 0; i < length; i++) {
			// Only the item count is used here, and each layout's root must be a LinearLayout or
			// the cast fails.
			LinearLayout featureLayout = (LinearLayout)View.inflate(getContext(), layoutId, null);
			internalWrapper.addView(featureLayout);
		}
		// If we've received a touch event pass it to the gesture detector
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Snap to the nearest feature
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Rounds to the nearest page: a width of 400 and scrollX of 650 give (650 +
					// 200) / 400 = 2, so the view scrolls to 800.
					mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					return true;
				} else {
					return false;
				}
			}
		});
		// Set up our gesture detector
		mGestureDetector = new GestureDetector(new MyGestureDetector());
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A finger moving left by more than 5 px at over 300 px/s advances one page and
				// stops at the last item; with 3 items, page 2 stays 2.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Left
					int featureWidth = getMeasuredWidth();
					mActiveFeature = (mActiveFeature < (mItems.size() - 1))? mActiveFeature + 1:mItems.size() -1;
					smoothScrollTo(mActiveFeature*featureWidth, 0);
					return true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// Right
					int featureWidth = getMeasuredWidth();
					mActiveFeature = (mActiveFeature > 0)? (mActiveFeature - 1):0;
					smoothScrollTo(mActiveFeature*featureWidth, 0);
					return true;
				}
			} catch (Exception e) {
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
			}
			return false;
		}
	}
}
