/*
 * Shows exchange records in three swipeable tabs labelled pending, succeeded and failed. Each tab
 * is an ExchangeRecordListFragment whose "url" argument differs only in flg, 2, 3 or 4. Tabs go
 * into a TabsAdapter that links the TabHost to the ViewPager, and the first tab is selected before
 * the tab backgrounds are updated.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class ExchangeRecordActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.tabhost);
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// A TabHost found by id must have setup called before any tab is added.
		mTabHost.setup();
		mViewPager = (ViewPager)findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost,mViewPager);
		// One indicator view per tab; the array size must match the three addTab calls below.
		tabIndicators = new View[3];
		
		tabIndicators[0] = createTabView("受理中");
		Bundle exchanging = new Bundle();
		exchanging.putString("url", DuoCommond.getHost(this)+"client/goods/exchangerecord?flg=2");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),ExchangeRecordListFragment.class,exchanging);
		
		tabIndicators[1] = createTabView("已成功");
		Bundle exchanged = new Bundle();
		exchanged.putString("url", DuoCommond.getHost(this)+"client/goods/exchangerecord?flg=3");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),ExchangeRecordListFragment.class,exchanged);
		
		tabIndicators[2] = createTabView("已失败");
		Bundle failexchange = new Bundle();
		failexchange.putString("url", DuoCommond.getHost(this)+"client/goods/exchangerecord?flg=4");
		mTabsAdapter.addTab(mTabHost.newTabSpec("tab3").setIndicator(tabIndicators[2]),ExchangeRecordListFragment.class,failexchange);
		
		mTabHost.setCurrentTabByTag("tab1");
		mTabsAdapter.switchTabBackground(mTabHost);
    }
}
