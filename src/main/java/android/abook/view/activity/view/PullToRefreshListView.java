/*
 * Plugs a plain ListView into PullToRefreshBase and answers its two edge checks from the list's
 * first and last visible children.
 */
package android.abook.view.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.lansavio.android.R;

/**
 * A ListView with pull-down refresh and pull-up paging. The header and footer are not list rows,
 * so item positions are the adapter's. The attribute toprefresh="notallow" (R.styleable.PullList)
 * turns pulling down off.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	static final int TOP_REFRESH_NOTALLOW = 1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullList);
		if (a.getInt(R.styleable.PullList_toprefresh, 0) == TOP_REFRESH_NOTALLOW) {
			// This runs after the base constructor, which is fine because mode is only read later
			// when touches arrive. Pull-up stays as configured.
			mode &= ~MODE_PULL_DOWN_TO_REFRESH;
		}
		a.recycle();
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		View first = list.getChildAt(0);
		// A list with no children counts as at its top. Otherwise row 0 must be visible and start
		// no higher than the top padding, so a list scrolled by one pixel is not ready.
		return first == null || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		View last = list.getChildAt(list.getChildCount() - 1);
		return last == null || list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
