/*
 * Shows goods two per list row. Each half has a name, a price and a picture, and tapping the
 * picture opens the goods detail screen. Both halves fetch missing pictures the same way: a
 * placeholder is drawn, the URL goes into urls and onto the ImageView's tag, and a background
 * thread fetches it and posts the URL to updateHandler. The handler runs on the thread that built
 * the adapter. It finds the tagged picture in the list and shows the cached bitmap. It redraws the
 * list only after a successful fetch. onReload lets a caller holding the AdapterReloader interface
 * redraw all rows.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.jaldedex.activity.GoodsDetailActivity;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItemDouble;

public class GoodsListAdapter extends ArrayAdapter<RSSGoodsItemDouble> implements AdapterReloader {

	private Handler mHandler;

    /**
     * The list searched by tag in updateHandler to find the picture waiting for a fetched bitmap.
     */
    private ListView mListView;
    private final LayoutInflater mInflater;

    public GoodsListAdapter(Context context, ListView listView, Handler handler) {
        super(context, android.R.layout.simple_list_item_2);
        mListView = listView;
        mHandler = handler;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(RSSGoods data) {
        clear();
        if (data != null) {
            for (RSSGoodsItemDouble itemEntry : data.getItemsDouble())
                add(itemEntry);
        }
    }

    /**
     * Skips the first fromIndex pairs and adds the rest, e.g. fromIndex 2 over five pairs adds the
     * last three; a fromIndex of zero or less adds all. i stops counting once the skip is done,
     * since no later check needs it.
     */
    public void setData(RSSGoods data, int fromIndex) {
        clear();
        if (data != null) {
        	int i = 0;
            for (RSSGoodsItemDouble appEntry : data.getItemsDouble()) {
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
            view = mInflater.inflate(R.layout.list_item_goods, parent, false);
        } else {
            view = convertView;
        }
        
        RSSGoodsItemDouble item = getItem(position);
        
        // Captured as final so the listener below opens the goods this row shows now; a new
        // listener is set on every bind, replacing the one left by the row's earlier goods.
        final String id_0 = item.getId_0();
		((TextView) view.findViewById(R.id.tv_name_0)).setText(item.getName_0());
		((TextView) view.findViewById(R.id.tv_price_0)).setText(item.getFaceValue_0());
		ImageView iv_goods_pic_0 = (ImageView) view.findViewById(R.id.iv_goods_pic_0);
        Bitmap bmp_0 = BaseContent.getInstance(getContext()).getCacheBitmap(item.getIcon_0(), 0, 0);
        if (bmp_0 == null) {
        	iv_goods_pic_0.setImageResource(R.drawable.goods_pic);
    		// A URL already in urls is being fetched for another view, so this picture keeps the
    		// placeholder untagged until the redraw after that fetch binds it from the cache.
    		if(!urls.contains(item.getIcon_0())){
    			urls.add(item.getIcon_0());
    			iv_goods_pic_0.setTag(item.getIcon_0());
    			RequestRunnable runnable = new RequestRunnable(iv_goods_pic_0.getContext(),item.getIcon_0(),false);
    			Thread thread = new Thread(runnable);
    			thread.start();
    		}
        } else {
        	iv_goods_pic_0.setImageBitmap(bmp_0);
        }
        iv_goods_pic_0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						GoodsDetailActivity.class);
				intent.putExtra("id", id_0);
				getContext().startActivity(intent);

			}
		});
        // The second half of the row is filled the same way as the first.
        final String id_1 = item.getId_1();
		((TextView) view.findViewById(R.id.tv_name_1)).setText(item.getName_1());
		((TextView) view.findViewById(R.id.tv_price_1)).setText(item.getFaceValue_1());
		ImageView iv_goods_pic_1 = (ImageView) view.findViewById(R.id.iv_goods_pic_1);
		// The last row of an odd count has no second goods.
		iv_goods_pic_1.setVisibility(TextUtils.isEmpty(id_1) ? View.INVISIBLE : View.VISIBLE);
        // Hiding the picture for an empty id does not skip its texts, its cache lookup or fetch,
        // or its click listener.
        Bitmap bmp_1 = BaseContent.getInstance(getContext()).getCacheBitmap(item.getIcon_1(), 0, 0);
        if (bmp_1 == null) {
        	iv_goods_pic_1.setImageResource(R.drawable.goods_pic);
    		if(!urls.contains(item.getIcon_1())){
    			urls.add(item.getIcon_1());
    			iv_goods_pic_1.setTag(item.getIcon_1());
    			RequestRunnable runnable = new RequestRunnable(iv_goods_pic_1.getContext(),item.getIcon_1(),false);
    			Thread thread = new Thread(runnable);
    			thread.start();
    		}
        } else {
        	iv_goods_pic_1.setImageBitmap(bmp_1);
        }
        iv_goods_pic_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),
						GoodsDetailActivity.class);
				intent.putExtra("id", id_1);
				getContext().startActivity(intent);

			}
		});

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
		            	// With the tag cleared, a later reply for this URL cannot match this
		            	// picture after its row is recycled.
		            	iv.setTag(null);
		            	Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(url, 0, 0);
		                if (bmp == null) {
		            		iv.setImageResource(R.drawable.goods_pic);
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
