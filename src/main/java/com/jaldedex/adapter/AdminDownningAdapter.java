/*
 * Shows the AppInfo entries from MarketCommond.appList with status 1, 2 or 4. Each row has an
 * icon, name, size, a progress bar with percentage, a pause or continue button and a cancel
 * button. Each getView call stores this adapter's handler in MarketCommond.outerHandler, and any
 * message that handler receives makes the list redraw, which reads progress from the items again.
 * A missing icon is downloaded by a RequestImageTask, which finds its row again by the url tag.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belverel.util.StringUtil;

import com.jaldedex.activity.AdminActivity;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

public class AdminDownningAdapter extends ArrayAdapter<AppInfo> implements AdapterReloader{
	/**
	 * Built with the looper of the thread that creates the adapter, so notifyDataSetChanged runs
	 * on that thread whichever thread sends the message; the message contents are ignored.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			AdminDownningAdapter.this.notifyDataSetChanged();
		}
		
	}; 
	Context mContext;
	ListView mListView;
	private final LayoutInflater mInflater;
	public AdminDownningAdapter(Context context,ListView listView) {
		super(context, R.layout.admin_downning_item_icon_text);
		 mContext = context;
		 mListView = listView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Rebuilds from the shared map, clearing first so repeated calls do not duplicate rows.
	 */
	public void init(){
		 this.clear();
		for(AppInfo appEntry:MarketCommond.appList.values()){
			if(appEntry.status==1 || appEntry.status==2 || appEntry.status==4){
				//适配
				add(appEntry);
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.admin_downning_item_icon_text, parent, false);
        } else {
            view = convertView;
        }
        
        AppInfo item = getItem(position);
        // Set here, not in the constructor, so it is in place only after at least one row has been
        // drawn.
        MarketCommond.outerHandler = handler;

        ImageView ivIcon =   (ImageView) view.findViewById(R.id.icon);
        if(item.appIcon!=null){
	        ivIcon.setImageDrawable(item.appIcon);
        }else if(!TextUtils.isEmpty(item.iconUrl)){
	        Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.iconUrl, 0, 0);
	        if(bmp==null){
    			ivIcon.setImageResource(R.drawable.icon_default);
    			ivIcon.setTag(item.iconUrl);
    			RequestImageTask dTask = new RequestImageTask();
    			dTask.execute(item.iconUrl);
    		}else{
    			ivIcon.setImageBitmap(bmp);
    		}
        }
        ((TextView) view.findViewById(R.id.name)).setText(item.appName);
        ((TextView) view.findViewById(R.id.size)).setText(mContext.getString(R.string.text_size)+StringUtil.readableFileSize(String.valueOf(item.totalSize)));
        
        ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.pb_progress);
        // progress is shown both on the bar and as a whole-number percentage, e.g. 42 gives "42%".
        progressbar.setProgress(item.progress);
        TextView tvPercent=  (TextView) view.findViewById(R.id.tv_percent);
        tvPercent.setText(item.progress+"%");
        
        Button vPause =  (Button) view.findViewById(R.id.btn_pause);
        vPause.setTag(vPause.getId(),item);
        // Status 1 shows pause wired to the stop listener; status 2 and 4 both show continue wired
        // to the download listener.
        if(item.status==1){
        	vPause.setText(R.string.text_pause);
        	vPause.setOnClickListener(MarketCommond.mStopListener);
        }else{
        	vPause.setText(R.string.continue_text);
        	vPause.setOnClickListener(MarketCommond.mDownListener);
        }
       
        Button vCancel = (Button) view.findViewById(R.id.btn_cancel);
        vCancel.setTag(vCancel.getId(),item);
        MarketCommond.mCancelListener.setAdapter(this,null);;
        vCancel.setOnClickListener(MarketCommond.mCancelListener);
       
        return view;
	}


	public void onReload() {
		this.init();
		AdminActivity admin  = (AdminActivity)mContext;
		// Passes the fixed value 1 to setTabTitle, where AdminDownedAdapter passes its row count.
		admin.setTabTitle(1);
		super.notifyDataSetChanged();
	}
	class RequestImageTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPostExecute(String result) {
			// Drops the result when no view in the list carries the url as tag.
			ImageView iv = (ImageView) mListView.findViewWithTag(result);
			if(iv==null){
				return;
			}
			Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(result, 0, 0);
			iv.setImageBitmap(bmp);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			
			BaseContent.getInstance(getContext()).requestFile(null, null, url);
			return url;
		}
		
	}
}
