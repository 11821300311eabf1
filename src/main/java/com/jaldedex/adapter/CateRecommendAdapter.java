/*
 * Backs a GridView of recommended items from an RSS channel, each cell showing a thumbnail, star
 * rating, title and a readable file size. getView draws a cached thumbnail or shows icon_default,
 * tags the ImageView with the URL and starts a RequestRunnable. That thread has BaseContent fetch
 * the image and posts the URL to updateHandler. The handler then sets the bitmap on the tagged
 * view. The urls list, touched only on the UI thread, keeps one fetch per URL in flight.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belverel.util.StringUtil;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class CateRecommendAdapter extends ArrayAdapter<RSSItem> {
	/**
	 * URLs with a fetch in flight; entries go in when getView starts a thread and come out when
	 * the handler gets that URL back.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private GridView mGridView;  
	private final LayoutInflater mInflater;  
	/**
	 * Uses the Looper of the thread that creates the adapter, so construction must happen on the
	 * UI thread.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null) {
				String url = data.getString("url");
				// Removed before the emptiness check, so even a null or empty URL is taken out of
				// the list.
				urls.remove(url);
				if (!TextUtils.isEmpty(url)) {
					ImageView iv = (ImageView) mGridView
							.findViewWithTag(url);
					if (iv != null) {
						// The tag is cleared before the cache lookup, so this view is unlinked
						// whether or not the fetch produced a bitmap.
						iv.setTag(null);
						Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
						// Only a fetched bitmap is shown and redraws the grid: after a failed fetch the
						// placeholder stays, as a redraw would start the same fetch again at once.
						if (bmp != null) {
							iv.setImageBitmap(bmp);
							mGridView.invalidateViews();
						}
					}
				}
			}
		}
	};
	public CateRecommendAdapter(Context context, GridView gridView) {
		super(context, R.layout.cate_recommend_item);
		mGridView = gridView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(RSSChannel data) {
		clear();
		if (data != null) {
			for (RSSItem appEntry : data.getItems()) {
				add(appEntry);
			}
		}
	}
	
	/**
	 * Keeps items 0 through toIndex inclusive: toIndex 2 adds three items and stops when i reaches
	 * 3; a negative value keeps none.
	 */
	public void setData(RSSChannel data,int toIndex) {
		clear();
		if (data != null) {
			int i = 0;
			for (RSSItem appEntry : data.getItems()) {
				if (i > toIndex) {
					break;
				}
				add(appEntry);
				i++;
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mInflater
					.inflate(R.layout.cate_recommend_item, parent, false);
		} else {
			view = convertView;
		}

		RSSItem item = getItem(position);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);

		Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.getThumbailUrl(),
				0, 0);

		if (bmp == null) {
			ivIcon.setImageResource(R.drawable.icon_default);

			// Starts a fetch only for a URL not already in flight. The tag lets the handler find
			// this ImageView by URL once the image arrives.
			if (!urls.contains(item.getThumbailUrl())) {
				urls.add(item.getThumbailUrl());
				ivIcon.setTag(item.getThumbailUrl());

				RequestRunnable runnable = new RequestRunnable(
						ivIcon.getContext(), item.getThumbailUrl(), false);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} else {

			// A cached bitmap is drawn at once and no thread is started.
			ivIcon.setImageBitmap(bmp);
		}

		// favLink holds the rating as text; a missing or non-numeric one shows no stars.
		DuoCommond.setStars(view, item.getFavLink(),
				false);
		((TextView) view.findViewById(R.id.name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.size)).setText(StringUtil.readableFileSize(item.getAboutAttribute()));
		return view;
	}
	
	/**
	 * Worker for one thumbnail URL. It fetches through BaseContent off the UI thread, then hands
	 * the URL back so the UI thread reads the cache and updates the view.
	 */
	public class RequestRunnable implements Runnable {

		Context mContext;

		String mUrl;

		boolean mIsRefresh;

		public RequestRunnable(Context c, String url, boolean isRefresh) {
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
		}

		public void run() {
			BaseContent.getInstance(mContext).requestImage(mContext,mUrl);
			// 通知消息到ui线程
			Bundle data = new Bundle();
			data.putString("url", mUrl);
			// The message carries only the URL in its Bundle; the handler reads it back under the
			// same "url" key.
			Message message = updateHandler.obtainMessage();
			message.setData(data);
			updateHandler.sendMessage(message);
		}
	}
	
}
