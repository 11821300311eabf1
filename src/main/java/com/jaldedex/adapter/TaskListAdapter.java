/*
 * Shows task rows. Each row has an app icon, a title, a size text, four staged point rewards,
 * marks for completed stages and a status panel. Icons are fetched as in the goods adapters: a
 * cache miss draws a default icon, records the URL in urls, tags the ImageView and starts a
 * thread. The thread posts the URL to updateHandler, which shows the cached bitmap and redraws the
 * list after a successful fetch. Each bind also finds or builds an AppInfo for the row, stores it
 * on the RSSItem's tag and hands it to MarketCommond.setApkStatus to draw the panel.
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

import cn.belverel.util.StringUtil;

import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class TaskListAdapter extends ArrayAdapter<RSSItem> implements AdapterReloader {

	private Handler mHandler;

    private ListView mListView;
    private final LayoutInflater mInflater;

    public TaskListAdapter(Context context, ListView listView, Handler handler) {
        super(context, android.R.layout.simple_list_item_2);
        mListView = listView;
        mHandler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(RSSChannel data) {
        clear();
        if (data != null) {
            for (RSSItem itemEntry : data.getItems())
                add(itemEntry);
        }
    }

    /**
     * Skips the first fromIndex items and adds the rest, e.g. fromIndex 1 over four items adds the
     * last three; a fromIndex of zero or less adds all.
     */
    public void setData(RSSChannel data, int fromIndex) {
        clear();
        if (data != null) {
        	int i = 0;
            for (RSSItem appEntry : data.getItems()) {
            	if(i<fromIndex){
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
            view = mInflater.inflate(R.layout.list_item_task, parent, false);
        } else {
            view = convertView;
        }
        
        RSSItem item = getItem(position);
        
		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
        Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.getThumbailUrl(), 0, 0);
        if (bmp == null) {
    		ivIcon.setImageResource(R.drawable.icon_default);
    		// A URL already in urls is being fetched for another view, so this icon keeps the
    		// default untagged until the redraw after that fetch binds it from the cache.
    		if(!urls.contains(item.getThumbailUrl())){
    			urls.add(item.getThumbailUrl());
    			ivIcon.setTag(item.getThumbailUrl());
    			RequestRunnable runnable = new RequestRunnable(ivIcon.getContext(),item.getThumbailUrl(),false);
    			Thread thread = new Thread(runnable);
    			thread.start();
    		}
        } else {
        	ivIcon.setImageBitmap(bmp);
        }

        ((TextView) view.findViewById(R.id.name)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.size)).setText(StringUtil.readableFileSize(item.getAboutAttribute()));
        ((TextView) view.findViewById(R.id.tv_task_1)).setText("首次使用:赠送 "+String.valueOf(item.getPoint1()));
        ((TextView) view.findViewById(R.id.tv_task_2)).setText("次日使用:再送 "+String.valueOf(item.getPoint2()));
        ((TextView) view.findViewById(R.id.tv_task_3)).setText("次周使用:再送 "+String.valueOf(item.getPoint3()));
        ((TextView) view.findViewById(R.id.tv_task_4)).setText("次月使用:再送 "+String.valueOf(item.getPoint4()));

        ImageView iv_task_over_1 = (ImageView) view.findViewById(R.id.iv_task_over_1);
        ImageView iv_task_over_2 = (ImageView) view.findViewById(R.id.iv_task_over_2);
        ImageView iv_task_over_3 = (ImageView) view.findViewById(R.id.iv_task_over_3);
        ImageView iv_task_over_4 = (ImageView) view.findViewById(R.id.iv_task_over_4);
        // Task type "1" to "4" marks that many stages done, cumulatively: "3" shows the first
        // three marks. Any other value shows none (a reused row loses the marks of its last task).
        iv_task_over_1.setVisibility(View.GONE);
        iv_task_over_2.setVisibility(View.GONE);
        iv_task_over_3.setVisibility(View.GONE);
        iv_task_over_4.setVisibility(View.GONE);
        if("1".equals(item.getTaskTypeId())){
        	iv_task_over_1.setVisibility(View.VISIBLE);
        }else if("2".equals(item.getTaskTypeId())){
        	iv_task_over_1.setVisibility(View.VISIBLE);
        	iv_task_over_2.setVisibility(View.VISIBLE);
        }else if("3".equals(item.getTaskTypeId())){
        	iv_task_over_1.setVisibility(View.VISIBLE);
        	iv_task_over_2.setVisibility(View.VISIBLE);
        	iv_task_over_3.setVisibility(View.VISIBLE);
        }else if("4".equals(item.getTaskTypeId())){
        	iv_task_over_1.setVisibility(View.VISIBLE);
        	iv_task_over_2.setVisibility(View.VISIBLE);
        	iv_task_over_3.setVisibility(View.VISIBLE);
        	iv_task_over_4.setVisibility(View.VISIBLE);
        }

        TextView tvDown = (TextView) view.findViewById(R.id.tv_down);
        View ivDownIcon = view.findViewById(R.id.btn_status);
        View vDownPanel = view.findViewById(R.id.ll_status_panel);

        // An AppInfo held in MarketCommond.appList under the item's author comes first. Otherwise
        // the one stored on the item by an earlier bind is reused. A new one is built only when
        // neither exists.
        AppInfo app = MarketCommond.appList.get(item.getAuthor());
        if(app==null){
        	app = (AppInfo) item.getTag();
        }
        if (app == null) {
            app = new AppInfo(item, true);
        } else {
            // A reused AppInfo is set up again from the current item, so it follows the item's
            // latest data.
            app.init(item, true);
        }
        // Stored on the item so a later bind can reuse it when appList has no entry for the
        // author.
        item.setTag(app);

        // Done on every bind, so the shared install, stop and download listeners hold this adapter
        // and mHandler before setApkStatus draws this row's status.
        MarketCommond.mInstallListener.setAdapter(this, mHandler);
        MarketCommond.mStopListener.setAdapter(this, mHandler);
        MarketCommond.mDownListener.setAdapter(this, mHandler);

        MarketCommond.setApkStatus(view.getContext(), tvDown, true, ivDownIcon, vDownPanel, app);

        return view;
    }

	/**
	 * URLs with a fetch in flight; changed only in getView and updateHandler, never by the fetch
	 * threads.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if(data!=null){
				String url= data.getString("url");
				if(!TextUtils.isEmpty(url)){
					// Removing the URL lets a later cache miss fetch it again, including after a
					// failure; an empty or null URL is never removed here, so it is not fetched
					// again.
					urls.remove(url);
		            ImageView iv = (ImageView) mListView.findViewWithTag(url);
		            if(iv!=null){
		            	// With the tag cleared, a later reply for this URL cannot match this icon
		            	// after its row is recycled.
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
	/**
	 * Fetches one icon off the UI thread, then always posts its URL back, whether or not a bitmap
	 * arrived.
	 */
	public class RequestRunnable implements Runnable{
		Context mContext;
		String mUrl;
		boolean mIsRefresh;
		public RequestRunnable(Context c,String url,boolean isRefresh){
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
		}
		@Override
		public void run() {
			BaseContent.getInstance(mContext).requestImage(mContext, mUrl);
			Bundle data = new Bundle();
			data.putString("url", mUrl);
			Message message = updateHandler.obtainMessage();
			message.setData(data);
			updateHandler.sendMessage(message);

		}
		
	}
    /**
     * Redraws every row, which rebuilds each AppInfo from its item and redraws its status.
     */
    public void onReload() {
        super.notifyDataSetChanged();
    }
}
