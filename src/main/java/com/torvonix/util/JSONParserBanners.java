/*
 * Parses a banner list from JSON into RSSBanners: a top-level remoteSleepTime plus one
 * RSSBannersItem per element of "items", each with integer ids, an image URL, a web page URL and a
 * decoded title and description. The stream and file entry points read the text with
 * JSONParser.readText and hand it to parser(String); any error there yields null rather than a
 * partial result.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSBanners;
import org.telrivio.stealthp.rsslib.RSSBannersItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParserBanners {
	
	public static RSSBanners parser(InputStream stream) {
		RSSBanners rss = null;
		try {
			String response = JSONParser.readText(stream);
			
			rss = parser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
	
	public static RSSBanners parseJSONFile(String fileName) {
		RSSBanners rss = null;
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

	public static RSSBanners parser(String response) {
		RSSBanners rss = null;
		if (TextUtils.isEmpty(response)) {
			return rss;
		}
		rss = new RSSBanners();
		try {
			JSONObject jsonRSS = new JSONObject(response);
			
			// optInt gives 0 when the key is missing or not a number.
			int remoteSleepTime = jsonRSS.optInt("remoteSleepTime");
			rss.setRemoteSleepTime(remoteSleepTime);
			
			JSONArray jsonItems = jsonRSS.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					String typeId = jsonItem.optString("typeId");
					String imgUrl = jsonItem.optString("imgUrl");
					String goodsCateId = jsonItem.optString("goodsCateId");
					String goodsId = jsonItem.optString("goodsId");
					String apkId = jsonItem.optString("apkId");
					String moreId = jsonItem.optString("moreId");
					String webPageUrl = jsonItem.optString("webPageUrl");
					
					String title = URLDecoder.decode(jsonItem.optString("title"));
					String desc = URLDecoder.decode(jsonItem.optString("desc"));
					
					// Missing ids become "0" so Integer.valueOf below does not throw; a present
					// but non-integer value still throws and the whole result becomes null.
					if(typeId.equals("")){
						typeId = "0";
					}
					if(goodsCateId.equals("")){
						goodsCateId = "0";
					}
					if(goodsId.equals("")){
						goodsId = "0";
					}
					if(apkId.equals("")){
						apkId = "0";
					}
					if(moreId.equals("")){
						moreId = "0";
					}
					
					RSSBannersItem rssItem = new RSSBannersItem();
					rssItem.setTypeId(Integer.valueOf(typeId));
					rssItem.setImgUrl(imgUrl);
					rssItem.setGoodsCateId(Integer.valueOf(goodsCateId));
					rssItem.setGoodsId(Integer.valueOf(goodsId));
					rssItem.setApkId(Integer.valueOf(apkId));
					rssItem.setMoreId(Integer.valueOf(moreId));
					rssItem.setWebPageUrl(webPageUrl);
					
					rssItem.setTitle(title);
					rssItem.setDesc(desc);
					
					rss.addItem(rssItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike JSONParser, a failure discards the items parsed so far, so callers get every
			// banner or none.
			rss = null;
		}
		return rss;
	}
}
