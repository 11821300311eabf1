/*
 * A click on a market row goes through a MarketListener to startDownThread, drop, the installer,
 * the launcher or the uninstaller; every change of a download's state then goes through
 * notifyChange. All state is static: appList and the AppInfo objects are read and changed on the
 * main thread while a DownRunnable changes its own AppInfo, so the status field is what stops or
 * keeps a download running. initAppList has to run at start, initDBInstalledApp again after apps
 * are installed or removed, and clearAll at the end.
 */
package com.torvonix.app_game.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lansavio.android.R;
import com.torvonix.app_game.db.AppLogDBAdapter;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app market's download, install and state logic, shared by the app lists, the app detail,
 * the download manager and the update check. appList holds, by package, the installed apps
 * (status -1) and the market's downloads (AppInfo tells the status codes). A download runs on a
 * thread of its own into the app's own storage and is logged in AppLogDBAdapter; each change of
 * its state is reported on the main thread to the adapters registered with the listeners and to
 * outerHandler. Installing, running and uninstalling hand over to Android.
 */
public class MarketCommond {

	/**
	 * The download threads never read it; each works on the AppInfo it was given, which stays the
	 * entry listed here.
	 */
	public static HashMap<String, AppInfo> appList = new HashMap<String, AppInfo>();
	/** The package last handed to the system's uninstaller. */
	public static String mPkg;
	/** Gets a Message, with the package under "pkg" in its data, at each change of a download. */
	public static Handler outerHandler;

	/**
	 * The adapters registered with the listeners, each with its handler, for as long as they live:
	 * every list that shows apps (a task tab and its record tabs side by side) follows the changes.
	 */
	static final WeakHashMap<AdapterReloader, WeakReference<Handler>> adapters = new WeakHashMap<AdapterReloader, WeakReference<Handler>>();

	/**
	 * A click listener shared by the market's rows and buttons. The clicked view carries its
	 * AppInfo under its own id: v.setTag(v.getId(), app).
	 */
	public static abstract class MarketListener implements View.OnClickListener {

		/**
		 * An adapter to reload at each change. With a handler, the handler gets a Message whose
		 * obj is the adapter (and "pkg" in its data) instead of the adapter being reloaded here.
		 */
		public void setAdapter(AdapterReloader adapter, Handler handler) {
			// The map is static, so registering through any listener follows every change;
			// registering the same adapter again replaces its handler.
			adapters.put(adapter, new WeakReference<Handler>(handler));
		}

		@Override
		public void onClick(View v) {
			act(v.getContext(), (AppInfo) v.getTag(v.getId()));
		}

		abstract void act(Context context, AppInfo app);
	}

	/** Cancels a download or deletes a downloaded apk: see drop. */
	static class DropListener extends MarketListener {
		void act(Context context, AppInfo app) {
			drop(context, app);
		}
	}

	/** Downloads, continues or updates. */
	public static MarketListener mDownListener = new MarketListener() {
		void act(Context context, AppInfo app) {
			startDownThread(context, app.appName, app.downUrl, app.totalSize, app.packageName,
					app.iconUrl, app.updateVersionCode, app.updateVersionName, null);
		}
	};

	/** Pauses a running download; the file so far stays for continuing. */
	public static MarketListener mStopListener = new MarketListener() {
		void act(Context context, AppInfo app) {
			// Only a running download pauses; its thread sees the new status at its next read,
			// stops and saves the row once more with its progress.
			if (app.status == 1) {
				app.status = 2;
				AppLogDBAdapter.getInstace(context).save(app);
				notifyChange(app);
			}
		}
	};

	public static MarketListener mCancelListener = new DropListener();

	public static MarketListener mDelapkClickListener = new DropListener();

	public static MarketListener mInstallListener = new MarketListener() {
		void act(Context context, AppInfo app) {
			// The apk is looked up by package in the app's storage, where DownRunnable wrote it.
			installApk(context, getApkFile(context, app.packageName).getPath());
		}
	};

	public static MarketListener mRunListener = new MarketListener() {
		void act(Context context, AppInfo app) {
			apkRunWithoutMsg(context, app.packageName);
		}
	};

