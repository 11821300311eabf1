/*
 * Parses JSON exchange records into RSSExchangeRecord: list-level feedback and link strings, then
 * one RSSExchangeRecordItem per element of "items". Text reaches parser(String) through the shared
 * stream and file wrappers. Several text fields are URL-decoded, numeric ones are converted with
 * Integer.valueOf after empty values are replaced by "0", and date and time fields are kept as
 * strings. Any exception returns null, so a single bad record hides the whole list.
 */
package com.torvonix.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.telrivio.stealthp.rsslib.RSSExchangeRecord;
import org.telrivio.stealthp.rsslib.RSSExchangeRecordItem;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParserExchangeRecord {
	
	public static RSSExchangeRecord parser(InputStream stream) {
		RSSExchangeRecord rss = null;
		try {
			String response = JSONParser.readText(stream);
			
			rss = parser(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rss;
	}
	
	public static RSSExchangeRecord parseJSONFile(String fileName) {
		RSSExchangeRecord rss = null;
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

	public static RSSExchangeRecord parser(String response) {
		RSSExchangeRecord rss = null;
		if (TextUtils.isEmpty(response)) {
			return rss;
		}
		rss = new RSSExchangeRecord();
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
					// userId is decoded and later defaulted to "0" like the numeric fields, but it
					// is stored as a string.
					String userId = URLDecoder.decode(jsonItem.optString("userId"));
					String goodsId = jsonItem.optString("goodsId");
					String typeId = jsonItem.optString("typeId");
					String name = URLDecoder.decode(jsonItem.optString("name"));		//应用名称
					String faceValue = URLDecoder.decode(jsonItem.optString("faceValue"));
					String description = URLDecoder.decode(jsonItem.optString("description"));	//应用描述
					
					String point = jsonItem.optString("point");				//兑换金额
					String validPeriod = jsonItem.optString("validPeriod");	//有效期
					String count = jsonItem.optString("count");				//兑付量
					String status = jsonItem.optString("status");
					String startDate = jsonItem.optString("startDate");
					String endDate = jsonItem.optString("endDate");			//兑付到期
					
					String icon = jsonItem.optString("icon");				//图标
					String insertTime = jsonItem.optString("insertTime");
					String updateTime = jsonItem.optString("updateTime");
					
					String convertDate = jsonItem.optString("convertDate");
					String processDate = jsonItem.optString("processDate");
					String resultInfo = URLDecoder.decode(jsonItem.optString("resultInfo"));
					String result = URLDecoder.decode(jsonItem.optString("result"));
					
					String convertStatus = jsonItem.optString("convertStatus");
					
					// xingHao is decoded but kept whole here, whereas JSONParserGoods splits it on
					// '|'.
					String xingHao = URLDecoder.decode(jsonItem.optString("xingHao"));
					
					//防止报空
					if(id.equals("")){
						// Each empty numeric field becomes "0" before conversion, so a record
						// missing id, goodsId, typeId, point, count, status or convertStatus
						// parses with zeros; a value such as "abc" or "2.5" still throws
						// NumberFormatException.
						id="0";
					}
					
					if(userId.equals("")){
						userId="0";
					}
					
					if(goodsId.equals("")){
						goodsId="0";
					}
					
					if(typeId.equals("")){
						typeId="0";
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
					
					if(convertStatus.equals("")){
						convertStatus="0";
					}
					
					RSSExchangeRecordItem rssItem = new RSSExchangeRecordItem();
					rssItem.setId(Integer.valueOf(id));
					rssItem.setUserId(userId);
					rssItem.setGoodsId(Integer.valueOf(goodsId));
					rssItem.setTypeId(Integer.valueOf(typeId));
					rssItem.setName(name);
					rssItem.setFaceValue(faceValue);
					rssItem.setDescription(description);
					rssItem.setPoint(Integer.valueOf(point));
					// validPeriod and the date fields get no default and are stored as given, so a
					// missing one stays an empty string.
					rssItem.setValidPeriod(validPeriod);
					rssItem.setCount(Integer.valueOf(count));
					rssItem.setStatus(Integer.valueOf(status));
					rssItem.setStartDate(startDate);
					rssItem.setEndDate(endDate);
					rssItem.setIcon(icon);
					rssItem.setInsertTime(insertTime);
					rssItem.setUpdateTime(updateTime);
					rssItem.setConvertDate(convertDate);
					rssItem.setProcessDate(processDate);
					rssItem.setResultInfo(resultInfo);
					rssItem.setResult(result);
					
					rssItem.setConvertStatus(Integer.valueOf(convertStatus));
					rssItem.setXingHao(xingHao);
					
					rss.addItem(rssItem);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Discarding the list here means a caller never receives some records without the
			// rest.
			rss = null;
		}
		return rss;
	}
}
