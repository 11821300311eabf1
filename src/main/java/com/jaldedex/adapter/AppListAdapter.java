/*
 * Binds RSS feed items to list rows with a thumbnail, star rating, name, size, description and a
 * download status panel. Thumbnails missing from the BaseContent cache are fetched on a new thread
 * per url. urls holds the fetches in progress so each url is requested once. The thread posts the
 * url to updateHandler, which clears it from urls and sets the image on the view still tagged with
 * that url. For the status panel each item is matched to an AppInfo, which is then kept on the
 * item's tag.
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

import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class AppListAdapter extends ArrayAdapter<RSSItem> implements AdapterReloader{
	
	private final LayoutInflater mInflater;
	private Handler mHandler;
	private ListView mListView;
	/**
	 * Urls with a fetch in progress; getView adds them, and only updateHandler removes them.
	 */
	ArrayList<String> urls = new ArrayList<String>();
	
	public AppListAdapter(Context context,ListView listView,Handler handler) {
        super(context, android.R.layout.simple_list_item_2);
        mListView = listView;
        mHandler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	/**
	 * Replaces all rows with the channel's items; a null channel leaves the list empty.
	 */
	public void setData(RSSChannel data)
    {
        clear();
        if (data != null) {
        	for (RSSItem itemEntry : data.getItems()) {
                add(itemEntry);
            }
        }
    }
	
	/**
	 * Skips the first fromIndex items: with five items and fromIndex 2, the rows hold items 3 to
	 * 5. A zero or negative fromIndex keeps them all.
	 */
	public void setData(RSSChannel data,int fromIndex)
    {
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
	
	/**
	 * A no-argument Handler uses the looper of the thread that builds the adapter, so the view
	 * changes below run on that thread and not on the fetch thread.
	 */
	Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if(data!=null){
				String url = data.getString("url");
				if(!TextUtils.isEmpty(url) ){
					// Removed even when no view is found, so a later getView for this url can
					// start a new fetch.
					urls.remove(url);
					ImageView iv = (ImageView) mListView.findViewWithTag(url);
	    			if(iv!=null){
	    				// Clearing the tag stops a later message for the same url from finding
	    				// this view.
	    				iv.setTag(null);
						Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
						if(bmp==null){
			    			iv.setImageResource(R.drawable.icon_default);
			    		}else{
			    			iv.setImageBitmap(bmp);
			    		}
						// Redraws every visible row, not only the one whose icon changed.
						// Only a fetched bitmap redraws the list: a redraw after a failed fetch would
						// start the same fetch again at once.
						if (bmp != null) {
							mListView.invalidateViews();
						}
	    			}
				}
				
			}
		};
	};

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
        } else {
            view = convertView;
        }
        RSSItem item = getItem(position);
        ImageView ivIcon =   (ImageView) view.findViewById(R.id.icon);
        
        Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.getThumbailUrl(), 0, 0);
        if(bmp==null){
			ivIcon.setImageResource(R.drawable.icon_default);
			// The tag is set only when a fetch starts, since updateHandler finds the view by it.
			if(!urls.contains(item.getThumbailUrl())){
				urls.add(item.getThumbailUrl());
				ivIcon.setTag(item.getThumbailUrl());
				//新建一个线程，下载图片
				AppListAdapter.RequestRunnable runnable = new RequestRunnable(ivIcon.getContext(),item.getThumbailUrl(),false);
				Thread thread = new Thread(runnable);
				thread.start();
			}
			
		}else{
			ivIcon.setImageBitmap(bmp);
		}
        if(!TextUtils.isEmpty(item.getFavLink())){
        	// favLink is the star rating; a non-numeric value shows no stars.
        	DuoCommond.setStars(view, item.getFavLink(),false);
        }
        
        ((TextView) view.findViewById(R.id.name)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.size)).setText(StringUtil.readableFileSize(item.getAboutAttribute()));
        ((TextView) view.findViewById(R.id.title)).setText(item.getDescription());
        
        TextView tvDown = (TextView) view.findViewById(R.id.tv_down);
        View ivDownIcon = view.findViewById(R.id.btn_status);
        View vDownPanel = view.findViewById(R.id.ll_status_panel);
        // Looks up the AppInfo by author first, then takes one kept on the item from an earlier
        // bind, and creates one only if both are null; an existing one is refreshed from the item
        // with init.
        AppInfo app = MarketCommond.appList.get(item.getAuthor());
        if(app==null){
        	app = (AppInfo)item.getTag();
        }
        
        if(app==null){
        	app = new AppInfo(item,true);
        }else{
        	app.init(item,true);
        }
		item.setTag(app);
        // All three shared listeners are pointed at this adapter and at the handler given to the
        // constructor.
        MarketCommond.mInstallListener.setAdapter(this, mHandler);
        MarketCommond.mStopListener.setAdapter(this, mHandler);
        MarketCommond.mDownListener.setAdapter(this, mHandler);
        MarketCommond.setApkStatus(view.getContext(),tvDown, true, ivDownIcon, vDownPanel, app);
        return view;
    }
	

	public void onReload() {
		super.notifyDataSetChanged();
	}
	
	public class RequestRunnable implements Runnable{
		Context mContext;
		String mUrl;
		boolean mIsRefresh; 
		public RequestRunnable(Context c,String url,boolean isRefresh){
			mContext = c;
			mUrl=url;
			mIsRefresh = isRefresh;
		}
		public void run() {
			
			// Runs on a worker thread; once requestImage returns, the url is always posted back so
			// its pending entry is cleared.
			BaseContent.getInstance(mContext).requestImage(mContext, mUrl);
			Bundle data = new Bundle();
			data.putString("url", mUrl);
			Message message = updateHandler.obtainMessage();
			message.setData(data);
			updateHandler.sendMessage(message);
		}
	}
	

}
