/*
 * Shows one video in two swipeable tabs, a detail page and its latest comments. Each tab gets a
 * URL built from the host and the intent's id extra. It relies on mTabHost, mViewPager,
 * mTabsAdapter, tabIndicators, createTabView and showPopmenu from BaseFragmentActivity. Touch
 * dispatch stops the pager from taking drags inside an overflowing screenshot strip. onDestroy
 * tells the detail fragment to clear its bitmaps.
 */
package com.jaldedex.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class VideoDetailActivity extends BaseFragmentActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_sub);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.video_info);

		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager)findViewById(R.id.pager);

		mTabsAdapter = new BaseFragmentActivity.TabsAdapter(this, this.mTabHost, mViewPager);
		// A missing id extra is null, and string concatenation turns it into the text "null" in
		// both URLs.
		String id = getIntent().getStringExtra("id");

		this.tabIndicators = new View[2];
		this.tabIndicators[0] = createTabView("详细介绍");
		Bundle data1 = new Bundle();
		data1.putString("url", DuoCommond.getHost(this) + "client/video/itemdetail?id=" + id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(this.tabIndicators[0]), VideoDetailFragment.class, data1);

		this.tabIndicators[1] = createTabView("最新评论");
		Bundle data2 = new Bundle();
		data2.putString("id", id);
		data2.putString("url", DuoCommond.getHost(this) + "client/video/itemcomments?id=" + id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(this.tabIndicators[1]), CommentListFragment.class, data2);

		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String action = VideoDetailActivity.this.getIntent().getAction();
				// When the intent's action is this class's full name, back starts
				// MainActivityGroup before finishing. Any other action just finishes.
				if ("com.jaldedex.activity.VideoDetailActivity".equals(action))
				{
					Intent i = new Intent(VideoDetailActivity.this, MainActivityGroup.class);
					VideoDetailActivity.this.startActivity(i);
				}

				VideoDetailActivity.this.finish();
			}
		});
	}

	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// While dragging over a scrollable screenshot strip, keep the pager from taking the gesture
			if (this.mTabHost.getCurrentTab() == 0)
			{
				HorizontalScrollView adview = (HorizontalScrollView)this.mViewPager.findViewById(R.id.hsv_jietu);
				// The check applies only when the last child's right edge lies beyond the strip's
				// width, meaning its content can scroll. Otherwise the pager keeps its usual
				// handling.
				if (adview.getChildAt(adview.getChildCount() - 1).getRight() > adview.getWidth())
				{
					Rect r = new Rect();
					adview.getGlobalVisibleRect(r);
					// Inside the strip's visible rectangle, the pager is told not to intercept,
					// leaving the drag to the strip. Outside it, the pager is allowed to intercept
					// again.
					if (r.contains((int)event.getX(), (int)event.getY()))
						this.mViewPager.requestDisallowInterceptTouchEvent(true);
					else
						this.mViewPager.requestDisallowInterceptTouchEvent(false);
				}
			}
			return super.dispatchTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Every key event goes to showPopmenu first, then on to normal dispatch.
		showPopmenu(event);
		return super.dispatchKeyEvent(event);
	}

	public void onDestroy()
	{
		super.onDestroy();
		// Item 0 is the detail fragment added first in onCreate, so the cast holds.
		VideoDetailFragment videoDetailFragment = (VideoDetailFragment)mTabsAdapter.getItem(0);
		videoDetailFragment.clearBitmap();
	}
}
