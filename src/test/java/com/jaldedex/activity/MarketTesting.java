/*
 * Holds the helpers that the market tests and the package's other tests share. reset, install and
 * beZhangSan set process-wide state before a screen is built: MarketCommond's statics, the shadow
 * package manager and the telephony device id. main, taskTab, follow and chessDetail walk from
 * launch into screens by popping each started intent and building its activity. list, hasRows and
 * shown serve as wait conditions, while dropping, askedForNoMore and HeldApk are local HTTP
 * servers that fail, count or stall requests. Because getNextStartedActivity pops the intent,
 * follow and detailAskedFor each consume exactly one start, in order.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;
import com.torvonix.app_game.util.MarketCommond;

/** What the app market's tests share: the market's state reset, apps installed, screens reached. */
class MarketTesting {

	/** The app market's state as in a new process (MarketCommond's static fields). */
	static void reset() {
		// Static fields outlive activities, so they are reset by hand between tests; mPkg is set
		// back to null apart from clearAll.
		MarketCommond.clearAll();
		MarketCommond.mPkg = null;
	}

	/** Installs a package with a launcher activity, as the system's installer would. */
	static void install(String pkg, String label, int versionCode, String versionName) {
		// A package with no APK behind it; the label goes in nonLocalizedLabel, so it is read
		// as-is without a string resource.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(info);
		// The launcher activity is pkg plus ".Main", given an ACTION_MAIN filter with
		// CATEGORY_LAUNCHER, so queries for launchable activities find it.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** The user 张三 (10001), who has done some tasks. */
	static void beZhangSan() {
		// Changes only the device id that TelephonyManager reports from now on in this test.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId("860000000000001");
	}

	/** Starts the app, until its main screen shows. */
	static ActivityController<MainActivityGroup> main() {
		AppDriver.launch();
		// Consumes the intent that the launch started.
		return follow(MainActivityGroup.class);
	}

	/** Opens the task tab (main tab 5) of the main screen. */
	static TaskActivity taskTab(MainActivityGroup main) {
		main.findViewById(R.id.nav_tab_5).performClick();
		// The tabs live in a LocalActivityManager, so after the click the current activity is the
		// task screen.
		TaskActivity tasks = (TaskActivity) main.getLocalActivityManager().getCurrentActivity();
		// The return value is dropped; the call only waits for the task list to show rows before
		// the screen is handed back.
		list(tasks, 0);
		return tasks;
	}

	/** The list of the tab's fragment, once it shows rows of its data. */
	static ListView list(BaseFragmentActivity activity, int tab) {
		Fragment fragment = activity.mTabsAdapter.getItem(tab);
		// The await's result is not checked, so callers' own assertions catch a list that never
		// filled.
		AppDriver.await(() -> fragment.getView() != null && hasRows((ListView) fragment.getView().findViewById(R.id.listview)), 5);
		return (ListView) fragment.getView().findViewById(R.id.listview);
	}

	static boolean hasRows(ListView list) {
		int headers = list.getHeaderViewsCount();
		// Rows exist when the adapter count exceeds headers plus footers and a row beyond the
		// headers has been laid out, e.g. 1 header, 0 footers, count 3 and 3 children give true,
		// while count 1 (the header alone) gives false.
		return list.getCount() > headers + list.getFooterViewsCount() && list.getChildCount() > headers;
	}

	/** Taps the row at the position, as the user does. */
	static void tapRow(ListView list, int position) {
		// The child index doubles as adapter position and id, which holds while the list is at its
		// top and row ids equal positions.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Starts the activity that was asked for last and runs it, keeping its controller. */
	static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		// Pops the intent, so two calls need two started activities.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// setup runs the activity through create, start and resume before it is returned.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		AppDriver.run(1);
		return controller;
	}

	/** The id of the app whose detail (DetailActivity) the app asked for last. */
	static String detailAskedFor() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the last start was DetailActivity.
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("id");
	}

