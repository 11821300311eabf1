/*
 * Builds an RSSVideo page, made of a next link plus a list of RSSVideoItem entries, from JSON read
 * from a stream, a file path or a string. It also pulls the message text out of an exchange reply.
 * The stream and file entry points both lead into parser(String), and caught exceptions show only
 * as a null result.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSVideo;
import org.telrivio.stealthp.rsslib.RSSVideoItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParserVideo {
	
	public static RSSVideo parser(InputStream inputStream) {
		RSSVideo video = null;
		try {
			String result = JSONParser.readText(inputStream);
			video = parser(result);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return video;
	}
	
	public static RSSVideo parseJSONFile(String path) {
		RSSVideo video = null;
		File file = new File(path);
		if (file.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(file);
				video = parser(inputStream);
				inputStream.close();
			} catch (Exception e) {
				
			}
		}
		return video;
	}
	
	
	public static RSSVideo parser(String result) {
		RSSVideo video = null;
		if (!TextUtils.isEmpty(result)) {
			video = new RSSVideo();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				video.setNextLink(jsonObject.optString("nextlink"));				
				JSONArray items = jsonObject.optJSONArray("items");
				// Without an items array, the result holds only the next link and no items.
				if (items != null) {
					for (int i = 0; i < items.length(); i++) {
						JSONObject jsonItem = items.getJSONObject(i);
						
						String id = jsonItem.optString("id");
						String name = URLDecoder.decode(jsonItem.optString("name"));
						String fileName = URLDecoder.decode(jsonItem.optString("fileName"));
						String fileSize = jsonItem.optString("fileSize");
						String fileLength = URLDecoder.decode(jsonItem.optString("fileLength"));
						String keyWords = URLDecoder.decode(jsonItem.optString("keyWords"));
						String description = URLDecoder.decode(jsonItem.optString("description"));
						String point = jsonItem.optString("point");
						String score = jsonItem.optString("score");
						String status = jsonItem.optString("status");
						String icon = jsonItem.optString("icon");
						String thumbs = jsonItem.optString("thumbs");
						String insertTime = jsonItem.optString("insertTime");
						String screenStyle = jsonItem.optString("screenStyle");
						// optString gives "" for an absent key, so these four numeric fields fall
						// back to "0". This keeps Integer.valueOf below from throwing on a missing
						// value; for example, an item with no status gets status 0.
						if(score .equals("")){
							score = "0";
						}
						if(point .equals("")){
							point = "0";
						}
						if(status .equals("")){
							status = "0";
						}
						if(screenStyle .equals("")){
							screenStyle = "0";
						}
						
						
						RSSVideoItem item = new RSSVideoItem();
						item.setId(id);
						item.setName(name);
						item.setFileName(fileName);
						item.setFileSize(fileSize);
						item.setFileLength(fileLength);
						item.setKeyWords(keyWords);
						item.setDescription(description);
						item.setPoints(Integer.valueOf(point));
						// score stays a string, unlike points, status and screenStyle, which are
						// parsed to int.
						item.setScore(score);
						item.setStatus(Integer.valueOf(status));
						item.setIcon(icon);
						item.setThumbs(thumbs);
						item.setInsertTime(insertTime);
						item.setScreenStyle(Integer.valueOf(screenStyle));
						
						video.addItem(item);
					}
				}
			} catch (Exception e) {		
				// Any failure, such as a non-numeric point like "abc" in one item, throws away the
				// whole page, including items already added, and returns null.
				video = null;
				e.printStackTrace();
			}
		}

		return video;
	}

	public static String parserExchangeResult(String result){
		String exchangeResult = null;
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A reply with no message yields an empty string, not null; a null result means
				// the input was empty or could not be parsed as a JSON object.
				exchangeResult = URLDecoder.decode(jsonObject.optString("message"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return exchangeResult;
	}

}
