/*
 * Drives the app detail screen under Robolectric through its status panel: each test clicks a
 * panel button, then polls the panel text with AppDriver.await until the asynchronous download,
 * install check or load has settled, within the given number of seconds. status() joins the shown
 * button labels and percentage of the panel, each followed by a newline, so a lone download button
 * reads "下载\n". Screens come from MarketTesting helpers. backend.setUp(false) or setUp(true) makes
 * the backend fail or answer, to provoke failures and retries. Tests that must stop a download
 * halfway go through heldChessDetail, whose HeldApk tearDown stops.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torvonix.app_game.db.AppLogDBAdapter;
import com.torvonix.app_game.util.MarketCommond;

/** The app detail: what it shows, and its buttons through download, install, run and update. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	private Backend backend;
	/**
	 * Set only by heldChessDetail, so it stays null in the other tests and tearDown must check it.
	 */
	private MarketTesting.HeldApk held;

	@Before
	public void setUp() throws Exception {
		// Every test starts from AppDriver.fresh(); the Backend it returns holds the data the
		// tests edit before acting and read back afterwards.
		backend = AppDriver.fresh();
	}

	@After
	public void tearDown() {
		if (held != null) {
			held.stop();
		}
	}

	@Test
	public void detailShowsTheAppAndItsApkIsDownloadedInstalledAndRun() throws Exception {
		// The controller is kept, not just the activity, because the install step later needs to
		// pause and resume the screen.
		ActivityController<DetailActivity> controller = MarketTesting.chessDetail();
		DetailActivity detail = controller.get();
		assertEquals("象棋大师", text(detail, R.id.tv_name));
		assertEquals("人机对弈，十级难度，残局闯关。", text(detail, R.id.tv_desc));
		assertEquals("版本：1.2", text(detail, R.id.tv_ver));
		assertEquals("大小：70.0B", text(detail, R.id.tv_size));
		assertEquals("下载次数：1200", text(detail, R.id.tv_downcount));
		// 4.5 stars, the icon and two screenshots
		assertEquals(R.drawable.star_1, shadowOf(((ImageView) detail.findViewById(R.id.btn_star_5)).getDrawable()).getCreatedFromResId());
		assertEquals(48, ((ImageView) detail.findViewById(R.id.iv_icon)).getDrawable().getIntrinsicWidth());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.scroll_panel_1)).getChildCount());
		assertEquals("下载\n", status(detail));

		detail.findViewById(R.id.btn_down_open_install).performClick();
		// The first click starts the download; once the file is complete the same button turns
		// into the install button.
		assertTrue(AppDriver.await(() -> status(detail).equals("安装\n"), 5));
		// The saved file must equal the served apk byte for byte, so a partial or doubled write
		// fails here.
		assertArrayEquals(MarketTesting.served("chess.apk"), Files.readAllBytes(MarketTesting.downloaded("com.example.chess").toPath()));

		// The same button, now labelled 安装, hands the downloaded file to the system with an
		// ACTION_VIEW intent on its file uri.
		detail.findViewById(R.id.btn_down_open_install).performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(MarketTesting.downloaded("com.example.chess")), install.getData());
		// The install happens outside the screen, so the status only turns to 运行 after the pause
		// and resume that follow.
		MarketTesting.install("com.example.chess", "象棋大师", 3, "1.2");
		controller.pause().resume();
		AppDriver.run(0.5);
		assertEquals("运行\n", status(detail));
		// the apk is no longer needed
		assertFalse(MarketTesting.downloaded("com.example.chess").exists());
	}

	@Test
	public void aPausedDownloadContinuesToTheEnd() throws Exception {
		ActivityController<DetailActivity> controller = heldChessDetail();
		DetailActivity detail = controller.get();
		detail.findViewById(R.id.btn_down_open_install).performClick();
		// The held second half stops the download at exactly 50%, where the panel shows the
		// percentage with pause and cancel.
		assertTrue(AppDriver.await(() -> status(detail).equals("50%\n暂停\n取消\n"), 5));
		// btn_continue serves as both pause and continue; its label flips from 暂停 to 继续 while the
		// percentage stays at 50%.
		detail.findViewById(R.id.btn_continue).performClick();
		assertTrue(AppDriver.await(() -> status(detail).equals("50%\n继续\n取消\n"), 5));
		// The second half is released while the download is paused, so finishing still takes the
		// continue click below.
		held.letGo();
		AppDriver.run(0.5);
		detail.findViewById(R.id.btn_continue).performClick();
		assertTrue(AppDriver.await(() -> status(detail).equals("安装\n"), 5));
		assertArrayEquals(MarketTesting.served("chess.apk"), Files.readAllBytes(MarketTesting.downloaded("com.example.chess").toPath()));
	}

	@Test
	public void aCancelledDownloadLeavesNoFileAndOffersToDownloadAgain() throws Exception {
		ActivityController<DetailActivity> controller = heldChessDetail();
		DetailActivity detail = controller.get();
		detail.findViewById(R.id.btn_down_open_install).performClick();
		// Only the percentage matters here, so the check ignores which buttons are shown.
		assertTrue(AppDriver.await(() -> status(detail).startsWith("50%"), 5));
		detail.findViewById(R.id.btn_cancel).performClick();
		// The panel must reset within 0.2 s, before the held half has been released.
		AppDriver.run(0.2);
		assertEquals("下载\n", status(detail));
		// the download that was under way ends without keeping its file
		held.letGo();
		AppDriver.run(0.5);
		assertEquals("下载\n", status(detail));
		assertFalse(MarketTesting.downloaded("com.example.chess").exists());
		// Neither a file nor a download entry in the log database may remain after the cancel.
		assertTrue(AppLogDBAdapter.getInstace(detail).getDownItems().isEmpty());
	}

	@Test
	public void aFailedDownloadOffersToContinueOrCancel() {
		DetailActivity detail = MarketTesting.chessDetail().get();
		// The backend is down before the click, so the download fails at once and shows 0% with
		// continue and cancel.
		backend.setUp(false);
		detail.findViewById(R.id.btn_down_open_install).performClick();
		assertTrue(AppDriver.await(() -> status(detail).equals("0%\n继续\n取消\n"), 5));
		// The package's entry in MarketCommond.appList must hold status 4 after the failure.
		assertEquals(4, MarketCommond.appList.get("com.example.chess").status);
	}

	@Test
	public void anOlderInstalledVersionRunsOrIsUpdated() {
		// Installed version code 2 ("1.1") is older than the 1.2 the detail offers, hence both run
		// and update buttons.
		MarketTesting.install("com.example.chess", "象棋大师", 2, "1.1");
		MarketTesting.main();
		// opened as a banner opens it, with no list of the market shown before
		Intent banner = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		banner.putExtra("id", "1001");
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, banner).setup().get();
		// Opened by id alone, the detail must fetch the app itself before the info panel shows.
		assertTrue(AppDriver.await(() -> MarketTesting.shown(detail, R.id.info_panel), 5));
		// the icon, not fetched before, replaces its placeholder once it has come
		ImageView icon = (ImageView) detail.findViewById(R.id.iv_icon);
		assertTrue(AppDriver.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.icon_default, 5));
		assertEquals("运行\n更新\n", status(detail));
		detail.findViewById(R.id.btn_open_1).performClick();
		Intent run = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.example.chess", run.getComponent().getPackageName());
		// Update downloads the newer apk, after which the panel offers install.
		detail.findViewById(R.id.btn_update_1).performClick();
		assertTrue(AppDriver.await(() -> status(detail).equals("安装\n"), 5));
	}

	@Test
	public void aDetailThatFailsToLoadShowsRetryWhichLoadsItAgain() {
		TaskActivity tasks = MarketTesting.taskTab(MarketTesting.main().get());
		// The backend fails only after the main screen is up, so it is the detail's own load that
		// fails.
		backend.setUp(false);
		MarketTesting.tapRow(MarketTesting.list(tasks, 0), 0);
		DetailActivity detail = MarketTesting.follow(DetailActivity.class).get();
		assertTrue(AppDriver.await(() -> MarketTesting.shown(detail, R.id.net_status_panel), 5));
		backend.setUp(true);
		// The retry goes through the backend that answers again and must fill in the same detail.
		detail.findViewById(R.id.btn_refresh).performClick();
		assertTrue(AppDriver.await(() -> MarketTesting.shown(detail, R.id.info_panel), 5));
		assertEquals("象棋大师", text(detail, R.id.tv_name));
	}

	/** The detail of 象棋大师, whose apk comes in two halves, the second one held. */
	private ActivityController<DetailActivity> heldChessDetail() throws Exception {
		// The apk url must be swapped in the backend data before chessDetail loads the app, or the
		// screen would get the original url.
		held = new MarketTesting.HeldApk(MarketTesting.served("chess.apk"));
		backend.data.get("apps").getJSONArray("apps").getJSONObject(0).put("apkurl", held.url());
		return MarketTesting.chessDetail();
	}

	private static String text(DetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** The shown buttons and percentage of the detail's status panel. */
	private static String status(DetailActivity detail) {
		return AppDriver.text(detail.findViewById(R.id.status_panel));
	}
}
