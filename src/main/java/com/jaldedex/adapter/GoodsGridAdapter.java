/*
 * Shows goods as grid cells with an icon and a price, and fetches icons missing from the cache on
 * background threads. On a cache miss getView draws a placeholder, records the icon URL in urls,
 * tags the ImageView with it and starts a RequestRunnable. The runnable posts the URL to
 * updateHandler. updateHandler runs on the thread that built the adapter and shows the cached
 * bitmap in the tagged cell. While a URL is in urls no second fetch for it starts.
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

import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItem;

public class GoodsGridAdapter extends ArrayAdapter<RSSGoodsItem> {

	/**
	 * The grid searched by tag in updateHandler to find the cell waiting for a fetched icon.
	 */
	private GridView mGridView;
    private final LayoutInflater mInflater;

    public GoodsGridAdapter(Context context, GridView gridView) {
        super(context, R.layout.cate_gridview_item);
        mGridView = gridView;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(RSSGoods data) {
        clear();
        if (data != null) {
            for (RSSGoodsItem appEntry : data.getItems())
                add(appEntry);
        }
    }

    /**
     * Keeps the entries at indexes 0 to toIndex inclusive, so toIndex 3 shows four cells; a
     * negative toIndex leaves the adapter empty.
     */
    public void setData(RSSGoods data, int toIndex) {
        clear();
        if (data != null) {
        	int i = 0;
            for (RSSGoodsItem appEntry : data.getItems()) {
            	if(i>toIndex){
            		return;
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
            view = mInflater.inflate(R.layout.goods_gridview_item, parent, false);
        } else {
            view = convertView;
        }
        
        RSSGoodsItem item = getItem(position);
		ImageView ivIcon = (ImageView) view.findViewById(R.id.icon);
        Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.getIcon(), 0, 0);
        if (bmp == null) {
    		ivIcon.setImageResource(R.drawable.goods_pic);
    		// A URL already in urls has a fetch running, so this cell keeps the placeholder
    		// untagged; the redraw after that fetch succeeds binds it again from the cache.
    		if(!urls.contains(item.getIcon())){
    			urls.add(item.getIcon());
    			// The tag is how updateHandler finds this ImageView among the grid's children.
    			ivIcon.setTag(item.getIcon());
    			RequestRunnable runnable = new RequestRunnable(ivIcon.getContext(),item.getIcon(),false);
    			Thread thread = new Thread(runnable);
    			thread.start();
    		}
        } else {
        	ivIcon.setImageBitmap(bmp);
        }
        ((TextView) view.findViewById(R.id.tv_price)).setText(item.getFaceValue());
        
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
					// Removing the URL lets a later cache miss start a new fetch, including after
					// a failure. An empty or null URL never reaches this line, so it stays in urls
					// and is not fetched again.
					urls.remove(url);
		            ImageView iv = (ImageView) mGridView.findViewWithTag(url);
		            if(iv!=null){
		            	Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
		                if (bmp == null) {
		            		iv.setImageResource(R.drawable.goods_pic);
		                } else {
		                	iv.setImageBitmap(bmp);
		                }
		        		// With the tag cleared, a later reply for the same URL cannot match this
		        		// view after it is recycled.
		        		iv.setTag(null);
		            	// Only a fetched bitmap redraws the list: a redraw after a failed fetch would
		            	// start the same fetch again at once.
		            	if (bmp != null) {
		            		mGridView.invalidateViews();
		            	}
		            }
				}
			}
			
		}
		
	};
	/**
	 * Fetches one image off the UI thread, then always posts its URL back, whether or not a bitmap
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
    public void onReload() {
        super.notifyDataSetChanged();
    }
}
