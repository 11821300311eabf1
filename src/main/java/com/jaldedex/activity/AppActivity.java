/*
 * Builds a five-tab pager of app lists labelled recommended, newest, popular, ranking and
 * categories. Each tab gets a bundle whose url is the host's client/app/list path, with flg set to
 * 1 through 5. The first four tabs use AppListFragment and the last uses GoodsCateFragment. The
 * "index" extra picks the starting tab, defaults to 0, and must be 0 to 4. switchTabBackground
 * runs only after that tab is selected.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class AppActivity extends BaseFragmentActivity {
	String[] tabTags = {"tab1", "tab2", "tab3", "tab4", "tab5"};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost looked up by id needs setup() before any tab is added.
        mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
	    mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
	    // Sized for the five tabs; each slot is filled before its tab is added.
	    tabIndicators = new View[5];
	    
	    tabIndicators[0] = createTabView("推荐");
	    Bundle datas1 = new Bundle();
		datas1.putString("url", DuoCommond.getHost(AppActivity.this)
				+ "client/app/list?flg=1");
	    mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[0]).setIndicator(tabIndicators[0]),
				AppListFragment.class, datas1);
	    tabIndicators[1] = createTabView("最新");
	    Bundle datas2 = new Bundle();
		datas2.putString("url", DuoCommond.getHost(AppActivity.this)
				+ "client/app/list?flg=2");
	    mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[1]).setIndicator(tabIndicators[1]),
				AppListFragment.class, datas2);
	    tabIndicators[2] = createTabView("热门");
	    Bundle datas3 = new Bundle();
		datas3.putString("url", DuoCommond.getHost(AppActivity.this)
				+ "client/app/list?flg=3");
	    mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[2]).setIndicator(tabIndicators[2]),
				AppListFragment.class, datas3);
	    tabIndicators[3] = createTabView("排行");
	    Bundle datas4 = new Bundle();
		datas4.putString("url", DuoCommond.getHost(AppActivity.this)
				+ "client/app/list?flg=4");
	    mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[3]).setIndicator(tabIndicators[3]),
				AppListFragment.class, datas4);
	    tabIndicators[4] = createTabView("分类");
	    Bundle datas5 = new Bundle();
		datas5.putString("url", DuoCommond.getHost(AppActivity.this)
				+ "client/app/list?flg=5");
	    mTabsAdapter.addTab(mTabHost.newTabSpec(tabTags[4]).setIndicator(tabIndicators[4]),
	    		GoodsCateFragment.class, datas5);
	    
		// An index outside 0 to 4 makes the tabTags lookup throw.
		int i = getIntent().getIntExtra("index", 0);
		mTabHost.setCurrentTabByTag(tabTags[i]);
		mTabsAdapter.switchTabBackground(mTabHost);
	}
}
