/*
 * Checks the work the main screen runs some time after start: the version check with its update
 * dialog and download, and the upload of installed packages to the user record on the backend.
 * Each test first edits backend.data, the preferences or the stored user. startAndWait10s then
 * launches, follows to the main screen and moves the main looper 10 s on so the delayed work runs.
 * Finally the test reads the backend's user JSON to see what was posted.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseCommond;

/** What the main screen does 10 s after it starts: the version check and the installed-apps upload. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Its data map is edited before start to steer the answers and read afterwards to see what the
	 * app sent.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
	}

	@Test
	public void aNewerVersionIsOfferedAndOkDownloadsIt() throws Exception {
		// Raising the newest vercode above the installed one, which the upload tests show as 1,
		// makes the check offer an update.
		backend.data.get("version").getJSONObject("newest").put("vercode", 2);
		startAndWait10s();
		assertTrue(AppDriver.await(() -> ShadowDialog.getLatestDialog() != null, 5));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否更新？", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		// Waits for the app's entry in MarketCommond.appList to reach status 3, then compares the
		// saved file with the served apk byte for byte.
		assertTrue(AppDriver.await(() -> MarketCommond.appList.get("com.lansavio.android").status == 3, 5));
		assertArrayEquals(MarketTesting.served("app.apk"), Files.readAllBytes(MarketTesting.downloaded("com.lansavio.android").toPath()));
	}

	@Test
	public void theNewestVersionIsCheckedSilently() {
		startAndWait10s();
		// With the newest version left as served, no dialog is ever shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void everyInstalledAppIsUploadedTheFirstTime() throws Exception {
		MarketTesting.install("com.example.weather", "天气通", 4, "1.9");
		startAndWait10s();
		assertTrue(AppDriver.await(() -> user().has("installed"), 5));
		// Entries are package:versionCode; the app's own package comes first with code 1, then the
		// one installed by the test.
		assertEquals("[\"com.lansavio.android:1\",\"com.example.weather:4\"]", installed());
	}

	@Test
	public void laterOnlyTheNewlyInstalledAppsAreUploaded() throws Exception {
		// savedPackages holds entries each ended by '|'; a package already listed there is left
		// out of the upload, so only the weather app is sent.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("savedPackages", "com.lansavio.android:1|").commit();
		MarketTesting.install("com.example.weather", "天气通", 4, "1.9");
		startAndWait10s();
		assertTrue(AppDriver.await(() -> user().has("installed"), 5));
		assertEquals("[\"com.example.weather:4\"]", installed());
	}

	@Test
	public void nothingIsUploadedWhenTheUserHasTurnedMessagesOff() throws Exception {
		// Setting inhibitory on the stored user is enough to skip the upload, so the record never
		// gets an installed key.
		BaseCommond.getUserInfo(RuntimeEnvironment.getApplication()).setInhibitory(true);
		startAndWait10s();
		assertFalse(user().has("installed"));
	}

	private void startAndWait10s() {
		AppDriver.launch();
		AppDriver.follow();
		// idleFor runs the tasks posted on the main looper within 10 s, and AppDriver.run(1) then
		// gives the work they started time to go on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		AppDriver.run(1);
	}

	/** The new user that the start registered with the stand-in. */
	private JSONObject user() {
		try {
			// Index 1 because the users array already holds one user before start and the login
			// registered the new one after it.
			return backend.data.get("user").getJSONArray("users").getJSONObject(1);
		} catch (JSONException e) {
			// A missing key or index fails the test as an assertion rather than a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private String installed() {
		// optJSONArray gives null when the key is absent, so this yields the text "null" rather
		// than throwing.
		return String.valueOf(user().optJSONArray("installed"));
	}
}
