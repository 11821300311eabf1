/*
 * Backs a GridView of category cells built from an RSS channel, each cell showing a thumbnail, the
 * title and a count label followed by the item's feedback value. getView draws the thumbnail from
 * the BaseContent cache when it is there. Otherwise it shows a placeholder, tags the ImageView
 * with the URL and starts a RequestRunnable thread. That thread asks BaseContent to fetch the
 * image and posts the URL to updateHandler, which finds the tagged view and sets the bitmap. The
 * urls list is shared by both sides, so each URL has at most one fetch running at a time.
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

import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class CateGridAdapter extends ArrayAdapter<RSSItem> {
	/**
	 * URLs whose fetch is still running. getView adds them and updateHandler removes them, both on
	 * the UI thread, so a cell drawn again while its image loads starts no second thread.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private GridView mGridView;  
	private final LayoutInflater mInflater;  
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the adapter. The
	 * adapter must therefore be made on the UI thread, because this code changes views.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null) {
				String url = data.getString("url");
				if (!TextUtils.isEmpty(url)) {
					urls.remove(url);
					// The tag set in getView ties the URL to its ImageView; when no view in the
					// grid carries that tag any more, iv is null and the message is dropped.
					ImageView iv = (ImageView) mGridView
							.findViewWithTag(url);
					if (iv != null) {
						Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
						if (bmp == null) {
							iv.setImageResource(R.drawable.icon_default);
						} else {
							iv.setImageBitmap(bmp);
						}

						// Clearing the tag keeps a later message for the same URL from matching
						// this view again.
						iv.setTag(null);
						// Only a fetched bitmap redraws the grid: a redraw after a failed fetch would
						// start the same fetch again at once.
						if (bmp != null) {
							mGridView.invalidateViews();
						}
					}
				}
			}
		}
	};
	public CateGridAdapter(Context context, GridView gridView) {
		super(context, R.layout.cate_gridview_item);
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
	 * Keeps items 0 through toIndex inclusive: with toIndex 3 the loop adds i = 0..3 and breaks at
	 * 4, so four items stay; a negative toIndex keeps none.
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
					.inflate(R.layout.cate_gridview_item, parent, false);
		} else {
			view = convertView;
		}

		RSSItem item = getItem(position);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
		
		// The thumbnail URL is the cache key here and in updateHandler, so both look up the same
		// bitmap.
		Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.getThumbailUrl(),
				0, 0);
		
		if (bmp == null) {
			ivIcon.setImageResource(R.drawable.goods_pic);

			// The check and add keep one thread per URL. The tag is set only when a fetch starts,
			// which is what lets the handler find this view later.
			if (!urls.contains(item.getThumbailUrl())) {
				urls.add(item.getThumbailUrl());
				ivIcon.setTag(item.getThumbailUrl());

				RequestRunnable runnable = new RequestRunnable(
						ivIcon.getContext(), item.getThumbailUrl(), false);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} else {

			ivIcon.setImageBitmap(bmp);
		}

		((TextView) view.findViewById(R.id.name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.count)).setText(getContext().getString(R.string.goodscount)+item.getFeedback());
		return view;
	}
	/**
	 * Runs on a worker thread so that the blocking requestImage call stays off the UI thread; only
	 * the URL comes back to the handler, which reads the bitmap from the cache.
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
			// obtainMessage binds the message to updateHandler, so sendMessage delivers it on the
			// thread that built the adapter.
			Message message = updateHandler.obtainMessage();
			message.setData(data);
			updateHandler.sendMessage(message);
		}
	}
}
