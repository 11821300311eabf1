/*
 * Shows the comments for one book on a single tab whose label is the book name in title marks. The
 * book id from the intent goes into the fragment's arguments, both as "id" and as a query
 * parameter of the comments URL. CommentListFragment then loads the list from that URL. Every key
 * event is passed to showPopmenu before normal dispatch.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

/**
 * ”书籍评论“ 页面
 */

public class ReadingCommentsActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_sub);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		tvTitle.setText(R.string.read_comments_online);
		
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);        
        mTabHost.setup();
        
        mViewPager = (ViewPager)findViewById(R.id.pager);
 
        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
        
        // A missing "book_id" extra falls back to 0, so the id string is "0".
        String id = String.valueOf(getIntent().getIntExtra("book_id", 0));
        String bookName = getIntent().getStringExtra("bookName");
        
        // mTabHost, mViewPager, mTabsAdapter and tabIndicators are inherited fields, and the base
        // class relies on them being set here.
        tabIndicators = new View[1];
        tabIndicators[0] =createTabView("《"+bookName+"》");
        Bundle data0 = new Bundle();
        data0.putString("id", id);
        data0.putString("url", DuoCommond.getHost(this)+"client/read/itemcomments?id="+id);
        mTabsAdapter.addTab(mTabHost.newTabSpec("tab0").setIndicator(tabIndicators[0]),
                CommentListFragment.class, data0);
        
        View btnView = findViewById(R.id.btn_back);
        btnView.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
        
       
	}
	
	@Override  
    public boolean dispatchKeyEvent(KeyEvent event) {  
		// showPopmenu gets every key event, down and up alike, and then the default dispatch runs,
		// so other key handling still takes place.
		showPopmenu(event);
        return super.dispatchKeyEvent(event); 
    }  

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
   
}
