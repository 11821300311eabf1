/*
 * Builds a two-tab screen, with each tab a fragment paged by a ViewPager, using the mTabHost,
 * mViewPager, mTabsAdapter and tabIndicators fields from BaseFragmentActivity. Each tab receives a
 * Bundle with a "url" built from DuoCommond.getHost.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class ShuangBaActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost); 

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before any tab can be added.
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

		tabIndicators = new View[2];
		
		// tab 热点视频
		tabIndicators[0] = createTabView("热点视频");
		Bundle data0 = new Bundle();
		data0.putString("url", DuoCommond.getHost(this)+"client/video/list");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab0").setIndicator(tabIndicators[0]), VideoListFragment.class, data0);
		// tab 激情小说
		tabIndicators[1] = createTabView("激情小说");
		Bundle data1 = new Bundle();
		data1.putString("url", DuoCommond.getHost(this)+"client/video/list");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[1]), ReadingFragment.class, data1);

		// The first tab is selected by its tag and then switchTabBackground redraws the indicator
		// backgrounds to match.
		mTabHost.setCurrentTabByTag("tab0");
		mTabsAdapter.switchTabBackground(mTabHost);
	}
}
