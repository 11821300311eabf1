/*
 * Builds a three-tab ranking screen in which each tab pages to a TopListFragment whose url
 * argument is the host's toplist.jsp with flg set to 1, 2 or 3.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class TopActivity extends BaseFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup is required on a TabHost found by id before tabs can be added to it.
        mTabHost.setup();
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        tabIndicators = new View[3];
        tabIndicators[0] = createTabView("周排行");
        Bundle data;
        data = new Bundle();
		// Each tab gets its own Bundle, so the three fragments receive different urls.
		data.putString("url", DuoCommond.getHost(this) + "toplist.jsp?flg=" + 1);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),
                TopListFragment.class, data);
        
        tabIndicators[1] = createTabView("上升最快");
        data = new Bundle();
        data.putString("url", DuoCommond.getHost(this) + "toplist.jsp?flg=" + 2);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),
        		TopListFragment.class, data);
        
        tabIndicators[2] = createTabView("总排行");
        data = new Bundle();
        data.putString("url", DuoCommond.getHost(this) + "toplist.jsp?flg=" + 3);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabIndicators[2]),
        		TopListFragment.class, data);
        // The second tab, with flg 2, is the one selected when the screen opens.
        mTabHost.setCurrentTabByTag("tab2");
		        
        mTabsAdapter.switchTabBackground(mTabHost);
	}

}
