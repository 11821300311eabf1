/*
 * Turns a JSON object into an RSSCommon carrying a URL-decoded title and content, reading from a
 * stream, a file or a string the same way the sibling parsers do.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSCommon;
import org.json.JSONObject;

public class JSONParserCommon {
	
	public static RSSCommon parser(InputStream stream) {
		RSSCommon rss = null;
		try {
			String response = JSONParser.readText(stream);
			
			rss = parser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
	
	public static RSSCommon parseJSONFile(String fileName) {
		RSSCommon rss = null;
		File file = new File(fileName);
		if (file.exists()) {
			try {
				FileInputStream fileStream = new FileInputStream(file);
				rss = parser(fileStream);
				fileStream.close();
			} catch (Exception e) {
			}
		}
		return rss;
	}

	public static RSSCommon parser(String response) {
		RSSCommon rss = null;
		if (TextUtils.isEmpty(response)) {
			return rss;
		}
		// Created before parsing, so malformed JSON still returns an RSSCommon with nothing set,
		// and a decode error in content keeps the title already set.
		rss = new RSSCommon();
		try {
			JSONObject jsonRSS = new JSONObject(response);
			rss.setTitle(URLDecoder.decode(jsonRSS.optString("title")));
			rss.setContent(URLDecoder.decode(jsonRSS.optString("content")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
}
