/*
 * Builds a three-tab page in which every tab hosts a GoodsListFragment in a ViewPager. Each
 * fragment gets the list URL for its tab in the "url" argument. Tab tags are "tab0" to "tab2", and
 * "tab0" is selected at start.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class FirstPageActivity extends BaseFragmentActivity {
	private Context mContext=null;
	private Activity mActivity=null;
	/**
	 * Only their number is used: addTab builds the tags as "tab" + i, from tab0.
	 */
	String[] tabTags = {"tab1", "tab2", "tab3"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstpage);
		
		mActivity = this;
		mContext=this;	
		//初始化tabs		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);  
		// setup() must run before tabs are added to a TabHost that was found with findViewById.
		mTabHost.setup();
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter=new TabsAdapter(this,mTabHost,mViewPager);	
		tabIndicators = new View[tabTags.length];
		
		String text="";
		for(int i=0;i<tabIndicators.length;i++){
			if(i==0){
				text="热销推荐";
			}else if(i==1){
				text="奇葩男区";
			}else if(i==2){
				text="奇葩女区";
			}
			tabIndicators[i] = createTabView(text);		
			Bundle bundle = new Bundle();
			// Tab 0 gets host + "client/goods/tuijianlist". Tab 1 gets host +
			// "client/goods/list?flg=1&id=11", and tab 2 the same URL with id=8.
			bundle.putString("url",DuoCommond.getHost(FirstPageActivity.this) + "client/goods/"+ (i==0?"tuijianlist":("list?flg=1&id=" + (i==1?"11":"8"))));					
			mTabsAdapter.addTab(mTabHost.newTabSpec("tab" + i).setIndicator(tabIndicators[i]),GoodsListFragment.class,bundle);	
		}

		mTabHost.setCurrentTabByTag("tab0");
		// Runs after the first tab is selected, so the indicator backgrounds match the current
		// tab.
		mTabsAdapter.switchTabBackground(mTabHost);
	}
}
