/*
 * Shows a single "更多..." tab whose page is a MoreFragment, given the host's morelist.jsp address
 * as its "url" argument. The TabHost is set up before the TabsAdapter is built and the tab is
 * added; then "tab1" is selected and the adapter restyles the tab backgrounds.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class MoreActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	    setContentView(R.layout.tabhost);
	    mTabHost = (TabHost)findViewById(android.R.id.tabhost);
	    // A TabHost found by id needs setup() before any tab is added to it.
	    mTabHost.setup();	
	    mViewPager = (ViewPager)findViewById(R.id.pager);
	    mTabsAdapter = new BaseFragmentActivity.TabsAdapter(this,mTabHost, mViewPager);
	    tabIndicators = new View[1];    
	    tabIndicators[0] = createTabView("更多...");   
	    Bundle data = new Bundle();
    	data.putString("url",DuoCommond.getHost(this)+"morelist.jsp");
	    mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),MoreFragment.class, data);
		
	    mTabHost.setCurrentTabByTag("tab1");
	    mTabsAdapter.switchTabBackground(mTabHost);
	}
}
