/*
 * Checks the download manager's three tabs, installed, download tasks and downloaded, whose titles
 * carry counts. Tests set up installed apps through MarketTesting and downloads through
 * AppOnlyDownLoadActivity as an outside caller would, then open AdminActivity and press buttons in
 * rows. titles joins the tab labels with "|" so one string shows all three counts, and row finds
 * an app's row by its name. Downloads and list reloads run in the background, so tests poll with
 * AppDriver.await or let time pass with AppDriver.run before reading views.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** The download manager: installed apps, download tasks and downloaded apks, and what their rows do. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

	private Backend backend;
	/**
	 * Serves an apk but holds it partway; set only by the tests that need a download left running.
	 */
	private MarketTesting.HeldApk held;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
	}

	@After
	public void tearDown() {
		// Stopped after a test so a held download does not run into the next one.
		if (held != null) {
			held.stop();
		}
	}

	@Test
	public void downloadManagerListsAndActsOnInstalledDownloadingAndDownloadedApps() {
		// Package, label, version code 4 and version name 1.9.
		MarketTesting.install("com.example.weather", "天气通", 4, "1.9");
		MarketTesting.main();
		download("象棋大师", "chess", 3);
		// With the server down this download fails and stays among the tasks, showing "继续".
		backend.setUp(false);
		download("跑酷", "runner", 7);
		// Back up before the admin screen opens, so continuing the failed download can finish.
		backend.setUp(true);
		ActivityController<AdminActivity> controller = admin();
		AdminActivity admin = controller.get();
		assertEquals("已安装(2)|下载任务(1)|已下载(1)", titles(admin));
		// the app itself and 天气通
		assertEquals("版本：1.9", text(row(admin, 0, "天气通"), R.id.ver));
		assertEquals("继续", text(row(admin, 1, "跑酷"), R.id.btn_pause));

		// Continuing moves the download from tasks to downloaded: counts go from 1 and 1 to 0 and
		// 2.
		row(admin, 1, "跑酷").findViewById(R.id.btn_pause).performClick();
		assertTrue(AppDriver.await(() -> titles(admin).equals("已安装(2)|下载任务(0)|已下载(2)"), 5));
		// The time after switching lets the tab's list lay out rows, since row only sees laid-out
		// children.
		admin.mTabHost.setCurrentTab(2);
		AppDriver.run(0.5);
		// Install hands the apk to the system with an ACTION_VIEW intent.
		row(admin, 2, "象棋大师").findViewById(R.id.btn_install).performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Delete removes both the row and the file.
		row(admin, 2, "象棋大师").findViewById(R.id.btn_delete).performClick();
		assertTrue(AppDriver.await(() -> titles(admin).equals("已安装(2)|下载任务(0)|已下载(1)"), 5));
		assertFalse(MarketTesting.downloaded("com.example.chess").exists());

		admin.mTabHost.setCurrentTab(0);
		AppDriver.run(0.5);
		row(admin, 0, "天气通").findViewById(R.id.btn_uninstall).performClick();
		Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.weather", uninstall.getDataString());
		// The package leaves the shadow package manager; pausing and resuming the screen makes it
		// list installed apps again, giving 1.
		shadowOf(admin.getPackageManager()).removePackage("com.example.weather");
		controller.pause().resume();
		AppDriver.run(0.5);
		assertEquals("已安装(1)|下载任务(0)|已下载(1)", titles(admin));
	}

	@Test
	public void anInstalledAppThatTheMarketListsNewerIsUpdatedFromItsRow() throws Exception {
		MarketTesting.install("com.example.weather", "天气通", 4, "1.9");
		MarketTesting.main();
		// the market's list shows 天气通 2.0 (vercode 5)
		Robolectric.buildActivity(AppActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).setup();
		AppDriver.run(1);
		AdminActivity admin = admin().get();
		assertEquals("更新", text(row(admin, 0, "天气通"), R.id.btn_update));
		row(admin, 0, "天气通").findViewById(R.id.btn_update).performClick();
		// When the update download ends, the button turns to install.
		assertTrue(AppDriver.await(() -> text(row(admin, 0, "天气通"), R.id.btn_update).equals("安装"), 5));
		assertArrayEquals(MarketTesting.served("weather.apk"), Files.readAllBytes(MarketTesting.downloaded("com.example.weather").toPath()));
	}

	@Test
	public void aRunningDownloadIsPausedOrCancelledFromItsRow() throws Exception {
		// Held at half, so the task's percent stops at 50%.
		held = new MarketTesting.HeldApk(MarketTesting.served("chess.apk"));
		MarketTesting.main();
		download("象棋大师", held.url(), "com.example.chess", 3);
		AdminActivity admin = admin().get();
		assertEquals("已安装(1)|下载任务(1)|已下载(0)", titles(admin));
		admin.mTabHost.setCurrentTab(1);
		assertTrue(AppDriver.await(() -> text(row(admin, 1, "象棋大师"), R.id.tv_percent).equals("50%"), 5));
		row(admin, 1, "象棋大师").findViewById(R.id.btn_pause).performClick();
		assertTrue(AppDriver.await(() -> text(row(admin, 1, "象棋大师"), R.id.btn_pause).equals("继续"), 5));
		// Cancelling a paused task drops its row.
		row(admin, 1, "象棋大师").findViewById(R.id.btn_cancel).performClick();
		assertTrue(AppDriver.await(() -> titles(admin).equals("已安装(1)|下载任务(0)|已下载(0)"), 5));
		// Released only after the cancel; the run lets any rest of the transfer arrive, and the
		// file must still be absent.
		held.letGo();
		AppDriver.run(0.5);
		assertFalse(MarketTesting.downloaded("com.example.chess").exists());
	}

	@Test
	public void aDownloadUnderWayWhenTheAppEndedIsOfferedToContinueAtTheNextStart() throws Exception {
		held = new MarketTesting.HeldApk(MarketTesting.served("chess.apk"));
		MarketTesting.main();
		download("象棋大师", held.url(), "com.example.chess", 3);
		// the process ends while the download runs: what it kept in memory is gone
		MarketTesting.reset();
		MarketTesting.main();
		AdminActivity admin = admin().get();
		// The unfinished task comes back at the next start, shown paused.
		assertEquals("已安装(1)|下载任务(1)|已下载(0)", titles(admin));
		View chess = row(admin, 1, "象棋大师");
		assertEquals("继续", text(chess, R.id.btn_pause));
		// Released before continuing, so the continued download can run to the end.
		held.letGo();
		AppDriver.run(0.3);
		chess.findViewById(R.id.btn_pause).performClick();
		assertTrue(AppDriver.await(() -> titles(admin).equals("已安装(1)|下载任务(0)|已下载(1)"), 5));
	}

	/** Downloads the app from the stand-in's static/FILE.apk as an outside caller asks for it. */
	private static void download(String name, String file, int vercode) {
		// For example "chess" gives static/chess.apk under Backend.base() and package
		// com.example.chess.
		download(name, Backend.base() + "static/" + file + ".apk", "com.example." + file, vercode);
	}

	private static void download(String name, String url, String pkg, int vercode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppOnlyDownLoadActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("newUrl", url);
		intent.putExtra("pkg", pkg);
		intent.putExtra("vercode", vercode);
		Robolectric.buildActivity(AppOnlyDownLoadActivity.class, intent).setup();
		// Lets the download begin before the caller goes on.
		AppDriver.run(0.5);
	}

	private static ActivityController<AdminActivity> admin() {
		ActivityController<AdminActivity> admin = Robolectric.buildActivity(AdminActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdminActivity.class)).setup();
		// Lets the tabs fill their counts and rows before the caller reads them.
		AppDriver.run(0.5);
		return admin;
	}

	private static String titles(AdminActivity admin) {
		StringBuilder titles = new StringBuilder();
		// tabIndicators order gives installed, tasks, downloaded.
		for (View tab : admin.tabIndicators) {
			titles.append(titles.length() > 0 ? "|" : "").append(((TextView) tab.findViewById(R.id.tv_tab)).getText());
		}
		return titles.toString();
	}

	/** The row of the tab's list that shows the app's name. */
	private static View row(AdminActivity admin, int tab, String name) {
		// Walks only laid-out children, so a row scrolled out of view is not found and the test
		// fails with the tab number.
		ListView list = ((ListFragment) admin.mTabsAdapter.getItem(tab)).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), R.id.name).equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not in tab " + tab);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
