/*
 * Builds a three-tab pager for the installed, download-task and downloaded app lists, and labels
 * each tab with a count. setTabTitle recomputes the counts from the statuses in
 * MarketCommond.appList and rewrites all three labels in place, so it needs the indicators to
 * exist first. The "index" extra picks the starting tab, defaults to 0, and must be 0, 1 or 2.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminActivity extends BaseFragmentActivity {
	int tabCount1 = 0;
	int tabCount2 = 0;
	int tabCount3 = 0;
	String[] tabTags = { "tab1", "tab2", "tab3" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost looked up by id needs setup() before any tab is added.
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
		tabIndicators = new View[3];

		// The counts are still zero here; setTabTitle below replaces these labels.
		tabIndicators[0] = createTabView("已安装(" + tabCount1 + ")");
		mTabsAdapter
				.addTab(
						mTabHost.newTabSpec(tabTags[0])
								.setIndicator(tabIndicators[0]),
						AdminInstalledListFragment.class, null);
		tabIndicators[1] = createTabView("下载任务(" + tabCount2 + ")");
		mTabsAdapter
				.addTab(
						mTabHost.newTabSpec(tabTags[1])
								.setIndicator(tabIndicators[1]),
						AdminDownningListFragment.class, null);
		tabIndicators[2] = createTabView("已下载(" + tabCount3 + ")");
		mTabsAdapter
				.addTab(
						mTabHost.newTabSpec(tabTags[2])
								.setIndicator(tabIndicators[2]),
						AdminDownedListFragment.class, null);

		setTabTitle(-1);
		int i = getIntent().getIntExtra("index", 0);
		mTabHost.setCurrentTabByTag(tabTags[i]);
		mTabsAdapter.switchTabBackground(mTabHost);
	}

	public void setTabTitle(int i) {

		tabCount1 = 0;
		tabCount2 = 0;
		tabCount3 = 0;
		// Status -1 counts as installed, 1, 2 and 4 as download tasks, 3 as downloaded, and any
		// other status counts in none; statuses -1, 2, 3 and 5 give counts of 1, 1 and 1.
		for (AppInfo app : MarketCommond.appList.values()) {
			if (app.status == -1) {// 安装
				tabCount1++;
			} else if (app.status == 1 || app.status == 2 || app.status == 4) {// 下载
				tabCount2++;
			} else if (app.status == 3) {// 下载完成
				tabCount3++;
			}
		}
		setTabView(tabIndicators[0], "已安装(" + tabCount1 + ")");
		setTabView(tabIndicators[1], "下载任务(" + tabCount2 + ")");
		setTabView(tabIndicators[2], "已下载(" + tabCount3 + ")");
	}
}
