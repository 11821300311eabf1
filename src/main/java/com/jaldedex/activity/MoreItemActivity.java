/*
 * Shows one text page loaded from a server URL, with a title that the server reply can replace.
 * onCreate passes the intent extras to a loader. onCreateLoader then reads "url", "data" and
 * "refresh" from those extras, sets them on a CommonLoader and shows the progress bar.
 * onLoadFinished hides the progress bar and shows either the loaded title and content or a network
 * failure message.
 */
package com.jaldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lansavio.android.R;

import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSCommon;

public class MoreItemActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<RSSCommon>{
	
	TextView tv_title,tv_content;
	ProgressBar progressImage;
	
	/**
	 * initLoader reuses a live loader with this id after the activity is recreated, and delivers
	 * its last result instead of loading again.
	 */
	int loaderId = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_item);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_content = (TextView)findViewById(R.id.tv_content);
		progressImage = (ProgressBar)findViewById(R.id.progressImage);
		
		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// The title is URL-decoded, so '+' becomes a space and %-escapes are expanded, and plain
		// text passes through unchanged.
		tv_title.setText(URLDecoder.decode(getIntent().getStringExtra("title")));
		
		Bundle data = getIntent().getExtras();
		getSupportLoaderManager().initLoader(loaderId, data, this);
	}
	
	@Override
	public Loader<RSSCommon> onCreateLoader(int id, Bundle args) {
		CommonLoader loader = new CommonLoader(this);
		setParam(loader, args);
		return loader;
	}
	
	private void setParam(CommonLoader loader, Bundle args){
		String url = args.getString("url");
		String data = args.getString("data");
		// Callers such as MoreFragment set only "title" and "url", so "data" is null and refresh
		// is false.
		boolean refresh = args.getBoolean("refresh", false);
		progressImage.setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSCommon> loader, RSSCommon common) {
		progressImage.setVisibility(View.GONE);
		
		if (common == null) {
			// On failure the title from the intent stays and only the content shows the error
			// text.
			tv_content.setText(getString(R.string.net_failed_tip_1));
		} else {
			tv_title.setText(common.getTitle());
			tv_content.setText(common.getContent());
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSCommon> loader) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		String action = getIntent().getAction();
		// Only when started with this action does closing the page open FlashActivity; a
		// configuration change that recreates the page does not close it.
		if (isFinishing() && "com.jaldedex.activity.MoreItemActivity".equals(action)) {
			Intent i = new Intent(this,FlashActivity.class);
			startActivity(i);
		}
	}
}
