/*
 * Shows the AppInfo entries from MarketCommond.appList whose status is 3, one row each with icon,
 * name, version, size, and delete and install buttons. init rebuilds the list from that shared
 * map, and onReload calls it, passes the new count to the activity's tab title and redraws. Icons
 * that are not in the BaseContent cache are fetched by a RequestImageTask, which finds its row
 * again through a tag holding the icon url.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.belverel.util.StringUtil;

import com.jaldedex.activity.AdminActivity;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

public class AdminDownedAdapter extends ArrayAdapter<AppInfo> implements AdapterReloader{
	ListView mListView;
	Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * The context must be an AdminActivity, since onReload casts it; listView is kept so a
	 * finished icon fetch can look up its row.
	 */
	public AdminDownedAdapter(Context context,ListView listView) {
		super(context, R.layout.admin_downed_item_icon_text);
		 mContext = context;
		 mListView = listView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Clears before adding, so calling it again replaces the rows instead of duplicating them.
	 */
	public void init(){
		 this.clear();
		for(AppInfo appEntry:MarketCommond.appList.values()){
			if(appEntry.status==3){
				//适配
				add(appEntry);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.admin_downed_item_icon_text, parent, false);
        } else {
            view = convertView;
        }
        AppInfo item = getItem(position);
        
        ImageView ivIcon =   (ImageView) view.findViewById(R.id.icon);
        if(item.appIcon!=null){
	        ivIcon.setImageDrawable(item.appIcon);
        }else if(!TextUtils.isEmpty(item.iconUrl)){
	        Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(item.iconUrl, 0, 0);
	        if(bmp==null){
    			ivIcon.setImageResource(R.drawable.icon_default);
    			// The url tag is how onPostExecute finds this ImageView again after the fetch.
    			ivIcon.setTag(item.iconUrl);
    			RequestImageTask dTask = new RequestImageTask();
    			dTask.execute(item.iconUrl);
    		}else{
    			ivIcon.setImageBitmap(bmp);
    		}
        }
        ((TextView) view.findViewById(R.id.name)).setText(item.appName);
        ((TextView) view.findViewById(R.id.ver)).setText(mContext.getString(R.string.text_ver)+(TextUtils.isEmpty(item.versionName)?item.updateVersionName:item.versionName));
        ((TextView) view.findViewById(R.id.size)).setText(mContext.getString(R.string.text_size)+StringUtil.readableFileSize(String.valueOf(item.totalSize)));
        View vDel = view.findViewById(R.id.btn_delete);
        // Each button carries its row's item under the button's own id as key, while the same
        // listener object from MarketCommond is set on every row.
        vDel.setTag(vDel.getId(),item);
        MarketCommond.mDelapkClickListener.setAdapter(this,null);
        vDel.setOnClickListener(MarketCommond.mDelapkClickListener);
        
        View vInstall = view.findViewById(R.id.btn_install);
        vInstall.setTag(vInstall.getId(),item);
        vInstall.setOnClickListener(MarketCommond.mInstallListener);
       
        return view;
	}


	public void onReload() {
		this.init();
		AdminActivity admin  = (AdminActivity)mContext;
		admin.setTabTitle(this.getCount());
		super.notifyDataSetChanged();
	}
	
	
	class RequestImageTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the download; if no view in the list carries this url
			// as tag, nothing is updated.
			ImageView iv = (ImageView) mListView.findViewWithTag(result);
			if(iv==null){
				return;
			}
			Bitmap bmp = BaseContent.getInstance(getContext()).getCacheBitmap(result, 0, 0);
			iv.setImageBitmap(bmp);
		}

		@Override
		protected String doInBackground(String... params) {
			// Only the first url is used, and it is returned so onPostExecute knows which view to
			// update.
			String url = params[0];
			
			BaseContent.getInstance(getContext()).requestFile(null, null, url);
			return url;
		}
		
	}
}
