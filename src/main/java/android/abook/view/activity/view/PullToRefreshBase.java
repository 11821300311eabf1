/*
 * A vertical LinearLayout that stacks header, content and footer and reveals them by its own
 * scroll offset, not by resizing. scrollY 0 shows only the content, a negative scrollY the header
 * and a positive one the footer. startDrag decides whether a move begins a pull, and pull maps the
 * finger to the offset while stepping between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Release
 * either settles into REFRESHING and calls the listener, or scrolls home. Every settle is animated
 * by the Scroller through computeScroll, and onRefreshComplete is the only way out of REFRESHING.
 */
package android.abook.view.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.lansavio.android.R;

/**
 * A view that scrolls (T) between a header and a footer TopLoadingLayout, both kept out of sight.
 * Pulling down at the top of the view shows the header, pulling up at its bottom the footer; let
 * go past the whole header (footer) and it stays shown while the listener refreshes, until
 * onRefreshComplete. Attributes (R.styleable.PullToRefresh): ptrMode (pullDownFromTop,
 * pullUpFromBottom, both: the default), ptrHeaderBackground, ptrHeaderTextColor,
 * ptrAdapterViewBackground.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * These are bit flags: MODE_BOTH is the OR of the two directions, so startDrag tests mode with
	 * & and a subclass can clear one bit.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * The pull stays PULL_TO_REFRESH until it passes the header or footer height, becomes
	 * RELEASE_TO_REFRESH past it, and is REFRESHING from release until onRefreshComplete.
	 */
	static final int PULL_TO_REFRESH = 0;
	static final int RELEASE_TO_REFRESH = 1;
	static final int REFRESHING = 2;

	/**
	 * The header moves half as far as the finger.
	 */
	static final float FRICTION = 2.0f;
	/**
	 * Milliseconds for every settle that smoothScrollTo starts.
	 */
	static final int SCROLL_DURATION = 250;

	public static interface OnRefreshListener2 {
		public void onPullDownToRefresh();

		public void onPullUpToRefresh();
	}

	int mode = MODE_BOTH;
	/**
	 * This is the direction of the current or last drag, either MODE_PULL_DOWN_TO_REFRESH or
	 * MODE_PULL_UP_TO_REFRESH. setRefreshing reads it after the finger is up.
	 */
	private int currentMode;
	private int state = PULL_TO_REFRESH;
	private boolean allowBottomRefresh = true;
	private boolean isBeingDragged;
	/**
	 * Y of the touch down, moved by startDrag to where the drag begins, so the pull distance
	 * leaves out the touch slop.
	 */
	private float initialY;
	private final int touchSlop;
	private final Scroller scroller;

	private final T refreshableView;
	private final TopLoadingLayout headerLayout;
	private final TopLoadingLayout footerLayout;
	private final int headerHeight;
	private final int footerHeight;

	private OnRefreshListener2 onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		// The same TypedArray goes to both TopLoadingLayout constructors, so recycle has to wait
		// until after them.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInteger(R.styleable.PullToRefresh_ptrMode, MODE_BOTH);
		String release = context.getString(R.string.pull_to_refresh_release_label);
		String refreshing = context.getString(R.string.pull_to_refresh_refreshing_label);
		String complete = context.getString(R.string.pull_to_refresh_tap_complete);
		headerLayout = new TopLoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, release,
				context.getString(R.string.pull_to_refresh_pull_label), refreshing, complete, a);
		footerLayout = new TopLoadingLayout(context, MODE_PULL_UP_TO_REFRESH, release,
				context.getString(R.string.pull_to_refresh_foot_begin), refreshing, complete, a);
		// The abstract factory runs inside this constructor, before the subclass's field
		// initializers and constructor body, so an override cannot rely on subclass fields.
		refreshableView = createRefreshableView(context);
		if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			headerLayout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
			footerLayout.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrAdapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground));
		}
		a.recycle();

		addView(headerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Height 0 with weight 1 gives the content whatever height the header and footer leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerLayout.reset();
		footerLayout.reset();

		// Negative padding puts the header above the top edge and the footer below the bottom one.
		headerHeight = measureHeight(headerLayout);
		footerHeight = measureHeight(footerLayout);
		// Example: with a 60-pixel header and footer, the padding is -60 at both ends and
		// scrollTo(0, -60) brings the whole header into view. The heights are measured once, here.
		setPadding(0, -headerHeight, 0, -footerHeight);
	}

	private static int measureHeight(View view) {
		// UNSPECIFIED lets each layout take its natural height, since nothing is laid out yet and
		// there is no parent size to measure against.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		return view.getMeasuredHeight();
	}

	protected abstract T createRefreshableView(Context context);

	/**
	 * True when the view shows its first line, so that pulling down cannot scroll it further.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * True when the view shows its last line.
	 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2 listener) {
		onRefreshListener = listener;
	}

	/**
	 * False turns pulling up off.
	 */
	public void setAllowBottomRefresh(boolean allow) {
		allowBottomRefresh = allow;
	}

	/**
	 * Hides the header or footer that shows and makes both ready for the next pull.
	 */
	public final void onRefreshComplete() {
		// The state is reset before the animation, so a new drag may start while the view is still
		// scrolling home; startDrag then stops that animation.
		state = PULL_TO_REFRESH;
		headerLayout.reset();
		footerLayout.reset();
		smoothScrollTo(0);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Each new gesture clears isBeingDragged and every move is then checked. Once this returns
		// true, the content view gets a cancel and the rest of the gesture comes to onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			initialY = event.getY();
			isBeingDragged = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !isBeingDragged) {
			startDrag(event.getY());
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when the view does not take the touch itself, e.g. an empty list.
			initialY = event.getY();
			// Returning false while refreshing lets the whole gesture pass, so no pull can start
			// then.
			return state != REFRESHING;
		case MotionEvent.ACTION_MOVE:
			// A drag can start here as well as in onInterceptTouchEvent, for gestures the content
			// never took.
			if (!isBeingDragged) {
				startDrag(event.getY());
			}
			if (isBeingDragged) {
				pull(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				isBeingDragged = false;
				// Only a release past the full height starts a refresh, and ACTION_CANCEL counts
				// as a release. A shorter pull just scrolls back to 0.
				if (state == RELEASE_TO_REFRESH) {
					setRefreshing();
				} else {
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}

	private void startDrag(float y) {
		float dy = y - initialY;
		if (state == REFRESHING) {
			return;
		}
		// A pull down needs a downward move beyond touchSlop, the down bit in mode and the content
		// at its top. A pull up is the mirror, plus allowBottomRefresh. Example: touchSlop 8 and a
		// move from y 100 to 110 gives dy 10, a pull down.
		if (dy > touchSlop && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
			currentMode = MODE_PULL_DOWN_TO_REFRESH;
		} else if (dy < -touchSlop && allowBottomRefresh && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
			currentMode = MODE_PULL_UP_TO_REFRESH;
		} else {
			return;
		}
		// Restarting the origin at the drag point keeps the offset from jumping by the slop
		// distance.
		initialY = y;
		isBeingDragged = true;
		scroller.abortAnimation();
	}

	private void pull(float y) {
		boolean down = currentMode == MODE_PULL_DOWN_TO_REFRESH;
		// The distance is clamped to the drag's own side. Moving the finger back past the start
		// gives 0, showing neither header nor footer, never the other one.
		float distance = down ? Math.min(initialY - y, 0) : Math.max(initialY - y, 0);
		// Example: a pull down of 150 pixels gives distance -150 and scroll -75. With a 60-pixel
		// header, 75 >= 60, so the state becomes RELEASE_TO_REFRESH.
		int scroll = Math.round(distance / FRICTION);
		scrollTo(0, scroll);
		TopLoadingLayout layout = down ? headerLayout : footerLayout;
		boolean past = Math.abs(scroll) >= (down ? headerHeight : footerHeight);
		// The layout is told only when the state changes, not on every move.
		if (state == PULL_TO_REFRESH && past) {
			state = RELEASE_TO_REFRESH;
			layout.releaseToRefresh();
		} else if (state == RELEASE_TO_REFRESH && !past) {
			state = PULL_TO_REFRESH;
			layout.pullToRefresh();
		}
	}

	private void setRefreshing() {
		state = REFRESHING;
		if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
			headerLayout.refreshing();
			// The settle leaves exactly the header in view, -headerHeight here and +footerHeight
			// for the footer below.
			smoothScrollTo(-headerHeight);
			if (onRefreshListener != null) {
				// The listener runs as the settle begins, not when it ends. It must call
				// onRefreshComplete when done, whatever the outcome, or the view stays REFRESHING
				// and accepts no more pulls.
				onRefreshListener.onPullDownToRefresh();
			}
		} else {
			footerLayout.refreshing();
			smoothScrollTo(footerHeight);
			if (onRefreshListener != null) {
				onRefreshListener.onPullUpToRefresh();
			}
		}
	}

	private void smoothScrollTo(int y) {
		// Starts from the present offset, so a settle can begin mid-pull or mid-animation.
		// invalidate leads to the first computeScroll.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current y and asks for another frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
