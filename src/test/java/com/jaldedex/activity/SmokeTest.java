package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.lansavio.android.R;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SmokeTest {
	@Test
	public void appName() throws Exception {
		assertEquals("奇葩", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		Backend.start();
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:7700/client/user/login?imei=x").openConnection();
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		System.out.println(s);
		assertTrue(s.contains("10002"));
	}
}
