/*
 * Shows one goods category as two pager tabs, each a GoodsListFragment whose "url" argument lists
 * the category's goods. The first tab requests flg=0 and the second flg=1, both with the category
 * id from the intent. The title extra is URL-decoded before display, and the back button finishes
 * the screen.
 */
package com.jaldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

import java.net.URLDecoder;

public class GoodsSubCateActivity extends BaseFragmentActivity {

	/**
	 * Read from the intent extra "pusService", defaulting to false.
	 */
	private boolean mPushService = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_sub);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		String title = getIntent().getStringExtra("title");
		// The title arrives URL-encoded, e.g. "a%20b" shows as "a b"; the one-argument decode uses
		// the platform default charset.
		setTitleText(URLDecoder.decode(title));
		String id = getIntent().getStringExtra("id");
		mPushService = getIntent().getBooleanExtra("pusService", false);
		tabIndicators = new View[2];
		tabIndicators[0] = createTabView("最新上架");
		Bundle data1 = new Bundle();
		// e.g. id "12" gives the host followed by client/goods/list?flg=0&id=12; banner type 1
		// supplies this id as the goods category id.
		data1.putString("url", DuoCommond.getHost(this)
				+ "client/goods/list?flg=0&id=" + id);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),
				GoodsListFragment.class, data1);
		
		tabIndicators[1] = createTabView("人气排行");
		Bundle data2 = new Bundle();
		data2.putString("url", DuoCommond.getHost(this)
				+ "client/goods/list?flg=1&id=" + id);
		mTabsAdapter.addTab(
				mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),
				GoodsListFragment.class, data2);
		
		// The first tab is selected before its background is applied, so the selected tab is
		// styled from the start.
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

	public void setTitleText(String titleStr) {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(titleStr);
	}

	// --------------------------------event
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event goes to showPopmenu first and then through normal dispatch, so its
		// return value is unaffected.
		showPopmenu(event);
		return super.dispatchKeyEvent(event);
	}

	// when started with this class name as action, open FlashActivity on exit
	@Override
	public void onDestroy() {
		super.onDestroy();
		String action = getIntent().getAction();
		// isFinishing tells a real exit apart from destruction for a configuration change, so
		// FlashActivity opens only on exit.
		if (isFinishing() && GoodsSubCateActivity.class.getName().equals(action)) {
			Intent i = new Intent(this, FlashActivity.class);
			startActivity(i);
		}
	}
}
