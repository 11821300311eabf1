/*
 * Keeps the download log in a single SQLite table through one helper per process, and reads
 * installed apps from the package manager. MarketCommond merges both into its app list at start,
 * and saves or deletes a row at each change of a download.
 */
package com.torvonix.app_game.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Formatter;

import com.torvonix.app_game.service.AppInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The market's download log: one row per package downloaded through the market, with what it
 * takes to list, continue or install it after the app restarts. Installed apps are read from the
 * package manager.
 */
public class AppLogDBAdapter extends SQLiteOpenHelper {

	private static final String DB_NAME = "db-applog";

	public static final String TABLE_APPLOG = "applog";
	/**
	 * pkg is the primary key, so a package has at most one row; "long" is no SQLite type name and
	 * gets numeric affinity, which still keeps whole numbers as integers.
	 */
	private static final String TABLE_APPLOG_CREATE = "create table applog(pkg text not null primary key,"
			+ "name text,"
			+ "url text,"
			+ "icon text,"
			+ "vercode integer,"
			+ "vername text,"
			+ "size long,"
			+ "status integer,"
			+ "progress integer);";

	private static AppLogDBAdapter instance;
	private Context mContext;

	private AppLogDBAdapter(Context context) {
		// Version 1; raising it runs onUpgrade.
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	/**
	 * One adapter per application (a new application, as in a new test, gets a new one).
	 */
	public static synchronized AppLogDBAdapter getInstace(Context context) {
		Context app = context.getApplicationContext();
		// Synchronized so two threads cannot build two helpers; a call with the same application
		// returns the same one.
		if (instance == null || instance.mContext != app) {
			instance = new AppLogDBAdapter(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_APPLOG_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every logged download.
		db.execSQL("drop table if exists " + TABLE_APPLOG);
		onCreate(db);
	}

	/**
	 * The apps the user installed (system apps left out), with package, version, name, icon and
	 * size. Never null.
	 */
	public ArrayList<AppInfo> getInstalledItems() {
		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		PackageManager pm = mContext.getPackageManager();
		for (PackageInfo pi : pm.getInstalledPackages(0)) {
			ApplicationInfo ai = pi.applicationInfo;
			// Apps that came with the system carry FLAG_SYSTEM and are skipped.
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfo app = new AppInfo();
			app.packageName = pi.packageName;
			app.versionCode = pi.versionCode;
			app.versionName = pi.versionName;
			app.appName = pm.getApplicationLabel(ai).toString();
			app.appIcon = pm.getApplicationIcon(ai);
			if (ai.sourceDir != null) {
				// The size is that of the installed apk; with no sourceDir, sizeStr stays null.
				app.sizeStr = Formatter.formatFileSize(mContext, new File(ai.sourceDir).length());
			}
			items.add(app);
		}
		return items;
	}

	/** Every logged download. */
	public ArrayList<AppInfo> getDownItems() {
		ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		// All columns, in no set order.
		Cursor c = getReadableDatabase().query(TABLE_APPLOG, null, null, null, null, null, null);
		while (c.moveToNext()) {
			AppInfo app = new AppInfo();
			app.packageName = c.getString(c.getColumnIndex("pkg"));
			app.appName = c.getString(c.getColumnIndex("name"));
			app.downUrl = c.getString(c.getColumnIndex("url"));
			app.iconUrl = c.getString(c.getColumnIndex("icon"));
			app.updateVersionCode = c.getInt(c.getColumnIndex("vercode"));
			app.updateVersionName = c.getString(c.getColumnIndex("vername"));
			// Read as a long, as the size may pass the int range.
			app.totalSize = c.getLong(c.getColumnIndex("size"));
			app.status = c.getInt(c.getColumnIndex("status"));
			app.progress = c.getInt(c.getColumnIndex("progress"));
			items.add(app);
		}
		c.close();
		return items;
	}

	/** Writes the download's row, replacing the one of the same package. */
	public void save(AppInfo app) {
		ContentValues values = new ContentValues();
		values.put("pkg", app.packageName);
		values.put("name", app.appName);
		values.put("url", app.downUrl);
		values.put("icon", app.iconUrl);
		values.put("vercode", app.updateVersionCode);
		values.put("vername", app.updateVersionName);
		values.put("size", app.totalSize);
		values.put("status", app.status);
		values.put("progress", app.progress);
		// On a pkg already present, the old row is deleted and this one inserted.
		getWritableDatabase().insertWithOnConflict(TABLE_APPLOG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void delete(String pkg) {
		// With no row for the package, the table stays unchanged.
		getWritableDatabase().delete(TABLE_APPLOG, "pkg=?", new String[] { pkg });
	}
}
