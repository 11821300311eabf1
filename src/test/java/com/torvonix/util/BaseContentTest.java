package com.torvonix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telrivio.stealthp.rsslib.RSSUser;

import backend.Backend;

/**
 * The data layer as the splash screen and the list loaders use it: fetch into the cache, then
 * parse the cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseContentTest {

	private Backend backend;
	private BaseContent content;
	private final String urlLogin = Backend.base() + "client/user/login";

	/** A client that has not logged in yet, on the device of the stand-in's first user, with an empty cache. */
	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		BaseCommond.getDeviceInfo(app);
		BaseCommond.getUserInfo(app).setUid("");
		content = BaseContent.getInstance(app);
		BaseCommond.clearSavedFile(content.rootPath, -1);
	}

	@Test
	public void loginGivesTheUserOfThisDevice() {
		content.requestLogin(null, urlLogin, null);
		RSSUser user = content.getJSONUser(urlLogin);
		assertEquals("10001", user.getUid());
		assertEquals("张三", user.getNikeName());
		assertEquals(2600, user.getScore());
	}

	@Test
	public void loginWithoutAnswerGivesNull() {
		backend.setUp(false);
		content.requestLogin(null, urlLogin, null);
		assertNull(content.getJSONUser(urlLogin));
	}

	@Test
	public void requestChannelKeepsTheAnswerForLaterReads() {
		// The first call fills the cache. With the server then answering 503, the second call
		// returns false, yet the cached login answer still parses.
		content.requestChannel(urlLogin, false, null, null);
		backend.setUp(false);
		assertFalse(content.requestChannel(urlLogin, false, null, null));
		assertEquals("10001", content.getJSONUser(urlLogin).getUid());
	}

	@Test
	public void secureAddressNotYetFetchedIsNotCached() {
		// This https address on the same port is never requested, so it has no cache entry.
		assertNull(content.getCachedFileName("https://localhost:7700/client/user/login"));
	}

	@Test
	public void sizedCopyLeavesTheShownImageUsable() {
		String url = Backend.base() + "static/a1.png";
		content.requestImage(RuntimeEnvironment.getApplication(), url);
		Bitmap shown = content.getCacheBitmap(url, 0, 0);
		assertNotNull(content.getCacheBitmap(url, 10, 10));
		// Asking for a 10x10 copy must not recycle the bitmap that was handed out first.
		assertFalse(shown.isRecycled());
	}

	@Test
	public void answerThatDoesNotParseIsDeleted() {
		// The login answer is fetched as if it were a channel. getChannel cannot parse it and
		// deletes the cached file, so the second lookup gives null.
		content.requestChannel(urlLogin, false, null, null);
		assertNotNull(content.getCachedFileName(urlLogin));
		assertNull(content.getChannel(urlLogin));
		assertNull(content.getCachedFileName(urlLogin));
	}
}
