/*
 * Parses JSON into RSSEnjory: three list-level strings and one RSSEnjoryItem per element of
 * "items", with a URL-decoded name and description. The stream and file methods read the text
 * through JSONParser.readText and pass it to parser(String), which returns null for empty input or
 * on any error.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSEnjory;
import org.telrivio.stealthp.rsslib.RSSEnjoryItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParserEnjory {
	
	public static RSSEnjory parser(InputStream stream) {
		RSSEnjory rss = null;
		try {
			String response = JSONParser.readText(stream);
			
			rss = parser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
	
	public static RSSEnjory parseJSONFile(String fileName) {
		RSSEnjory rss = null;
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

	public static RSSEnjory parser(String response) {
		RSSEnjory rss = null;
		if (TextUtils.isEmpty(response)) {
			return rss;
		}
		rss = new RSSEnjory();
		try {
			JSONObject jsonRSS = new JSONObject(response);
			
			rss.setFeedback(jsonRSS.optString("feedback"));
			rss.setLinkto(jsonRSS.optString("linkto"));
			rss.setNextlink(jsonRSS.optString("nextlink"));
			
			JSONArray jsonItems = jsonRSS.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					String id = jsonItem.optString("id");					//应用ID
					String typeId = jsonItem.optString("typeId");			//图标类型
					String name = URLDecoder.decode(jsonItem.optString("name"));		//应用名称
					String description = URLDecoder.decode(jsonItem.optString("description"));	//应用描述
					String url = jsonItem.optString("url");					//图标链接
					String icon = jsonItem.optString("icon");				//应用图标
					String insertTime = jsonItem.optString("insertTime");	//推荐时间
					
					RSSEnjoryItem rssItem = new RSSEnjoryItem();
					rssItem.setId(id);
					// An empty or missing typeId leaves the item's type unset instead of failing;
					// a non-integer value throws and makes the whole result null.
					if(!"".equals(typeId)){
						rssItem.setTypeId(Integer.valueOf(typeId));
					}
					rssItem.setName(name);
					rssItem.setDescription(description);
					rssItem.setUrl(url);
					rssItem.setIcon(icon);
					rssItem.setInsertTime(insertTime);
					
					rss.addItem(rssItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Dropping the partly built list means callers see either every item or none.
			rss = null;
		}
		return rss;
	}
}
