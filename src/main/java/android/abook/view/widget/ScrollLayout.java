/*
 * A horizontal pager built on its own scroll offset. onLayout places child i at i times the width,
 * so scrollX equal to page times width shows that page. A drag moves the offset directly; on
 * release, snapToScreen picks the target, animates there through computeScroll and records it in
 * currentScreen, which every layout reapplies.
 */
package android.abook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each child as wide as this view, one shown at a time. A drag moves them; on
 * release it snaps to the next or previous page after a fling, else to the nearest one, and tells
 * the listener when the page changed.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScrollListener {
		/**
		 * Moved to the next page (a higher index).
		 */
		public void onScrollRight();

		/**
		 * Moved to the previous page.
		 */
		public void onScrollLeft();
	}

	/**
	 * Pixels per second, because the velocity is computed over 1000 ms. A faster fling moves one
	 * page regardless of position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private int currentScreen;
	private float lastX;
	private boolean isBeingDragged;
	private OnScrollListener onScrollListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets this view's own specs, so with an exact width every page is exactly
			// as wide as the view.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		scrollTo(currentScreen * width, 0);
	}

	/**
	 * Scrolls to the page, clamped to the pages there are.
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dx = whichScreen * getWidth() - getScrollX();
		// The duration equals the distance in pixels, so a 480-pixel move takes 480 ms and a move
		// of 0 ends at once.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		int previous = currentScreen;
		currentScreen = whichScreen;
		// The listener learns only the direction. Snapping back to the same page calls neither
		// method.
		if (onScrollListener != null && whichScreen > previous) {
			onScrollListener.onScrollRight();
		} else if (onScrollListener != null && whichScreen < previous) {
			onScrollListener.onScrollLeft();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			// A touch down during a settle is taken at once, so a moving page can be caught. On a
			// still view, children keep the touch until a horizontal move passes touchSlop.
			isBeingDragged = !scroller.isFinished();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - lastX) > touchSlop) {
			lastX = event.getX();
			isBeingDragged = true;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset follows the finger one to one and is not clamped, so a drag can go past
			// the first or last page until release snaps back.
			scrollBy((int) (lastX - event.getX()), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// Positive velocity is a finger moving right, which means the previous page.
			if (velocity > SNAP_VELOCITY) {
				snapToScreen(currentScreen - 1);
			} else if (velocity < -SNAP_VELOCITY) {
				snapToScreen(currentScreen + 1);
			} else {
				// Rounds to the nearest page: with width 480 and scrollX 250, (250 + 240) / 480 =
				// 1.
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			isBeingDragged = false;
			break;
		}
		return true;
	}
}