	/** Hands the package to the system's uninstaller and keeps it in mPkg. */
	public static MarketListener mUninstallListener = new MarketListener() {
		void act(Context context, AppInfo app) {
			mPkg = app.packageName;
			context.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + mPkg)));
		}
	};

	/**
	 * Downloads an apk into the app's own storage on a new thread, or continues a paused or
	 * stopped one (nothing happens while it is running). The last argument is not used.
	 */
	public static void startDownThread(Context context, String name, String url, long size,
			String pkg, String iconUrl, int versionCode, String versionName, Object extra) {
		AppInfo app = appList.get(pkg);
		if (app == null) {
			app = new AppInfo();
			app.packageName = pkg;
			appList.put(pkg, app);
		} else if (app.status == 1) {
			return;
		}
		app.appName = name;
		app.downUrl = url;
		app.totalSize = size;
		app.iconUrl = iconUrl;
		app.updateVersionCode = versionCode;
		app.updateVersionName = versionName;
		// Status 1 has to be set before the thread starts, since DownRunnable returns at once on
		// any other status; the row is saved so a restart finds the download.
		app.status = 1;
		AppLogDBAdapter.getInstace(context).save(app);
		notifyChange(app);
		// The application context keeps the thread from holding on to an activity.
		new Thread(new DownRunnable(context.getApplicationContext(), app)).start();
	}

	/**
	 * Fetches one download. One thread at a time works on an AppInfo: after a quick pause and
	 * continue, the new thread waits for the old one to stop. It stops when the status is no
	 * longer 1 (paused, cancelled, the app's end); a server that answers a Range gets the rest
	 * appended, else the file starts anew.
	 */
	static class DownRunnable implements Runnable {
		Context mContext;
		AppInfo mApp;

		DownRunnable(Context context, AppInfo app) {
			mContext = context;
			mApp = app;
		}

		@Override
		public void run() {
			AppInfo app = mApp;
			// A thread that gets the lock after another left it sees the file that one wrote and
			// continues from its length.
			synchronized (app) {
				if (app.status != 1) {
					return;
				}
				File file = getApkFile(mContext, app.packageName);
				boolean finished = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(app.downUrl).openConnection();
					long done = file.length();
					if (done > 0) {
						// For a file of 300000 bytes this asks for bytes=300000- to the end.
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						// 200 means the server sends the whole file, so counting restarts and the
						// file is opened without append and overwritten.
						done = 0;
					} else if (code != HttpURLConnection.HTTP_PARTIAL) {
						throw new IOException("HTTP " + code + " for " + app.downUrl);
					}
					if (conn.getContentLength() > 0) {
						// On 206 the length counts only the rest: 300000 done and 700000 to come
						// make 1000000. An unknown length is -1 and keeps the old size.
						app.totalSize = done + conn.getContentLength();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, done > 0);
					byte[] buffer = new byte[8192];
					int n = 0;
					// Status is checked before each read, so a pause, cancel or clearAll stops the
					// copy within one buffer.
					while (app.status == 1 && (n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						// For example 250000 of 1000000 bytes is 25; the lists are told only when
						// the whole percentage changes.
						int progress = app.totalSize > 0 ? (int) (done * 100 / app.totalSize) : 0;
						if (progress != app.progress) {
							app.progress = progress;
							notifyChange(app);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Only the end of the stream, where read gives -1, counts as finished; a loop
					// left because the status changed leaves n positive.
					finished = n == -1;
				} catch (Exception e) {
					// A network error or an unexpected HTTP code ends up as status 4, offered to
					// continue.
					e.printStackTrace();
				}
				// A status set from outside, such as a pause to 2, is kept.
				if (app.status == 1) {
					app.status = finished ? 3 : 4;
				}
				if (app.status == 3) {
					app.progress = 100;
				}
				// cancelled while the file was open
				if (app.status == 5 || app.status == -1) {
					file.delete();
				} else {
					// Saved with the final progress, so the list after a restart shows where it
					// stopped.
					AppLogDBAdapter.getInstace(mContext).save(app);
				}
				notifyChange(app);
			}
		}
	}

	private static File getApkFile(Context context, String pkg) {
		// One file per package, so a later download of the same package continues or overwrites
		// it.
		return new File(context.getExternalFilesDir(null), pkg + ".apk");
	}

	/**
	 * Ends a download and forgets it: its file and its log row go, and the app is back to
	 * installed (-1) or cancelled (5), an entry that the app detail drops from appList.
	 */
	static void drop(Context context, AppInfo app) {
		app.status = getInstalledVer(context, app.packageName) == -1 ? 5 : -1;
		app.progress = 0;
		getApkFile(context, app.packageName).delete();
		// The appList entry stays; if its thread still runs, it sees the new status, stops and
		// deletes the file again.
		AppLogDBAdapter.getInstace(context).delete(app.packageName);
		notifyChange(app);
	}

	/**
	 * Reports a change of the app on the main thread: to each adapter registered with a listener
	 * (through its handler when it has one) and to outerHandler.
	 */
	static void notifyChange(final AppInfo app) {
		// Posted to the main looper because download threads call this and the adapters touch
		// views.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Iterating over a copy keeps a reload that registers or drops an adapter from
				// breaking the loop.
				for (Map.Entry<AdapterReloader, WeakReference<Handler>> adapter : new HashMap<AdapterReloader, WeakReference<Handler>>(adapters).entrySet()) {
					Handler handler = adapter.getValue().get();
					if (handler == null) {
						adapter.getKey().onReload();
					} else {
						send(handler, app, adapter.getKey());
					}
				}
				if (outerHandler != null) {
					send(outerHandler, app, null);
				}
			}
		});
	}

	private static void send(Handler handler, AppInfo app, Object obj) {
		// what is 0, and obj is the adapter, or null for outerHandler.
		Message msg = handler.obtainMessage(0, obj);
		Bundle data = new Bundle();
		data.putString("pkg", app.packageName);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/**
	 * At the app's start: adds the logged downloads to appList (one that was running when the app
	 * ended is offered to continue), then the installed apps. The handler and the flag are not
	 * used.
	 */
	public static void initAppList(Context context, Handler handler, boolean noUid) {
		for (AppInfo app : AppLogDBAdapter.getInstace(context).getDownItems()) {
			// An entry already in memory is kept over its logged row; a row left running has no
			// thread after a restart, so it becomes 4.
			if (!appList.containsKey(app.packageName)) {
				if (app.status == 1) {
					app.status = 4;
				}
				appList.put(app.packageName, app);
			}
		}
		// Installed apps are merged after the log so that logged entries take the installed
		// version.
		initDBInstalledApp(context);
	}

	/**
	 * Brings appList up to date with the installed apps: a new one is listed as installed (-1); a
	 * downloaded apk that is now installed, or a cancelled download of an installed app, is
	 * dropped back to installed.
	 */
	public static void initDBInstalledApp(Context context) {
		for (AppInfo installed : AppLogDBAdapter.getInstace(context).getInstalledItems()) {
			AppInfo app = appList.get(installed.packageName);
			if (app == null) {
				appList.put(installed.packageName, installed);
				continue;
			}
			app.versionCode = installed.versionCode;
			app.versionName = installed.versionName;
			app.appIcon = installed.appIcon;
			app.sizeStr = installed.sizeStr;
			// && binds first: a cancelled entry, or a downloaded apk whose version is installed
			// (installed 12, offered 12), is dropped and its apk deleted.
			if (app.status == 5 || app.status == 3 && app.versionCode >= app.updateVersionCode) {
				drop(context, app);
			}
		}
	}

	/** At the app's end: running downloads stop (to be continued at the next start). */
	public static void clearAll() {
		for (AppInfo app : appList.values()) {
			if (app.status == 1) {
				// Status 4 stops each running thread at its next read; the thread then saves the
				// row with 4, so the next start offers to continue.
				app.status = 4;
			}
		}
		// Everything static is emptied; initAppList has to run again before the lists are used.
		appList.clear();
		adapters.clear();
		outerHandler = null;
	}

	/** The installed version code of the package, -1 when it isn't installed. */
	public static int getInstalledVer(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static boolean isApkAvailable(Context context, String pkg) {
		return getInstalledVer(context, pkg) != -1;
	}

	/** Starts the package's app when it has a launcher activity; says nothing otherwise. */
	public static void apkRunWithoutMsg(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null) {
			// NEW_TASK is needed because the context need not be an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** Hands the apk file to the system's installer. */
	public static void installApk(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The apk MIME type makes the system's package installer take the file.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Shows an app's state in a list row: the word in tvDown, the icon on btnStatus, and the
	 * listener of its action on btnStatus and statusPanel, each carrying app under its own id.
	 * Downloading: the percentage when showProgress is set (else pause), click pauses; paused or
	 * stopped: continue; downloaded: install; installed: run, or update when the server's version
	 * is newer; else download.
	 */
	public static void setApkStatus(Context context, TextView tvDown, boolean showProgress,
			View btnStatus, View statusPanel, AppInfo app) {
		int installedVer = getInstalledVer(context, app.packageName);
		MarketListener listener = mDownListener;
		int icon = R.drawable.market_detail_down_background;
		// Status is checked before the installed version, so a download in any state shows its own
		// action even for an installed app.
		if (app.status == 1) {
			listener = mStopListener;
			icon = R.drawable.market_detail_stop_background;
			tvDown.setText(showProgress ? app.progress + "%" : context.getString(R.string.text_pause));
		} else if (app.status == 2 || app.status == 4) {
			icon = R.drawable.market_detail_retry_background;
			tvDown.setText(R.string.continue_text);
		} else if (app.status == 3) {
			listener = mInstallListener;
			icon = R.drawable.market_detail_install_background;
			tvDown.setText(R.string.text_install);
		} else if (installedVer != -1 && installedVer >= app.updateVersionCode) {
			listener = mRunListener;
			icon = R.drawable.market_detail_run_background;
			tvDown.setText(R.string.text_run);
		} else if (installedVer != -1) {
			tvDown.setText(R.string.text_update);
		} else {
			tvDown.setText(R.string.text_download);
		}
		btnStatus.setBackgroundResource(icon);
		for (View v : new View[] { btnStatus, statusPanel }) {
			// Each view carries app under its own id, which is what MarketListener.onClick reads
			// back.
			v.setTag(v.getId(), app);
			v.setOnClickListener(listener);
		}
	}
}
