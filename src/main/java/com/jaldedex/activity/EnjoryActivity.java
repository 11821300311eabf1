/*
 * Builds a five-tab swipeable screen. Each tab is an EnjoryListFragment given a list URL on the
 * DuoCommond host; the tabs differ only in their label and the flg query value, 1 through 5. The
 * tab host and pager are set up before the TabsAdapter is made, because the adapter takes both.
 * After all tabs are added, tab1 is selected and the tab backgrounds are switched.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class EnjoryActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tabhost);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new BaseFragmentActivity.TabsAdapter(this, mTabHost, mViewPager);
		
		
		// Five indicators, one for each tab below; a new tab needs a larger array.
		tabIndicators = new View[5];
		tabIndicators[0] = createTabView("八卦");
		// Each tab gets a new Bundle, so its arguments hold only its own URL.
		Bundle args = new Bundle();
		// The flg value is the only part of the URL that differs between tabs; its meaning is up
		// to the server.
		args.putString("url", DuoCommond.getHost(this)+"client/enjory/list?flg=1");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),
		        EnjoryListFragment.class, args);
		
		tabIndicators[1] = createTabView("游戏");
		args = new Bundle();
		args.putString("url", DuoCommond.getHost(this)+"client/enjory/list?flg=2");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),
		        EnjoryListFragment.class, args);

		tabIndicators[2] = createTabView("聊天");
		args = new Bundle();
		args.putString("url", DuoCommond.getHost(this)+"client/enjory/list?flg=3");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabIndicators[2]),
				EnjoryListFragment.class, args);

		tabIndicators[3] = createTabView("论坛");
		args = new Bundle();
		args.putString("url", DuoCommond.getHost(this)+"client/enjory/list?flg=4");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab4").setIndicator(tabIndicators[3]),
				EnjoryListFragment.class, args);
		
		tabIndicators[4] = createTabView("更多");
		args = new Bundle();
		args.putString("url", DuoCommond.getHost(this)+"client/enjory/list?flg=5");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab5").setIndicator(tabIndicators[4]),
				EnjoryListFragment.class, args);
		
		// Tab tags run tab1 to tab5 in the order added; the first is selected.
		mTabHost.setCurrentTabByTag("tab1");
		mTabsAdapter.switchTabBackground(mTabHost);
		
	}
}
