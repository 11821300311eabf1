/*
 * Launches the package named by the "pkg" extra, only when MarketCommond reports it available,
 * then finishes. Any exception, such as from a missing extra, ends in finish without a launch.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.torvonix.app_game.util.MarketCommond;

public class AppOnlyOpenActivity extends Activity {
	private Context mContext;

	//auto open 做出多页面的调用，并返回当前activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mContext = this;
			String pkg = this.getIntent().getStringExtra("pkg").trim();
			if (pkg != null & MarketCommond.isApkAvailable(mContext, pkg)) {
				MarketCommond.apkRunWithoutMsg(mContext, pkg);
			}
		} catch (Exception e) {
		}
		finish();
	}
}
