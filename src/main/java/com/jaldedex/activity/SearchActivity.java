/*
 * Search screen with two tabs: popular keywords and search results, each a fragment given a host
 * URL in its arguments. The input box and the search and clear buttons sit in the parent
 * activity's layout, so every lookup goes through getParent(). A search click checks the keyword,
 * hides the keyboard and hands the keyword to the KeywordsFragment, along with the adapter, to
 * show results. The keywords tab is the one shown first.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

/**
 * “搜索”主界面
 */
public class SearchActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);        
        mTabHost.setup();
        
        mViewPager = (ViewPager)findViewById(R.id.pager);
 
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        tabIndicators = new View[2];
        
        tabIndicators[0] =createTabView("搜索热门");
        Bundle data1 = new Bundle();
        data1.putString("url", DuoCommond.getHost(this)+"client/search/keyword");
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab1").setIndicator(tabIndicators[0]),
                KeywordsFragment.class, data1);
        
        tabIndicators[1] =createTabView("搜索结果");
        Bundle data2 = new Bundle();
        String url = DuoCommond.getHost(this)+"client/search/list";
        data2.putString("url", url);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab2").setIndicator(tabIndicators[1]),
                GoodsListFragment.class, data2);
        
        // The screen opens on the popular keywords tab; results appear only after a search.
        mTabHost.setCurrentTabByTag("tab1");
        
		mTabsAdapter.switchTabBackground(mTabHost);
		
		// These views belong to the parent activity, so this activity has to run inside one.
		View view = getParent().findViewById(R.id.btn_search);
		view.setOnClickListener(listener);
		
		View viewClear = getParent().findViewById(R.id.btn_clear);
		viewClear.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				EditText ev = (EditText)getParent().findViewById(R.id.et_input);
				ev.setText("");
			}
		
		});
	}
	
	/**
	 * This only fills in the input box and does not start a search.
	 */
	public void setSearchWord(String word) {
		EditText ev = (EditText)getParent().findViewById(R.id.et_input);
		ev.setText(word );
	}
	
	View.OnClickListener listener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			EditText ev = (EditText)getParent().findViewById(R.id.et_input);
			// If the parent has no input box, the click does nothing and shows no message.
			if (ev==null) {
				return ;
			}
			
			String keyword = ev.getText().toString();
			if (TextUtils.isEmpty(keyword)) {
            	Toast.makeText(v.getContext(), R.string.no_input, Toast.LENGTH_SHORT).show();
            	return ;
            }
			// Up to 100 characters are accepted; a 101-character keyword shows the too-long tip
			// and does not search.
			if (keyword.length()>100) {
				Toast.makeText(v.getContext(), R.string.toolong_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// Item 0 is the KeywordsFragment because it was the first tab added, and
			// gotoSearchList receives the adapter so it can reach the results tab.
			KeywordsFragment kf = (KeywordsFragment)mTabsAdapter.getItem(0);
			kf.gotoSearchList(mTabsAdapter, keyword);
		}
	
	};
}
