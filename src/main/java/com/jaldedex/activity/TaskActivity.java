/*
 * Shows four tabs in a TabHost paged by a ViewPager, each a fragment given a "url" argument of the
 * host plus "client/task/list?flg=" and its number from 1 to 4. The first tab uses
 * TaskListFragment and the other three TaskRecordListFragment. The first tab is selected at start
 * and the tab backgrounds are then set to match.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class TaskActivity  extends BaseFragmentActivity{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because this TabHost is found with
        // findViewById rather than hosted by a TabActivity.
        mTabHost.setup();

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);		
		// The array length sets how many tabs are built; the switch fills only cases 0 to 3, so
		// any extra slot would stay null.
		tabIndicators =  new View[4];
		for (int i = 0; i < tabIndicators.length; i++) {
			switch (i) {
			case 0:
				tabIndicators[i] = createTabView("任务介绍");				
				Bundle data = new Bundle();
				data.putString("url", DuoCommond.getHost(this) + "client/task/list?flg=1");
				mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[i]),TaskListFragment.class, data);
				break;
			case 1:
				tabIndicators[i] = createTabView("今日完成");				
				Bundle data2 = new Bundle();
				data2.putString("url", DuoCommond.getHost(this) + "client/task/list?flg=2");
				mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[i]),TaskRecordListFragment.class, data2);
				break;
			case 2:
				tabIndicators[i] = createTabView("本月完成");	
				Bundle data3 = new Bundle();
				data3.putString("url", DuoCommond.getHost(this) + "client/task/list?flg=3");
				mTabsAdapter.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabIndicators[i]),TaskRecordListFragment.class, data3);
				break;
			case 3:
				tabIndicators[i] = createTabView("历史完成");
				Bundle data4 = new Bundle();
				data4.putString("url", DuoCommond.getHost(this) + "client/task/list?flg=4");
				mTabsAdapter.addTab(mTabHost.newTabSpec("tab4").setIndicator(tabIndicators[i]),TaskRecordListFragment.class, data4);
				break;	
			}			
		}
		
		// The tab is selected before switchTabBackground runs, so the background pass sees tab1 as
		// the current tab.
		mTabHost.setCurrentTabByTag("tab1");
		mTabsAdapter.switchTabBackground(mTabHost);
	}
}
