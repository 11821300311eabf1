/*
 * Opens a full-screen pager of images. The "images" extra is split on '|', and each piece becomes
 * the "url" argument of its own ImageFragment tab, tagged tab0, tab1 and so on. The tab tagged
 * with the "index" extra is shown first, and with no images the screen closes at once.
 */
package com.jaldedex.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.lansavio.android.R;

public class ImagesTabActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before the content view is set, which here comes
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		String images = getIntent().getStringExtra("images");
		if (TextUtils.isEmpty(images)) {
			finish();
		} else {
			int selectIndex = getIntent().getIntExtra("index", 0);
			setContentView(R.layout.imagetabhost);
			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			mTabHost.setup();
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);
			// For example "a.jpg|b.jpg" gives two tabs, tab0 and tab1.
			String[] imgUrls = images.split("\\|");
			
			tabIndicators = new View[imgUrls.length];
			for (int i = 0; i < imgUrls.length; i++) {
				tabIndicators[i] = createTabView("");
				Bundle data = new Bundle();
				data.putString("url", imgUrls[i]);
				mTabsAdapter.addTab(mTabHost.newTabSpec("tab" + i).setIndicator(tabIndicators[i]), ImageFragment.class, data);
			}
			mTabHost.setCurrentTabByTag("tab" + selectIndex);
			mTabsAdapter.switchTabBackground(mTabHost);
		}
	}
}
