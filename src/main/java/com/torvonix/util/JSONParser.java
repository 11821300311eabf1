/*
 * Reads JSON text from a stream, a file or a string and fills an RSSChannel with list-level
 * strings, a decoded title, seven category names and descriptions, and one RSSItem per element of
 * the "items" array. The file and stream entry points funnel into parser(String), which does all
 * the field mapping; readText is shared by the sibling parsers in this package. Errors are caught,
 * not thrown: callers get null for missing or empty input, and otherwise a channel holding
 * whatever was set before an error.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	
	/**
	 * The stream's whole text in the platform charset, read to its end: available() may count only
	 * a part of it.
	 */
	static String readText(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// read returns -1 at end of stream, which ends the loop; each chunk is appended as read,
		// so a 2500-byte stream can take reads of 1024, 1024 and 452 bytes.
		for (int n; (n = stream.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray());
	}

	public static RSSChannel parser(InputStream stream) {
		RSSChannel rss = null;
		try {
			// Any read or parse error is printed and yields null; the stream is not closed here,
			// so the caller keeps ownership of it.
			String response = readText(stream);
			
			rss = parser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
	
	public static RSSChannel parseJSONFile(String fileName) {
		RSSChannel rss = null;
		File file = new File(fileName);
		// A missing file returns null without opening anything. parser(InputStream) catches its
		// own exceptions, so close is still reached after a parse error; errors from opening or
		// closing are dropped silently.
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

	public static RSSChannel parser(String response) {
		RSSChannel rss = null;
		if (TextUtils.isEmpty(response)) {
			return rss;
		}
		// Created before the try block, so a JSON or decoding error returns this channel partly
		// filled, with the items added so far, instead of null; a null or "" response never gets
		// this far.
		rss = new RSSChannel();
		try {
			JSONObject jsonRSS = new JSONObject(response);
			// optString returns "" for a missing key, so absent fields become empty strings, not
			// null.
			rss.setFeedback(jsonRSS.optString("feedback"));
			rss.setFavLink(jsonRSS.optString("linkto"));
			rss.setNextLink(jsonRSS.optString("nextlink"));
			
			rss.setId(jsonRSS.optString("uid"));
			// URLDecoder turns '+' into a space and %XX escapes into characters, so "a%20b+c"
			// becomes "a b c"; a malformed escape throws and stops the parse at this field.
			rss.setTitle(URLDecoder.decode(jsonRSS.optString("title")));
			rss.setCateName1(URLDecoder.decode(jsonRSS.optString("cateName1")));
			rss.setCateName2(URLDecoder.decode(jsonRSS.optString("cateName2")));
			rss.setCateName3(URLDecoder.decode(jsonRSS.optString("cateName3")));
			rss.setCateName4(URLDecoder.decode(jsonRSS.optString("cateName4")));
			rss.setCateName5(URLDecoder.decode(jsonRSS.optString("cateName5")));
			rss.setCateName6(URLDecoder.decode(jsonRSS.optString("cateName6")));
			rss.setCateName7(URLDecoder.decode(jsonRSS.optString("cateName7")));
			
			rss.setCateDesc1(URLDecoder.decode(jsonRSS.optString("cateDesc1")));
			rss.setCateDesc2(URLDecoder.decode(jsonRSS.optString("cateDesc2")));
			rss.setCateDesc3(URLDecoder.decode(jsonRSS.optString("cateDesc3")));
			rss.setCateDesc4(URLDecoder.decode(jsonRSS.optString("cateDesc4")));
			rss.setCateDesc5(URLDecoder.decode(jsonRSS.optString("cateDesc5")));
			rss.setCateDesc6(URLDecoder.decode(jsonRSS.optString("cateDesc6")));
			rss.setCateDesc7(URLDecoder.decode(jsonRSS.optString("cateDesc7")));
			
			JSONArray jsonItems = jsonRSS.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					String id = jsonItem.optString("id");					//应用ID
					String pid = jsonItem.optString("pid");					//所属分类
					String name = URLDecoder.decode(jsonItem.optString("name"));		//应用名称
					String icon = jsonItem.optString("icon");				//应用图标
					String desc = URLDecoder.decode(jsonItem.optString("desc"));
					String size = jsonItem.optString("size");				//应用大小
					String pkg = jsonItem.optString("pkg");					//应用包名
					String vercode = jsonItem.optString("vercode");			//升级版本
					String vername = jsonItem.optString("vername");			//升级版本名称
					String scorecount = jsonItem.optString("scorecount");	//星级评分
					String downcount = jsonItem.optString("downcount");
					String thumbs = jsonItem.optString("thumbs");
					String images = jsonItem.optString("images");
					String apkurl = jsonItem.optString("apkurl");			//下载地址
					String pubDate = jsonItem.optString("pubdate");			//更新日期
					
					String point1 = jsonItem.optString("point1");
					String point2 = jsonItem.optString("point2");
					String point3 = jsonItem.optString("point3");
					String point4 = jsonItem.optString("point4");
					String taskTypeId = jsonItem.optString("taskTypeId");
					String taskOverTime = jsonItem.optString("taskOverTime");
					
					RSSItem rssItem = new RSSItem();
					// Item fields go to differently named RSSItem setters: name to title, pkg to
					// author, size to aboutAttribute, vercode to ver, vername to category, thumbs
					// to imageUrl, images to comments, apkurl to link, downcount to feedback,
					// scorecount to favLink and pid to date; code reading RSSItem must use the
					// same mapping.
					rssItem.setId(id);
					rssItem.setTitle(name);
					rssItem.setDescription(desc);
					rssItem.setThumbailUrl(icon);
					rssItem.setAuthor(pkg);
					rssItem.setAboutAttribute(size);
					rssItem.setVer(vercode);
					rssItem.setCategory(vername);
					
					rssItem.setImageUrl(thumbs);
					rssItem.setComments(images);
					rssItem.setLink(apkurl);

					rssItem.setFeedback(downcount);
					rssItem.setFavLink(scorecount);
					rssItem.setPubDate(pubDate);
					rssItem.setDate(pid);
					
					// Points are set only when present; a non-integer such as "1.5" makes
					// Integer.valueOf throw, so this item and the rest are not added.
					if (!TextUtils.isEmpty(point1)) {
						rssItem.setPoint1(Integer.valueOf(point1));
					}
					if (!TextUtils.isEmpty(point2)) {
						rssItem.setPoint2(Integer.valueOf(point2));
					}
					if (!TextUtils.isEmpty(point3)) {
						rssItem.setPoint3(Integer.valueOf(point3));
					}
					if (!TextUtils.isEmpty(point4)) {
						rssItem.setPoint4(Integer.valueOf(point4));
					}
					rssItem.setTaskTypeId(taskTypeId);
					rssItem.setTaskOverTime(taskOverTime);
					
					rss.addItem(rssItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
}
