/*
 * Backs a ListView of exchange records from an RSSExchangeRecord feed, one row per record. Each
 * row shows name, face value, convert and process dates, user id, points and a status button.
 * setData clears the adapter and refills it, optionally skipping leading items. getView binds
 * every field on each call and picks the button background from the convert status. onReload
 * redraws through AdapterReloader. A RequestRunnable and updateHandler pair can fetch an image off
 * the UI thread and set it on the view tagged with that URL.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSExchangeRecord;
import org.telrivio.stealthp.rsslib.RSSExchangeRecordItem;

public class ExchangeRecordListAdapter extends ArrayAdapter<RSSExchangeRecordItem> implements AdapterReloader {
	/**
	 * URLs of images being fetched; updateHandler removes each one as its message arrives.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private ListView mListView;
	private Handler mHandler;
	private final LayoutInflater mInflater;

	/**
	 * Runs on the Looper of the thread that creates the adapter, so that must be the UI thread.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null) {
				String url = data.getString("url");
				if (!TextUtils.isEmpty(url)) {
					urls.remove(url);
					ImageView iv = (ImageView) mListView
							.findViewWithTag(url);
					if (iv != null) {
						// Clearing the tag keeps a repeated message for the URL from matching this
						// view.
						iv.setTag(null);
						Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
						if (bmp == null) {
							iv.setImageResource(R.drawable.icon_default);
						} else {
							iv.setImageBitmap(bmp);

						}

						mListView.invalidateViews();
					}
				}
			}
		}
	};
	public ExchangeRecordListAdapter(Context context, ListView listView,
			Handler handler) {
		// getView is overridden and inflates list_item_exchange_record, so rows do not come from
		// this layout id.
		super(context, android.R.layout.simple_list_item_2);
		mListView = listView;
		mHandler = handler;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(RSSExchangeRecord data) {
		clear();
		if (data != null) {
			for (RSSExchangeRecordItem itemEntry : data.getItems()) {
				add(itemEntry);
			}
		}
	}

	/**
	 * Skips the first fromIndex records and adds the rest: with fromIndex 2 and records r0 to r4,
	 * the adapter holds r2, r3 and r4.
	 */
	public void setData(RSSExchangeRecord data, int fromIndex) {
		clear();
		if (data != null) {
			int i = 0;
			for (RSSExchangeRecordItem appEntry : data.getItems()) {
				if (i < fromIndex) {
					i++;
					continue;
				}

				add(appEntry);
			}
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Inflates only when the list has no row to recycle; every field below is set again, so a
		// reused row keeps no old values.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_exchange_record, parent, false);
		} else {
			view = convertView;
		}

		// Set the text in the TextView
		RSSExchangeRecordItem item = getItem(position);

		((TextView) view.findViewById(R.id.tv_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.tv_facevalue)).setText(item.getFaceValue());
		((TextView) view.findViewById(R.id.tv_convert_date)).setText(item.getConvertDate());
		((TextView) view.findViewById(R.id.tv_process_date)).setText(item.getProcessDate());
		((TextView) view.findViewById(R.id.tv_uid)).setText(String.valueOf(item.getUserId()));
		((TextView) view.findViewById(R.id.tv_points)).setText(String.valueOf(item.getPoint()));
		Button btn_status = (Button) view.findViewById(R.id.btn_status);
		// String.valueOf turns the result into text, so an int is never taken by setText as a
		// resource id and a null object shows as the word null.
		btn_status.setText(String.valueOf(item.getResult()));
		// convertStatus 3 shows btn_8_background; other values the layout's btn_1_background, also
		// on a row last used for status 3.
		if (item.getConvertStatus() == 3){
			btn_status.setBackgroundResource(R.drawable.btn_8_background);
		} else {
			btn_status.setBackgroundResource(R.drawable.btn_1_background);
		}
		return view;
	}

	/**
	 * Fetches one URL on a worker thread, then posts it to updateHandler so the view is updated on
	 * the UI thread.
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
			BaseContent.getInstance(mContext).requestImage(mContext, mUrl);
			// 通知消息到ui线程
			Bundle data = new Bundle();
			data.putString("url", mUrl);
			Message message = updateHandler.obtainMessage();
			message.setData(data);
			updateHandler.sendMessage(message);
		}
	}
	
	/**
	 * Redraws every row from the current records through ArrayAdapter's change notice.
	 */
	@Override
	public void onReload() {
		super.notifyDataSetChanged();
	}
}
