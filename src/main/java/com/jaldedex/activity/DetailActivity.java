/*
 * Shows one app's details in two swipeable tabs built from the intent's "id" extra. The first tab
 * hosts DetailFragment with the item-detail URL. The second hosts CommentListFragment with the
 * comments URL and the id. Move events are routed so that a horizontal screenshot strip inside the
 * pager can scroll without the pager taking the swipe. On destroy it clears the first tab's cached
 * screenshots. If the activity is finishing and was started with its own class-name action, it
 * also starts FlashActivity.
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

public class DetailActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabhost_sub);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.detail_info);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new BaseFragmentActivity.TabsAdapter(this, mTabHost, mViewPager);
		String id = getIntent().getStringExtra("id");
		
		// Two indicators, one per tab added below; the array index matches the tab order.
		tabIndicators = new View[2];
		tabIndicators[0] = createTabView("软件介绍");
		Bundle args = new Bundle();
		// Both URLs join the DuoCommond host with a path and the same id, so the two tabs describe
		// the same app.
		args.putString("url", DuoCommond.getHost(this)+"client/app/itemdetail?id="+id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),
		        DetailFragment.class, args);
		
		tabIndicators[1] = createTabView("用户评论");
		args = new Bundle();
		args.putString("id", id);
		args.putString("url", DuoCommond.getHost(this)+"client/app/itemcomments?id="+id);
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),
		        CommentListFragment.class, args);
		
		mTabHost.setCurrentTabByTag("tab1");
		mTabsAdapter.switchTabBackground(mTabHost);
		
		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag =false;
        // Anything but a move goes straight to normal dispatch.
        if (ev.getAction() != MotionEvent.ACTION_MOVE) {
            flag =  super.dispatchTouchEvent(ev);
        } else {//监听水平滑动广告栏事件
        	HorizontalScrollView adview = (HorizontalScrollView) mViewPager.findViewById(R.id.hsv_jietu);
			// The strip can scroll only when its last child's right edge passes the strip's width;
			// otherwise the pager keeps its normal swipe handling.
			if(adview.getChildAt(adview.getChildCount()-1).getRight() > adview.getWidth()){
	        	Rect bounds = new Rect();
	        	adview.getGlobalVisibleRect(bounds);
	            // A move inside the strip's on-screen bounds stops the pager from intercepting, so
	            // the strip scrolls; a move outside lets the pager swipe tabs again.
	            if (bounds.contains((int)ev.getX(), (int)ev.getY())) {
	            	mViewPager.requestDisallowInterceptTouchEvent(true);
	      		  }else{
	      			mViewPager.requestDisallowInterceptTouchEvent(false);
	      		  }
	         }
			// The move is dispatched normally in either case; only the pager's interception flag
			// changes.
			flag = super.dispatchTouchEvent(ev);
        }
        return flag;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event is passed to showPopmenu first, and the result of normal dispatch is
		// still returned.
		showPopmenu(event);
		return super.dispatchKeyEvent(event); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cast relies on the first tab having been added with DetailFragment.class.
		DetailFragment df = (DetailFragment)(mTabsAdapter.getItem(0));
		//清除截图资源
		df.clearBitmap();
		//处理退出程序
		String action = getIntent().getAction();
		// If the screen was started with this explicit action, closing it (not a recreation on a
		// configuration change) starts FlashActivity.
		if(isFinishing() && "com.jaldedex.activity.DetailActivity".equals(action)){
			Intent i = new Intent(this, FlashActivity.class);
			startActivity(i);
		}
	}
}
