/*
 * Parses a JSON goods list into RSSGoods, building two views of the same items: a flat list of
 * RSSGoodsItem and a list of RSSGoodsItemDouble that holds items two at a time. Text reaches
 * parser(String) through the stream and file wrappers shared with the sibling parsers. Each item's
 * xingHao is split on '|' into an array stored in both views. parserExchangeResult separately
 * reads just the decoded "message" of a response, and any error in parser(String) returns null.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItem;
import org.telrivio.stealthp.rsslib.RSSGoodsItemDouble;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParserGoods {
	
	public static RSSGoods parser(InputStream stream) {
		RSSGoods rss = null;
		try {
			String response = JSONParser.readText(stream);
			
			rss = parser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
	
	public static RSSGoods parseJSONFile(String fileName) {
		RSSGoods rss = null;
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

	public static RSSGoods parser(String response) {
		RSSGoods rss = null;
		if (TextUtils.isEmpty(response)) {
			return rss;
		}
		rss = new RSSGoods();
		// Declared outside the loop so the pair opened at an even index is still in hand when the
		// next, odd index fills its second half.
		RSSGoodsItemDouble rssItemDouble = new RSSGoodsItemDouble();
		try {
			JSONObject jsonRSS = new JSONObject(response);
			
			rss.setFeedback(jsonRSS.optString("feedback"));
			rss.setLinkto(jsonRSS.optString("linkto"));
			rss.setNextLink(jsonRSS.optString("nextlink"));
			
			JSONArray jsonItems = jsonRSS.optJSONArray("items");
			if (jsonItems != null) {
				for (int i = 0; i < jsonItems.length(); i++) {
					JSONObject jsonItem = jsonItems.getJSONObject(i);
					
					String id = jsonItem.optString("id");					//应用ID
					String typeId = jsonItem.optString("typeId");			//所属分类
					String name = URLDecoder.decode(jsonItem.optString("name"));		//应用名称
					String faceValue = URLDecoder.decode(jsonItem.optString("faceValue"));
					String description = URLDecoder.decode(jsonItem.optString("description"));	//应用描述
					String point = jsonItem.optString("point");				//兑换金额
					String score = jsonItem.optString("score");
					String count = jsonItem.optString("count");				//兑付量
					String status = jsonItem.optString("status");
					String startDate = jsonItem.optString("startDate");
					String endDate = jsonItem.optString("endDate");			//兑付到期
					
					String icon = jsonItem.optString("icon");				//图标
					String thumbs = jsonItem.optString("thumbs");
					String insertTime = jsonItem.optString("insertTime");
					
					String xingHao = URLDecoder.decode(jsonItem.optString("xingHao"));
					
					//防止报空
					
					if(score.equals("")){
						// score, point, count and status default to "0"; typeId gets no default,
						// so it must be an integer in every item or the parse returns null.
						score="0";
					}
					
					if(point.equals("")){
						point="0";
					}
					
					if(count.equals("")){
						count="0";
					}
					
					if(status.equals("")){
						status="0";
					}
					
					RSSGoodsItem rssItem = new RSSGoodsItem();
					rssItem.setId(id);
					rssItem.setTypeId(Integer.valueOf(typeId));
					rssItem.setName(name);
					rssItem.setFaceValue(faceValue);
					rssItem.setDescription(description);
					// point and count are stored through setPoints and setCounts; score stays a
					// string even after its "0" default.
					rssItem.setPoints(Integer.valueOf(point));
					rssItem.setScore(score);
					rssItem.setCounts(Integer.valueOf(count));
					rssItem.setStatus(Integer.valueOf(status));
					rssItem.setStartDate(startDate);
					rssItem.setEndDate(endDate);
					rssItem.setIcon(icon);
					rssItem.setThumbs(thumbs);
					rssItem.setInsertTime(insertTime);
					
					// split takes a regex, hence the escaped bar; "a|b|c" gives three entries, ""
					// gives one empty entry, and trailing empty entries are dropped, so "a|" gives
					// just "a".
					String [] xingHaos= xingHao.split("\\|");
					rssItem.setXingHao(xingHaos);
					
					// Every item goes to the flat list first; the pairing below only adds pair
					// objects and leaves this list as it is.
					rss.addItem(rssItem);
					
					
					// Even items start a new pair, odd items complete it
					if(i%2==0){
						// A fresh object per pair, since the previous pair has already been passed
						// to addItemDouble.
						rssItemDouble = new RSSGoodsItemDouble();
						rssItemDouble.setId_0(id);
						rssItemDouble.setTypeId_0(Integer.valueOf(typeId));
						rssItemDouble.setName_0(name);
						rssItemDouble.setFaceValue_0(faceValue);
						rssItemDouble.setDescription_0(description);
						rssItemDouble.setPoints_0(Integer.valueOf(point));
						rssItemDouble.setScore_0(score);
						rssItemDouble.setCounts_0(Integer.valueOf(count));
						rssItemDouble.setStatus_0(Integer.valueOf(status));
						
						rssItemDouble.setStartDate_0(startDate);
						rssItemDouble.setEndDate_0(endDate);
						rssItemDouble.setIcon_0(icon);
						rssItemDouble.setThumbs_0(thumbs);
						rssItemDouble.setInsertTime_0(insertTime);
						rssItemDouble.setXingHao_0(xingHaos);
						// The last item of an odd count makes a pair of its own, with no second half.
						if (i == jsonItems.length() - 1) {
							rss.addItemDouble(rssItemDouble);
						}
					}else{
						rssItemDouble.setId_1(id);
						rssItemDouble.setTypeId_1(Integer.valueOf(typeId));
						rssItemDouble.setName_1(name);
						rssItemDouble.setFaceValue_1(faceValue);
						rssItemDouble.setDescription_1(description);
						rssItemDouble.setPoints_1(Integer.valueOf(point));
						rssItemDouble.setScore_1(score);
						rssItemDouble.setCounts_1(Integer.valueOf(count));
						rssItemDouble.setStatus_1(Integer.valueOf(status));
						
						rssItemDouble.setStartDate_1(startDate);
						rssItemDouble.setEndDate_1(endDate);
						rssItemDouble.setIcon_1(icon);
						rssItemDouble.setThumbs_1(thumbs);
						rssItemDouble.setInsertTime_1(insertTime);
						
						rssItemDouble.setXingHao_1(xingHaos);
						
						// A pair is added once its second half is set. With 5 items the pairs hold
						// items 0–1, 2–3 and 4 alone.
						rss.addItemDouble(rssItemDouble);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Discards both the flat list and the pairs built so far.
			rss = null;
		}
		return rss;
	}
	
	/**兑换成功后返回值的解析
	 */
	public static String parserExchangeResult(String response) {
		// Returns null for empty input or unparsable JSON, and "" when the JSON has no "message"
		// key, since optString defaults to an empty string; the message is URL-decoded like the
		// other text fields.
		String tip = null;
		if (TextUtils.isEmpty(response)) {
			return tip;
		}
		try {
			JSONObject jsonRSS = new JSONObject(response);
			
			tip = URLDecoder.decode(jsonRSS.optString("message"));
			
		} catch (Exception e) {
			e.printStackTrace();
			tip = null;
		}
		return tip;
	}
}