	/** Opens the detail of 象棋大师, the first task, from the task tab. */
	static ActivityController<DetailActivity> chessDetail() {
		TaskActivity tasks = taskTab(main().get());
		// The first row of the task list is the chess app.
		tapRow(list(tasks, 0), 0);
		ActivityController<DetailActivity> detail = follow(DetailActivity.class);
		// The await's result is ignored, so a detail that never loads shows up in the caller's
		// checks.
		AppDriver.await(() -> shown(detail.get(), R.id.info_panel), 5);
		return detail;
	}

	static boolean shown(Activity activity, int id) {
		// Null when the layout lacks the id, e.g. before the fragment holding it is created;
		// isShown also needs every parent visible and attached.
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	/** The apk that the stand-in serves under static/. */
	static byte[] served(String name) throws IOException {
		// The path is relative to the directory the tests run in.
		return Files.readAllBytes(Paths.get("stubs/backend/static", name));
	}

	/** The file that a download of the package fetched into. */
	static File downloaded(String pkg) {
		// Builds the expected path, pkg plus ".apk" in the app's external files dir, without
		// checking that the file exists.
		return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), pkg + ".apk");
	}

	/** A server on this machine that counts each request and drops it unanswered, as a failing network does. */
	static HttpServer dropping(AtomicInteger asked) throws IOException {
		// Port 0 lets the system choose a free port; callers read it back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// An AtomicInteger, as the handler runs on the server's thread while the test reads
			// the count.
			asked.incrementAndGet();
			// Closing before sendResponseHeaders ends the exchange with no response, so the client
			// sees a failed fetch.
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Awaits a first request to the dropping server, then checks that it is asked no more, and stops it. */
	static void askedForNoMore(AtomicInteger asked, HttpServer server) {
		// At least one request must arrive within 5 s.
		assertTrue(AppDriver.await(() -> asked.get() > 0, 5));
		// The first 2 s let any immediate retry happen; the count taken after them must not grow
		// over the next 2 s.
		AppDriver.run(2);
		int fetches = asked.get();
		AppDriver.run(2);
		// Stopped before the assertion, so a failing check still frees the port.
		server.stop(0);
		assertEquals(fetches, asked.get());
	}

	/**
	 * Serves an apk in two halves, the second only once let go, so that a download can be caught
	 * in its middle; later requests get it whole.
	 */
	static class HeldApk implements HttpHandler {
		/**
		 * A single count, so letGo releases every held response at once, and requests made
		 * afterwards pass straight through.
		 */
		final CountDownLatch held = new CountDownLatch(1);
		final byte[] apk;
		final HttpServer server;

		HeldApk(byte[] apk) throws IOException {
			this.apk = apk;
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A pooled executor, so a handler held in await does not stop other requests from
			// being served; without it the server's single thread would be blocked.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", this);
			server.start();
		}

		String url() {
			// The "/" context answers any path, so the file name only gives the URL a plausible
			// ending.
			return "http://localhost:" + server.getAddress().getPort() + "/held.apk";
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			// The full length is promised up front, so after the first half the client waits for
			// the rest instead of seeing the end.
			exchange.sendResponseHeaders(200, apk.length);
			OutputStream out = exchange.getResponseBody();
			// Halves by integer division: an 11-byte apk goes out as 5 bytes, then 6.
			out.write(apk, 0, apk.length / 2);
			out.flush();
			try {
				// A false return after 10 s is not checked, so an unreleased download still
				// completes after the timeout.
				held.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// handle may only throw IOException, so the interrupt is wrapped.
				throw new IOException(e);
			}
			out.write(apk, apk.length / 2, apk.length - apk.length / 2);
			out.close();
		}

		void letGo() {
			held.countDown();
		}

		void stop() {
			// Releases held handlers first, so stop(0) does not leave a thread waiting in await.
			letGo();
			server.stop(0);
		}
	}
}
