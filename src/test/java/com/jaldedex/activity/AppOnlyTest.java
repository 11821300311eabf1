/*
 * Acts as an outside caller of the single-purpose entry activities, passing extras by intent and
 * reading the shadow application's queue of started activities. One test downloads an apk,
 * installs it, opens it, then opens it and returns to the home screen after a keep time; the other
 * shows that nothing is opened for a package that is not installed. start lets posted work run
 * briefly after setup, since the entry activities act in the background.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import backend.Backend;

import com.lansavio.android.testing.AppDriver;
import com.torvonix.app_game.util.MarketCommond;

/** The entry points that download, install, open, and open then leave an app, for outside callers. */
@RunWith(RobolectricTestRunner.class)
public class AppOnlyTest {

	/**
	 * getNextStartedActivity takes an intent off this queue; peekNextStartedActivity looks without
	 * taking it.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() throws Exception {
		AppDriver.fresh();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void outsideCallersDownloadInstallOpenAndOpenThenLeaveAnApp() throws Exception {
		Intent down = intent(AppOnlyDownLoadActivity.class);
		down.putExtra("name", "跑酷");
		down.putExtra("newUrl", Backend.base() + "static/runner.apk");
		down.putExtra("pkg", "com.example.runner");
		down.putExtra("vercode", 7);
		down.putExtra("vername", "3.0.1");
		// The entry activity finishes at once while the download goes on without it.
		assertTrue(start(AppOnlyDownLoadActivity.class, down).isFinishing());
		// The download's entry in MarketCommond.appList is keyed by the pkg extra.
		assertTrue(AppDriver.await(() -> MarketCommond.appList.get("com.example.runner").status == 3, 5));
		// The saved file must match the served apk byte for byte.
		assertArrayEquals(MarketTesting.served("runner.apk"), Files.readAllBytes(MarketTesting.downloaded("com.example.runner").toPath()));

		Intent install = intent(AppOnlyInstallActivity.class);
		install.putExtra("filePath", MarketTesting.downloaded("com.example.runner").getPath());
		start(AppOnlyInstallActivity.class, install);
		Intent installer = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		// The installer intent points at the downloaded file.
		assertEquals(Uri.fromFile(MarketTesting.downloaded("com.example.runner")), installer.getData());

		// Installed only now, so opening can find the package.
		MarketTesting.install("com.example.runner", "跑酷", 7, "3.0.1");
		Intent open = intent(AppOnlyOpenActivity.class);
		open.putExtra("pkg", "com.example.runner");
		start(AppOnlyOpenActivity.class, open);
		assertEquals("com.example.runner", app.getNextStartedActivity().getComponent().getPackageName());

		Intent openAndHide = intent(AppOnlyOpenAndHiddenActivity.class);
		openAndHide.putExtra("pkg", "com.example.runner");
		// Both extras are strings; keepTime "1" is the wait before home comes back.
		openAndHide.putExtra("hiddenFlag", "1");
		openAndHide.putExtra("keepTime", "1");
		start(AppOnlyOpenAndHiddenActivity.class, openAndHide);
		assertEquals("com.example.runner", app.getNextStartedActivity().getComponent().getPackageName());
		// Nothing but the app is started at first.
		assertNull(app.peekNextStartedActivity());
		// a second later the home screen comes back
		assertTrue(AppDriver.await(() -> app.peekNextStartedActivity() != null, 3));
		assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		// The hidden flag and the keep time may be left out: the app is opened all the same.
		Intent openOnly = intent(AppOnlyOpenAndHiddenActivity.class);
		openOnly.putExtra("pkg", "com.example.runner");
		start(AppOnlyOpenAndHiddenActivity.class, openOnly);
		assertEquals("com.example.runner", app.getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void anAppThatIsNotInstalledIsNotOpened() {
		Intent open = intent(AppOnlyOpenActivity.class);
		open.putExtra("pkg", "com.example.runner");
		start(AppOnlyOpenActivity.class, open);
		Intent openAndHide = intent(AppOnlyOpenAndHiddenActivity.class);
		openAndHide.putExtra("pkg", "com.example.runner");
		openAndHide.putExtra("hiddenFlag", "1");
		openAndHide.putExtra("keepTime", "1");
		start(AppOnlyOpenAndHiddenActivity.class, openAndHide);
		// Runs past the keep time of 1, so a late home intent would also be caught; none is
		// started.
		AppDriver.run(1.5);
		assertNull(app.getNextStartedActivity());
	}

	private static Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	private static Activity start(Class<? extends Activity> type, Intent intent) {
		// setup runs the activity through create, start and resume; the short run lets its posted
		// work happen.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		AppDriver.run(0.2);
		return activity;
	}
}
