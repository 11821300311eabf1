/*
 * Keeps app-wide state in static fields, with static helpers around it. getDeviceInfo fills the
 * identity fields and getUserInfo creates the user. appendUrl reads both to tag every url, so both
 * should run before the first request; otherwise the url carries empty values and vercode 0. The
 * other helpers stand alone: cache folder, MD5, meta-data lookup and pruning old files.
 */
package com.torvonix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.lansavio.android.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * What the whole app shares: the user, the device, the cache folder and the bitmap cache.
 */
public class BaseCommond {

	/** Bitmaps in memory by URL; BaseContent fills and empties it. */
	public static HashMap<String, WeakReference<Bitmap>> bmpCacheMap = new HashMap<String, WeakReference<Bitmap>>();
	/** The app's versionName, set by getDeviceInfo. */
	public static String verName = "";
	/**
	 * Stays 0 until getDeviceInfo succeeds. appendUrl sends it as a plain number, without
	 * encoding.
	 */
	private static int verCode;
	private static String imei = "";
	private static String imsi = "";
	private static String channel = "";
	/**
	 * Created lazily by getUserInfo. appendUrl reads it directly and sends an empty uid while it
	 * is still null.
	 */
	private static UserInfo userInfo;

	/**
	 * Reads the device's and the app's identity (imei, imsi, model, channel, version), which
	 * appendUrl sends with every request.
	 */
	public static void getDeviceInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager returns null when a value is unavailable; orEmpty turns that into "" so
		// appendUrl never has to encode null.
		imei = orEmpty(tm.getDeviceId());
		imsi = orEmpty(tm.getSubscriberId());
		channel = context.getString(R.string.tag);
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			verName = info.versionName;
			verCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The user of this client, loaded once from the app's preferences; never null.
	 */
	public static synchronized UserInfo getUserInfo(Context context) {
		// Being synchronized stops two threads from each building a UserInfo. The first caller's
		// context decides which preferences are used, and later calls ignore their context.
		if (userInfo == null) {
			userInfo = new UserInfo(
					PreferenceManager.getDefaultSharedPreferences(context));
		}
		return userInfo;
	}

	/**
	 * The url with the client's identity appended after "?" or "&": uid, imei, imsi, model,
	 * channel, vercode and vername.
	 */
	public static String appendUrl(String url) {
		String uid = userInfo == null ? "" : userInfo.getUid();
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "uid="
				+ URLEncoder.encode(uid) + "&imei=" + URLEncoder.encode(imei)
				+ "&imsi=" + URLEncoder.encode(imsi) + "&model="
				+ URLEncoder.encode(Build.MODEL) + "&channel="
				+ URLEncoder.encode(channel) + "&vercode=" + verCode
				+ "&vername=" + URLEncoder.encode(verName);
	}

	/**
	 * The folder of the app's downloaded files (an existing one, ending in "/").
	 */
	public static String getCachePath(Context context, String packageName) {
		File dir = new File(context.getCacheDir(), packageName);
		// mkdirs does nothing when the folder already exists, and the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/** The MD5 of the text, as 32 lower-case hex digits. */
	public static String getMd5Hash(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// Signum 1 makes the digest a positive number, and %032x restores the leading zeros
			// that BigInteger drops. A digest whose first byte is 0x0a still yields 32 digits,
			// starting "0a".
			return String.format("%032x",
					new BigInteger(1, digest.digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			// Java always provides MD5 and UTF-8, so this branch mostly wraps other failures, such
			// as a null s, in an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The string meta-data of the application named key, or null.
	 */
	public static String getMeataStringData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				// Bundle.getString returns null when the key is missing or its value isn't a
				// String.
				return appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the files of dir older than days days; -1 deletes them all.
	 */
	public static void clearSavedFile(String dir, int days) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null when dir doesn't exist or isn't a folder.
		if (files == null) {
			return;
		}
		// days is widened to long before multiplying, so large values can't overflow int. With
		// days 7 the limit is now minus 604800000 ms. With days -1 the limit lies a day ahead, so
		// every file, all of them modified before then, is deleted.
		long limit = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		for (File file : files) {
			if (file.lastModified() < limit) {
				// Subfolders are listed too, and delete removes a folder only when it is empty.
				file.delete();
			}
		}
	}

	/**
	 * The user's data as login and getinfo hand it over, and the settings, kept in the app's
	 * preferences by saveData. Strings start empty. saveDays (how long downloaded files are kept)
	 * and proxy are only read from the preferences.
	 */
	public static class UserInfo {
		private SharedPreferences spf;
		private String uid, nikeName, registerTime, qq, phone, contactor,
				address, scoreFlag;
		private int score, saveDays;
		private boolean autoLogin, inhibitory, proxy;

		/**
		 * Every field is read once here. Setters change only memory.
		 */
		UserInfo(SharedPreferences spf) {
			this.spf = spf;
			uid = spf.getString("uid", "");
			nikeName = spf.getString("nikeName", "");
			registerTime = spf.getString("registerTime", "");
			qq = spf.getString("qq", "");
			phone = spf.getString("phone", "");
			contactor = spf.getString("contactor", "");
			address = spf.getString("address", "");
			scoreFlag = spf.getString("scoreFlag", "");
			score = spf.getInt("score", 0);
			// The defaults when nothing was stored: files kept 7 days, and autoLogin, inhibitory
			// and proxy off.
			saveDays = spf.getInt("saveDays", 7);
			autoLogin = spf.getBoolean("autoLogin", false);
			inhibitory = spf.getBoolean("inhibitory", false);
			proxy = spf.getBoolean("proxy", false);
		}

		public void saveData() {
			// commit writes all these keys in one synchronous edit. Values set since loading
			// survive a restart only after this call.
			spf.edit().putString("uid", uid).putString("nikeName", nikeName)
					.putString("registerTime", registerTime)
					.putString("qq", qq).putString("phone", phone)
					.putString("contactor", contactor)
					.putString("address", address)
					.putString("scoreFlag", scoreFlag).putInt("score", score)
					.putBoolean("autoLogin", autoLogin)
					.putBoolean("inhibitory", inhibitory).commit();
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getNikeName() {
			return nikeName;
		}

		public void setNikeName(String nikeName) {
			this.nikeName = nikeName;
		}

		public int getScore() {
			return score;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public void setRegisterTime(String registerTime) {
			this.registerTime = registerTime;
		}

		public String getQQ() {
			return qq;
		}

		public void setQQ(String qq) {
			this.qq = qq;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getContactor() {
			return contactor;
		}

		public void setContactor(String contactor) {
			this.contactor = contactor;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getScoreFlag() {
			return scoreFlag;
		}

		public void setScoreFlag(String scoreFlag) {
			this.scoreFlag = scoreFlag;
		}

		public boolean isAutoLogin() {
			return autoLogin;
		}

		public void setAutoLogin(boolean autoLogin) {
			this.autoLogin = autoLogin;
		}

		public boolean isInhibitory() {
			return inhibitory;
		}

		public void setInhibitory(boolean inhibitory) {
			this.inhibitory = inhibitory;
		}

		public boolean isProxy() {
			return proxy;
		}

		public int getSaveDays() {
			return saveDays;
		}
	}
}
