/*
 * Builds a goods detail screen with four tabs in a ViewPager for the item id passed in the intent.
 * Each tab's fragment gets a url made from the host, a goods path and that id. The touch override
 * stops the pager from taking horizontal drags that start inside a scrollable strip on the first
 * tab. Key events also go to showPopmenu. On destroy it clears the first tab's bitmaps and, when
 * opened with its own action and finishing, starts FlashActivity.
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

public class GoodsDetailActivity extends BaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_sub);

		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.goods_info);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);

		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		String id = getIntent().getStringExtra("id");
		// One indicator view for each of the four tabs added below.
		tabIndicators = new View[4];
		tabIndicators[0] = createTabView("详细介绍");
		Bundle args = new Bundle();
		args.putString("url", DuoCommond.getHost(this)+"client/goods/itemdetail?id="+id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab1")
				.setIndicator(tabIndicators[0]), GoodsDetailFragment.class,args);

		tabIndicators[1] = createTabView("最新评论");
		args = new Bundle();
		args.putString("id",id);
		args.putString("url", DuoCommond.getHost(this)+"client/goods/itemcomments?id="+id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),
				CommentListFragment.class, args);
		tabIndicators[2] = createTabView("最新兑换");
		args = new Bundle();
		args.putString("id",id);
		// Both exchange tabs use the same fragment and differ only in the flg value, 0 here and 1
		// for the fourth tab.
		args.putString("url", DuoCommond.getHost(this)+"client/goods/exchangerecord?flg=0&id="+id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabIndicators[2]),
				ExchangeRecordListFragment.class, args);
		mTabHost.setCurrentTabByTag("tab1");
		mTabsAdapter.switchTabBackground(mTabHost);
		
		tabIndicators[3] = createTabView("我的兑换");
		args = new Bundle();
		args.putString("id",id);
		args.putString("url", DuoCommond.getHost(this)+"client/goods/exchangerecord?flg=1&id="+id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab4").setIndicator(tabIndicators[3]),
				ExchangeRecordListFragment.class, args);
		// Selection and tab backgrounds are applied again now that the fourth tab exists.
		mTabHost.setCurrentTabByTag("tab1");
		mTabsAdapter.switchTabBackground(mTabHost);
		View v = findViewById(R.id.btn_back);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean res = false;
		switch(ev.getAction()){  
			
		case MotionEvent.ACTION_MOVE:		
			// Only the first tab, the detail page, has the strip that is checked here.
			switch (mTabHost.getCurrentTab()){
			case 0:
				HorizontalScrollView menubar=(HorizontalScrollView) mViewPager.findViewById(R.id.hsv_jietu);
				// This compares the last child's right edge with the strip's width, both in the
				// strip's own coordinates, so it is true only when the strip can scroll.
				if(menubar.getChildAt(menubar.getChildCount()-1).getRight()>menubar.getWidth()){
					//内容超出可视宽度时，触点在滚动条内则不让ViewPager拦截滑动
					Rect mRect = new Rect(); 
					// The strip's on-screen rectangle is compared with the touch point. Inside it,
					// the pager is told not to intercept, so the strip scrolls instead of changing
					// pages.
					menubar.getGlobalVisibleRect(mRect);
					if(mRect.contains((int)ev.getX(),(int)ev.getY())){
						mViewPager.requestDisallowInterceptTouchEvent(true);
					}else{
						mViewPager.requestDisallowInterceptTouchEvent(false);
					}
				}
			// The first case falls through to here, and all three cases then dispatch the event
			// normally.
			case 1:
			case 2:			 
				break;
			}
			res = super.dispatchTouchEvent(ev);
			break;
			default:
				res = super.dispatchTouchEvent(ev);
				break;				  
		}
		return res;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event goes to showPopmenu first and is still dispatched as usual.
		showPopmenu(event);
		return super.dispatchKeyEvent(event);
	}
    @Override
    public void onDestroy()
    {                
    	super.onDestroy();
    	// Index 0 is the detail tab added first in onCreate.
    	GoodsDetailFragment goodsDetailFragment = (GoodsDetailFragment)mTabsAdapter.getItem(0);
    	goodsDetailFragment.clearBitmap();
    	String action = getIntent().getAction();
        // When the activity was opened with this action, closing it (not a recreation on a
        // configuration change) starts FlashActivity.
        if(isFinishing() && "com.jaldedex.activity.GoodsDetailActivity".equals(action)){
        	Intent intent = new Intent(GoodsDetailActivity.this,FlashActivity.class);
        	startActivity(intent);
        }
    }
}
