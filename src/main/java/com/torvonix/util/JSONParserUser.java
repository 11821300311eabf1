/*
 * Builds an RSSUser from JSON text taken from a stream, a file path or a string. All field mapping
 * happens in parser(String), which the other two call. Caught exceptions show only as a null or
 * partly filled result.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSUser;
import org.json.JSONObject;

public class JSONParserUser {

	/**
	 * Returns null if reading the stream fails; otherwise returns what parser(String) gives for
	 * the text.
	 */
	public static RSSUser parser(InputStream inputStream) {
		RSSUser user = null;
		try {
			String result = JSONParser.readText(inputStream);
			user = parser(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public static RSSUser parseJSONFile(String path) {
		RSSUser user = null;
		File file = new File(path);
		// A path with no file returns null without opening anything.
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				user = parser(inputStream);
				inputStream.close();
			} catch (Exception e) {

			}
		}
		return user;
	}

	public static RSSUser parser(String result) {
		RSSUser user = null;
		if (!TextUtils.isEmpty(result)) {
			// The user is created before the JSON is parsed, so malformed text still returns an
			// empty RSSUser rather than null.
			user = new RSSUser();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				user.setUid(jsonObject.optString("Uid"));
				user.setNikeName(URLDecoder
						.decode(jsonObject.optString("NikeName")));
				// A missing Score reads as "", which makes Integer.valueOf throw; Uid and NikeName
				// are then kept, and every later field stays unset.
				user.setScore(Integer.valueOf(jsonObject.optString("Score")));
				user.setRegisterTime(jsonObject.optString("RegisterTime"));
				user.setQQ(jsonObject.optString("QQ"));
				user.setPhone(jsonObject.optString("phone"));
				user.setContactor(URLDecoder.decode(jsonObject
						.optString("contactor")));
				user.setAddress(URLDecoder.decode(jsonObject
						.optString("address")));
				user.setScoreFlag(jsonObject.optString("scoreFlag"));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return user;
	}
}
