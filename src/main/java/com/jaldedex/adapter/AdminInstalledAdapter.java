/*
 * Lists the AppInfo entries of one status from MarketCommond.appList and moves entries that have a
 * newer update version to the top. Each row shows icon, name, version and size, an uninstall
 * button, and an update button. The update button appears only when updateVersionCode exceeds
 * versionCode, and its text and listener follow the item's status. The adapter's handler is handed
 * to the download, stop and install listeners and redraws the list on any message.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldedex.activity.AdminActivity;
import com.torvonix.app_game.inter.AdapterReloader;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminInstalledAdapter extends ArrayAdapter<AppInfo> implements AdapterReloader{
	Context mContext;
	private final LayoutInflater mInflater;
	public AdminInstalledAdapter(Context context) {
		super(context, R.layout.admin_installed_item_icon_text);
		 mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Entries that need an update go in at index 0 and the rest go at the end. E.g. map order A (1
	 * to 2), B (3 to 3), C (1 to 5) gives C, A, B, so updatable entries end up in reverse map
	 * order.
	 */
	public void init(int st){
		 this.clear();
		for(AppInfo appEntry:MarketCommond.appList.values()){
			 if(appEntry.status==st ){
				 if(appEntry.versionCode<appEntry.updateVersionCode){
					 this.insert(appEntry, 0);
				 }else{
				 add(appEntry);
				 }
			 }
		}
	}
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			AdminInstalledAdapter.this.notifyDataSetChanged();
		}
		
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.admin_installed_item_icon_text, parent, false);
        } else {
            view = convertView;
        }
        AppInfo item = getItem(position);
        ImageView ivIcon =   (ImageView) view.findViewById(R.id.icon);
        ivIcon.setImageDrawable(item.appIcon);
        ((TextView) view.findViewById(R.id.name)).setText(item.appName);
        ((TextView) view.findViewById(R.id.ver)).setText(mContext.getString(R.string.text_ver)+item.versionName);
        ((TextView) view.findViewById(R.id.size)).setText(mContext.getString(R.string.text_size)+item.sizeStr);
        View vUninstall = view.findViewById(R.id.btn_uninstall);
        vUninstall.setTag(vUninstall.getId(),item);
        vUninstall.setOnClickListener(MarketCommond.mUninstallListener);
        
        Button vUpdate = (Button) view.findViewById(R.id.btn_update);
        vUpdate.setTag(vUpdate.getId(),item);
        if(item.versionCode<item.updateVersionCode){
        	vUpdate.setVisibility(View.VISIBLE);
        	// Status 1 offers pause, status 3 install, and any other status update; each case
        	// registers this adapter and its handler with the chosen listener before attaching it.
        	if(item.status==1) {
        		vUpdate.setText(R.string.text_pause);
            	MarketCommond.mStopListener.setAdapter(this, handler);
            	vUpdate.setOnClickListener(MarketCommond.mStopListener);
            }else if(item.status==3) {
            	vUpdate.setText(R.string.text_install);
            	MarketCommond.mInstallListener.setAdapter(this, handler);
            	vUpdate.setOnClickListener(MarketCommond.mInstallListener);
            }else{
            	vUpdate.setText(R.string.update_text);
            	MarketCommond.mDownListener.setAdapter(this, handler);
            	vUpdate.setOnClickListener(MarketCommond.mDownListener);
            }
        }else{
        	// GONE rather than INVISIBLE, so the row keeps no space for the button.
        	vUpdate.setVisibility(View.GONE);
        }
        return view;
	}


	public void onReload() {
		// Uses status -1 as the filter and passes 0 to setTabTitle.
		this.init(-1);
		((AdminActivity)mContext).setTabTitle(0);
		super.notifyDataSetChanged();
	}

}
