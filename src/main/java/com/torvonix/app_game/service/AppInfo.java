/*
 * Plain public fields shared by the lists, MarketCommond and the download log. A new AppInfo
 * starts with status -1 and empty fields, and init fills only the server's part from a feed item.
 */
package com.torvonix.app_game.service;

import android.graphics.drawable.Drawable;

import org.telrivio.stealthp.rsslib.RSSItem;

/**
 * One app of the market: what the server offers (update*, downUrl, totalSize), what is installed
 * (versionCode, versionName, appIcon, sizeStr) and the state of its download.
 * status: -1 not in a download (installed apps are listed so), 1 downloading, 2 paused by the
 * user, 3 downloaded and ready to install, 4 stopped by a failure or by the app's end (shown as
 * continue), 5 cancelled or deleted. progress is the downloaded percentage, 0..100.
 */
public class AppInfo {
	public String packageName;
	public String appName;
	public int versionCode;
	public String versionName;
	public int updateVersionCode;
	public String updateVersionName;
	public String iconUrl;
	public Drawable appIcon;
	public long totalSize;
	public String sizeStr;
	public String downUrl;
	/* read by the download thread while the UI thread changes it */
	public volatile int status = -1;
	public int progress;

	public AppInfo() {
	}

	/**
	 * Same as calling init on an empty object.
	 */
	public AppInfo(RSSItem item, boolean b) {
		init(item, b);
	}

	/**
	 * Takes the server's data from an item as JSONParser fills it: author is the package, ver the
	 * version code, category the version name, aboutAttribute the size and link the apk's URL.
	 * The state (status, progress) and the installed fields stay as they are. b is not used
	 * (every caller passes true).
	 */
	public void init(RSSItem item, boolean b) {
		packageName = item.getAuthor();
		appName = item.getTitle();
		iconUrl = item.getThumbailUrl();
		updateVersionName = item.getCategory();
		downUrl = item.getLink();
		try {
			// A missing or non-numeric version, such as "1.2", reads as 0, while " 12 " reads as
			// 12.
			updateVersionCode = Integer.parseInt(item.getVer().trim());
		} catch (NumberFormatException e) {
			updateVersionCode = 0;
		}
		try {
			// The size in bytes, which download progress is measured against until the server
			// reports the real length; an unreadable value gives 0.
			totalSize = Long.parseLong(item.getAboutAttribute().trim());
		} catch (NumberFormatException e) {
			totalSize = 0;
		}
	}
}
