/*
 * Drives the app from a cold start against a fresh Backend and checks the login, the first tab's
 * goods, the failed login, the exit question, tab switching and the one-time shortcut request.
 * Each test starts the splash with AppDriver.launch and then takes the activity it started with
 * AppDriver.follow, so that order is needed before any screen can be looked at. Screens inside the
 * main group are reached through its LocalActivityManager, whose current activity is the tab on
 * show.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;
import com.torvonix.util.BaseCommond;

/** The start: the splash logs in and opens the main screen on the goods of its first tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Taken from AppDriver.fresh before every test; tests call setUp(false) on it to make the
	 * server stop answering.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
	}

	@Test
	public void launchLogsInAndShowsTheRecommendedGoods() {
		// launch only starts the splash; follow returns what the splash started after its login,
		// and gives null when nothing was started, as the failed-login test shows.
		AppDriver.launch();
		Activity main = AppDriver.follow();
		assertTrue(main instanceof MainActivityGroup);
		// The login stored the backend's user, which is read back through BaseCommond.getUserInfo.
		assertEquals("10002", BaseCommond.getUserInfo(main).getUid());
		// MainActivityGroup hosts each tab as a child activity, and right after start the current
		// one is the first tab.
		Activity firstPage = ((MainActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		assertTrue(firstPage instanceof FirstPageActivity);
		// The goods arrive asynchronously, so the test waits, with a limit of 5, for the first
		// name view to exist before reading any text.
		AppDriver.await(() -> firstPage.findViewById(R.id.tv_name_0) != null, 5);
		// The most exchanged recommended goods come first, two a row.
		assertEquals("剃须刀", ((TextView) firstPage.findViewById(R.id.tv_name_0)).getText().toString());
		assertEquals("香水", ((TextView) firstPage.findViewById(R.id.tv_name_1)).getText().toString());
		assertEquals("¥259", ((TextView) firstPage.findViewById(R.id.tv_price_1)).getText().toString());
	}

	@Test
	public void loginWithoutAnswerShowsTheNetworkToastAndEnds() {
		// With no answer to the login, the splash shows the network toast and finishes itself
		// instead of starting the main screen.
		backend.setUp(false);
		Activity flash = AppDriver.launch();
		assertTrue(flash.isFinishing());
		assertEquals("网络故障，无法登陆！\n请你稍后再试。", ShadowToast.getTextOfLatestToast());
		assertNull(AppDriver.follow());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeItEnds() {
		AppDriver.launch();
		Activity main = AppDriver.follow();
		// Only a down event is sent, and the question appears on it; the screen stays open until
		// the dialog's OK is pressed.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_tip), ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		assertFalse(main.isFinishing());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theTaskTabIsKeptWhileTheMoreTabIsShown() {
		AppDriver.launch();
		MainActivityGroup main = (MainActivityGroup) AppDriver.follow();
		// nav_tab_5 opens the task tab and nav_tab_4 the more tab; the task activity must not be
		// destroyed by the switch.
		main.findViewById(R.id.nav_tab_5).performClick();
		Activity tasks = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(tasks instanceof TaskActivity);
		main.findViewById(R.id.nav_tab_4).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
		assertFalse(tasks.isDestroyed());
	}

	@Test
	public void firstRunAsksTheLauncherForAShortcutOnce() {
		AppDriver.launch();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The first launch sends two broadcasts, the first being the launcher's install-shortcut
		// action with the app name as the shortcut name.
		assertEquals(2, sent.size());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
				sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// A second launch in the same process sends no more, so the count stays 2 and the shortcut
		// is asked for only once.
		AppDriver.launch();
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}
}
