/*
 * Launches the package from the "pkg" extra when it is available and can then return the user to
 * the home screen. When "hiddenFlag" is "1", a GoBackPhoneHome runnable on a new thread sleeps for
 * "keepTime" seconds and then starts the home screen. The activity itself finishes immediately,
 * and the thread keeps using this activity as its context.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torvonix.app_game.util.MarketCommond;

public class AppOnlyOpenAndHiddenActivity extends Activity {
	private Context mContext;

	/***
	 * auto open 做出多页面的调用除操作open功能外，可通过hiddenFlag屏蔽用户在本页面停留keepTime(s)后，
	 * 自动转入手机的主页面，并返回当前activity
	 ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			mContext = this;
			String pkg = this.getIntent().getStringExtra("pkg").trim();
			String hiddenFlag = this.getIntent().getStringExtra("hiddenFlag");
			String keepTime = this.getIntent().getStringExtra("keepTime");
			// Defaults to 1 second. A keepTime that is missing, empty or not numeric keeps 1,
			// while " 5 " gives 5.
			int nKeeptime = 1;
			if (keepTime != null & !("".equals(keepTime))) {
				try {
					nKeeptime = Integer.parseInt(keepTime.trim());
				} catch (Exception e) {
				}
			}
			if (pkg != null & MarketCommond.isApkAvailable(mContext, pkg)) {
				MarketCommond.apkRunWithoutMsg(mContext, pkg);
				// Only the exact trimmed value "1" schedules the return to the home screen.
				if (hiddenFlag != null && "1".equals(hiddenFlag.trim())) {
					GoBackPhoneHome hidden = new GoBackPhoneHome(mContext,
							nKeeptime);
					new Thread(hidden).start();
				}
			}
		} catch (Exception e) {
		}
		finish();
	}

	/**
	 * 延时回到手机主界面
	 */
	public static class GoBackPhoneHome implements Runnable {
		private Context myContext;
		private int mKeepTime;

		public GoBackPhoneHome(Context context, int nKeeptime) {
			this.myContext = context;
			// Seconds are converted to milliseconds for Thread.sleep, so 5 becomes 5000.
			this.mKeepTime = nKeeptime * 1000;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(mKeepTime);
				Intent home = new Intent(Intent.ACTION_MAIN);
				// The home intent brings up the launcher after the delay. An interrupt during the
				// sleep skips it.
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				myContext.startActivity(home);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
