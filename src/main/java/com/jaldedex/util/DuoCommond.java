/*
 * Holds static helpers: it reads the "host" meta-data entry once and caches it, shows a rating as
 * five star images, shows update dialogs from handler messages, and downloads a URL into a file.
 * The update path shares state through static fields: getUpdateHandler stores the context and the
 * message flag, and the handler reads them when a message arrives. This means getUpdateHandler
 * must be called before any message is posted.
 */
package com.jaldedex.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DuoCommond {

	/**
	 * Cached after the first lookup that finds a value; while the entry is missing it stays null
	 * and the lookup runs again on every call.
	 */
	private static String host = null;
	// 获取host
	public static String getHost(Context c) {
		if (host == null) {
			try {
				ApplicationInfo appInfo = null;
				appInfo = c.getPackageManager().getApplicationInfo(
						c.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					// The meta-data value is cast to String, so the manifest entry has to hold a
					// string value.
					host = (String) appInfo.metaData.get("host");
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}
		return host;
	}

	/**
	 * The rating as the server sends it, as text; one that is no number shows no stars.
	 */
	public static void setStars(View root, String star, boolean big) {
		float rating = 0;
		try {
			rating = Float.parseFloat(star);
		} catch (NumberFormatException e) {
		}
		setStars(root, rating, big);
	}

	// 显示评分
	public static void setStars(View root, float star, boolean big) {
		// Every star starts with the _0 drawable. Judging by the thresholds below, _2 marks a
		// whole star and _1 a half star.
		int star1 = big ? R.drawable.star_big_0 : R.drawable.star_0;
		int star2 = big ? R.drawable.star_big_0 : R.drawable.star_0;
		int star3 = big ? R.drawable.star_big_0 : R.drawable.star_0;
		int star4 = big ? R.drawable.star_big_0 : R.drawable.star_0;
		int star5 = big ? R.drawable.star_big_0 : R.drawable.star_0;

		// Each branch covers a half-step band. For example, 3.2 falls in the band up to 3.5, which
		// gives three whole stars, a half fourth star and an empty fifth. A value above 5 matches
		// no branch and leaves all stars empty. A negative value hits the first branch and shows
		// one half star.
		if (star != 0) {

			if (star <= 0.5) {
				star1 = big ? R.drawable.star_big_1 : R.drawable.star_1;
			} else if (star <= 1) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
			} else if (star <= 1.5) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_1 : R.drawable.star_1;
			} else if (star <= 2) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
			} else if (star <= 2.5) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star3 = big ? R.drawable.star_big_1 : R.drawable.star_1;
			} else if (star <= 3) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star3 = big ? R.drawable.star_big_2 : R.drawable.star_2;
			} else if (star <= 3.5) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star3 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star4 = big ? R.drawable.star_big_1 : R.drawable.star_1;
			} else if (star <= 4) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star3 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star4 = big ? R.drawable.star_big_2 : R.drawable.star_2;
			} else if (star <= 4.5) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star3 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star4 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star5 = big ? R.drawable.star_big_1 : R.drawable.star_1;
			} else if (star <= 5) {
				star1 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star2 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star3 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star4 = big ? R.drawable.star_big_2 : R.drawable.star_2;
				star5 = big ? R.drawable.star_big_2 : R.drawable.star_2;
			}

		}
		((ImageView) root.findViewById(R.id.btn_star_1))
				.setImageResource(star1);
		((ImageView) root.findViewById(R.id.btn_star_2))
				.setImageResource(star2);
		((ImageView) root.findViewById(R.id.btn_star_3))
				.setImageResource(star3);
		((ImageView) root.findViewById(R.id.btn_star_4))
				.setImageResource(star4);
		((ImageView) root.findViewById(R.id.btn_star_5))
				.setImageResource(star5);

	}

	
	/**
	 * Both fields are written by getUpdateHandler and read by the handler. The most recent
	 * caller's values apply to every message handled later.
	 */
	static boolean mShowMessage;
	static Context mContext;
	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises this class, so
	 * messages run on that thread.
	 */
	private static Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(final Message m) {
			// A what of -1 only shows the version toast, and only when messages are enabled. Any
			// other what reads the update fields from the bundle.
			if(m.what==-1){
				if(mShowMessage){
					Toast.makeText(mContext, R.string.ver_tip,
							Toast.LENGTH_LONG).show();
				}
			}else{
				final Bundle b = m.getData();
				if (b != null) {
					final String url = b.getString("url");
					final String tip = b.getString("tip");
					final String pkg = b.getString("pkg");
					final String vercode = b.getString("vercode");
					final String vername = b.getString("vername");
					final String icon = b.getString("icon");
					final String name = b.getString("name");
	
					// An empty url with a tip means there is nothing to download, so only an
					// informational dialog is shown, and only when messages are enabled.
					if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(tip)) {// 最新版
						if(mShowMessage){
							
							final Dialog dg =new Dialog(mContext,R.style.DuomeDialog);
							
							dg.setContentView(R.layout.dialog_alert);
							((TextView)dg.findViewById(R.id.tv_title)).setText(R.string.ver_new);
							((TextView)dg.findViewById(R.id.tv_tip)).setText(tip);
							dg.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									dg.dismiss();									
								}
							});
							dg.show();
						}
					} else {//更新
						// The update confirmation is shown whatever mShowMessage is set to.
						final Dialog dg =new Dialog(mContext,R.style.DuomeDialog);
						dg.setContentView(R.layout.dialog_confirm);
						((TextView)dg.findViewById(R.id.tv_title)).setText(R.string.ver_new);
						((TextView)dg.findViewById(R.id.tv_tip)).setText(tip);
						dg.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View arg0) {
								dg.dismiss();									
							}
						});
						dg.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View arg0) {
								// A missing or non-numeric vercode is passed on as 0.
								int vc = 0;
								try {
									vc = Integer.parseInt(vercode);
								} catch (Exception e) {
								}
								// Hands the bundle's name, url, package, icon and version values
								// to MarketCommond to start the download, then closes the dialog.
								MarketCommond.startDownThread(mContext, name, url, 0L, 
										 pkg,icon, vc, vername, null);
								
								dg.dismiss();									
							}
						});
						dg.show();
	
	
					}
				}
			}

		}
	};

	/**
	 * Returns the single shared handler after storing the context and flag it will use for later
	 * messages.
	 */
	public static Handler getUpdateHandler(Context c,boolean showMessage) {
		mContext = c;
		mShowMessage = showMessage;
		return updateHandler;
	}

	// url 为下载地址, fileName 为保存的文件名
	public static void urlToFile(Context c, String url, String fileName) {
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity reads the whole response body into memory before any of it is
			// written to the file.
			BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
			InputStream is = bufHttpEntity.getContent();
			FileOutputStream fos = new FileOutputStream(fileName);

			// Copies in 10240-byte chunks and stops as soon as read returns 0 or less, which
			// includes -1 at the end of the stream.
			byte[] buffer = new byte[10240];
			
			int byteRead = is.read(buffer);
			while(byteRead>0){
				fos.write(buffer, 0, byteRead);
				byteRead = is.read(buffer);				
			}
			
			fos.flush();
			fos.close();
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

}
