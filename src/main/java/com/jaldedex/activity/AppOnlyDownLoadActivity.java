/*
 * Activity with no UI of its own. It reads download details from the intent extras, starts a
 * download through MarketCommond when "newUrl" is present, and finishes at once.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torvonix.app_game.util.MarketCommond;

public class AppOnlyDownLoadActivity extends Activity {
	private Context mContext;

	// auto down 做出多页面的调用，并返回当前activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		try {
			String name = this.getIntent().getStringExtra("name");
			String newUrl = this.getIntent().getStringExtra("newUrl");
			String pkg = this.getIntent().getStringExtra("pkg");
			// vercode is 0 when the extra is absent.
			int vercode = this.getIntent().getIntExtra("vercode", 0);
			String vername = this.getIntent().getStringExtra("vername");
			if (newUrl != null) {
				// 调用下载方法，可以有提示消息
				MarketCommond.startDownThread(mContext, name, newUrl, 0L, pkg,
						null, vercode, vername, null);
			}
		} catch (Exception e) {
		}
		// Always reached, because any exception above is swallowed, so the activity never stays
		// open.
		finish();
	}
}
