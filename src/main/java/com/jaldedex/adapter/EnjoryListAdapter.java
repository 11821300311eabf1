/*
 * Backs a ListView of RSSEnjoryItem rows from an RSSEnjory feed, each row showing an icon, a name
 * and a description. getView draws the icon from the BaseContent cache or shows exchange_default.
 * It also tags the ImageView with the icon URL and starts a RequestRunnable. That thread fetches
 * the image and posts the URL to updateHandler, which sets the bitmap on the tagged view. The urls
 * list keeps one fetch per URL running, and onReload lets outside code redraw the list through the
 * AdapterReloader interface.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSEnjory;
import org.telrivio.stealthp.rsslib.RSSEnjoryItem;

public class EnjoryListAdapter extends ArrayAdapter<RSSEnjoryItem> implements AdapterReloader {
	/**
	 * Icon URLs with a fetch running; read and changed only on the UI thread, in getView and
	 * updateHandler.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	private ListView mListView;
	private Handler mHandler;
	private final LayoutInflater mInflater;

	/**
	 * Runs on the Looper of the thread that creates the adapter, so the adapter must be made on
	 * the UI thread.
	 */
	Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null) {
				String url = data.getString("url");
				if (!TextUtils.isEmpty(url)) {
					// Removing the URL first lets a later getView start a new fetch for it if the
					// cache still has no bitmap.
					urls.remove(url);
					ImageView iv = (ImageView) mListView
							.findViewWithTag(url);
					if (iv != null) {
						// Unlinks the view from this URL so a repeated message cannot match it
						// again.
						iv.setTag(null);
						Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
						if (bmp == null) {
							iv.setImageResource(R.drawable.icon_default);
						} else {
							iv.setImageBitmap(bmp);

						}

						// Only a fetched bitmap redraws the list: a redraw after a failed fetch would
						// start the same fetch again at once.
						if (bmp != null) {
							mListView.invalidateViews();
						}
					}
				}
			}
		}
	};
	public EnjoryListAdapter(Context context, ListView listView,
			Handler handler) {
		// getView is overridden and inflates list_item_enjory itself, so rows never come from the
		// layout id given here.
		super(context, android.R.layout.simple_list_item_2);
		mListView = listView;
		mHandler = handler;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(RSSEnjory data) {
		clear();
		if (data != null) {
			for (RSSEnjoryItem itemEntry : data.getItems()) {
				add(itemEntry);
			}
		}
	}

	/**
	 * Skips the first fromIndex items and adds all later ones: with fromIndex 1 and items A, B, C,
	 * the adapter holds B and C; a value at or past the size leaves it empty.
	 */
	public void setData(RSSEnjory data, int fromIndex) {
		clear();
		if (data != null) {
			int i = 0;
			for (RSSEnjoryItem appEntry : data.getItems()) {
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
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_item_enjory, parent, false);
		} else {
			view = convertView;
		}

		RSSEnjoryItem item = getItem(position);

		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
		Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.getIcon(),
				0, 0);

		if (bmp == null) {
			// The loading placeholder is exchange_default, while a fetch that ends with no bitmap
			// shows icon_default from the handler.
			ivIcon.setImageResource(R.drawable.exchange_default);

			// One thread per icon URL: a row redrawn while its icon loads keeps the placeholder
			// and starts nothing.
			if (!urls.contains(item.getIcon())) {
				urls.add(item.getIcon());
				ivIcon.setTag(item.getIcon());

				RequestRunnable runnable = new RequestRunnable(
						ivIcon.getContext(), item.getIcon(), false);
				Thread thread = new Thread(runnable);
				thread.start();
			}
		} else {

			ivIcon.setImageBitmap(bmp);

		}

		((TextView) view.findViewById(R.id.tv_name)).setText(item
				.getName());
		((TextView) view.findViewById(R.id.tv_description)).setText(item
				.getDescription());
		
		return view;
	}

	/**
	 * Fetches one icon URL off the UI thread, then sends the URL to updateHandler so view changes
	 * happen on the UI thread.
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
	 * Redraws the rows from the current items through ArrayAdapter's change notice.
	 */
	@Override
	public void onReload() {
		super.notifyDataSetChanged();
	}
}
