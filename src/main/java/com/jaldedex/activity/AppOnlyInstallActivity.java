/*
 * Activity with no UI of its own. It passes the "filePath" extra to MarketCommond.installApk when
 * present, ignores any exception and finishes immediately.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torvonix.app_game.util.MarketCommond;

public class AppOnlyInstallActivity extends Activity {
	private Context mContext;

	// auto install 做出多页面的调用，并返回当前activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		try {
			String filePath = this.getIntent().getStringExtra("filePath");
			if (filePath != null) {
				MarketCommond.installApk(mContext, filePath);
			}
		} catch (Exception e) {
		}
		finish();
	}
}
