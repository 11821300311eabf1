/*
 * Shows one app's details. An AppListLoader fetches the channel from the "url" argument, and
 * onLoadFinished fills in the texts, stars, icon and a screenshot strip from its first item.
 * setStatus then picks the download, run, install or update buttons from the installed version and
 * the app's entry in MarketCommond.appList. Images missing from the BaseContent cache are fetched
 * on plain threads by RequestRunnable, which sends the URL to updateHandler; updateHandler then
 * finds the ImageView tagged with that URL. While it is shown, the fragment registers its handler
 * as MarketCommond.outerHandler so that status messages naming the package redraw the buttons, and
 * it unregisters in onDestroy.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belverel.util.StringUtil;

import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class DetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<RSSChannel> {
	/**
	 * One fixed id, used by initLoader, getLoader and restartLoader, so the retry button reaches
	 * the same loader slot.
	 */
	int loaderId = 101;
	/**
	 * First item of the last loaded channel; null until a load succeeds, which the handler,
	 * onResume and clearBitmap check.
	 */
	RSSItem mItem;
	AppInfo mApp;
	/* 截图的点击事件 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(),ImagesActivity.class);
			i.putExtra("images", mItem.getImageUrl());
			// The tag under the view id holds the screenshot's position in the full URL string set
			// in onLoadFinished, so ImagesActivity opens at that picture.
			int index = Integer.parseInt((String) v.getTag(v.getId()));
			i.putExtra("index", index);
			startActivity(i);
		}
	};
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before the first successful load are ignored.
			if(mItem!=null)
			{
				String pkg = msg.getData().getString("pkg");
				// Only messages for the shown app count; the item's author field is the key used
				// for appList.
				if(mItem.getAuthor().equals(pkg))
				{
					AppInfo app = MarketCommond.appList.get(pkg);
					// Without a usable list entry, the fragment's own mApp is shown instead.
					if(app==null || TextUtils.isEmpty(app.packageName)){
						app = mApp;
					}
					else if(app.status == 5){
						MarketCommond.appList.remove(pkg);
					}
					setStatus(getActivity(), app);
				}
			}
		}
	};
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	LoaderManager lm = this.getLoaderManager();
    	// initLoader reuses a loader already under loaderId or calls onCreateLoader with the
    	// fragment arguments.
    	lm.initLoader(loaderId, this.getArguments() , this);
    }
	//视图创建时，首次初始化布局资源
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	View view = ((LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
    			.inflate(R.layout.detail_info, null,false);
    	return view;
    }
	//获取Loader对象
	@Override
	public Loader<RSSChannel> onCreateLoader(int id, Bundle args) {
		AppListLoader loader = new AppListLoader(getActivity());
		setParam(loader,args);
		return loader;
	}
	
	private void setParam(AppListLoader loader,Bundle args){
		// Only "url" is set by DetailActivity; "data" is then null, and "refresh" is false until
		// the retry button stores true.
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh",false);
		// This needs the view; it exists because onCreateLoader runs from initLoader in
		// onActivityCreated, after onCreateView.
		getView().findViewById(R.id.info_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
   	    loader.resetParam(url,data,refresh);
	}

	//在异步线程加载释放数据后，此方法在主线程中执行，进行UI的绑定和显示
	@Override
	public void onLoadFinished(Loader<RSSChannel> loader,RSSChannel channel) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		// A null or empty channel shows the network panel with a retry button and leaves the info
		// panel hidden.
		if(channel==null || channel.getItems().size() == 0){
			getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
					// The refresh flag is stored in the arguments, so this restart and any later
					// one ask for a refresh.
					getArguments().putBoolean("refresh", true);
					Loader<RSSChannel> loader = getLoaderManager().getLoader(loaderId);
	            	if(loader!=null){
	            		setParam((AppListLoader)loader,getArguments());
	            	}
	            	getLoaderManager().restartLoader(loaderId,getArguments(), DetailFragment.this);
				}
			});
			return;
		}
		getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.info_panel).setVisibility(View.VISIBLE);
		getView().setVisibility(View.VISIBLE);
		// Only the first item is used; the item's fields carry the size (about attribute), version
		// (category), download count (feedback) and star rating (fav link).
		mItem = channel.getItem(0);
		
		TextView tvName = (TextView) getView().findViewById(R.id.tv_name);
		tvName.setText(mItem.getTitle());
		
		TextView tvDesc = (TextView) getView().findViewById(R.id.tv_desc);
		tvDesc.setText(mItem.getDescription());
		
		TextView tvSize = (TextView) getView().findViewById(R.id.tv_size);
		tvSize.setText(getActivity().getString(R.string.text_size)+StringUtil.readableFileSize(mItem.getAboutAttribute()));
		
		TextView tvVer = (TextView) getView().findViewById(R.id.tv_ver);
		tvVer.setText(getActivity().getString(R.string.text_ver)+mItem.getCategory());
		
		TextView tvDownCount = (TextView) getView().findViewById(R.id.tv_downcount);
		tvDownCount.setText(getActivity().getString(R.string.text_downcount)+mItem.getFeedback());
		//设置等级星星的显示
		DuoCommond.setStars(getView(), Float.parseFloat(mItem.getFavLink()), false);
		
		//为状态变换注册监听事件
		MarketCommond.outerHandler = handler;
		
		// An existing list entry is updated in place, so its download state survives while it
		// takes the item's data.
		mApp = MarketCommond.appList.get(mItem.getAuthor());
		// If the app is not in the download list, an AppInfo is built from the item; one in the
		// list (an installed app, a download) takes the item's version and download address.
		if(mApp==null)
		{
			mApp = new AppInfo(mItem,true);
		}else{
			mApp.init(mItem,true);
		}
		setStatus(getActivity(), mApp);
		
		//下载APP图标
		ImageView ivIcon = (ImageView)getView().findViewById(R.id.iv_icon);
		String iconUrl = mItem.getThumbailUrl();
		// With no icon URL, the layout's own image stays.
		if(!TextUtils.isEmpty(iconUrl)){
			Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(iconUrl,0,0);
			if(bmp==null){
				ivIcon.setImageResource(R.drawable.icon_default);
				// The URL tag lets updateHandler find the icon once its download finishes.
				ivIcon.setTag(iconUrl);
				RequestRunnable r = new RequestRunnable(getActivity(),iconUrl,false);
				Thread t = new Thread(r);
				t.start();
			}else{
				ivIcon.setImageBitmap(bmp);
			}
		}
		//装载截图
		LinearLayout llpanel = (LinearLayout)getView().findViewById(R.id.scroll_panel_1);
		String thumbUrl = mItem.getImageUrl();
		if(!TextUtils.isEmpty(thumbUrl)){
			// Screenshot URLs are joined by '|', escaped because the split pattern is a regex;
			// empty pieces are skipped but still count, so "a||b" gives indices 0 and 2, matching
			// positions in the full string passed to ImagesActivity.
			String[] urls = thumbUrl.split("\\|");
			for(int i=0;i<urls.length;i++){
				String url = urls[i];
				if(!TextUtils.isEmpty(url)){
					ImageView iv = new ImageView(getActivity());
					iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iv.setClickable(true);
					iv.setOnClickListener(listener);
					iv.setBackgroundResource(R.drawable.snap_img_bg);
					// The URL tag lets updateHandler find this view; a second tag under the view
					// id keeps the position for the click listener.
					iv.setTag(url);
					iv.setTag(iv.getId(), String.valueOf(i));
					// The size is 122 by 182 dp turned into pixels, while the 6-pixel margins are
					// raw pixels.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(iv.getContext(),122),dip2px(iv.getContext(),182));
					lp.leftMargin = 6;
					lp.rightMargin = 6;
					llpanel.addView(iv,lp);
					Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(url,0,0);
					if(bmp==null){
						iv.setImageResource(R.drawable.snap_img_default);
						RequestRunnable r = new RequestRunnable(getActivity(),url,false);
						Thread t = new Thread(r);
						t.start();
					}else{
						iv.setImageBitmap(bmp);
					}
				}
			}
		}
	}
	//在异步线程加载完成后，执行，通过handle重新加载需要更新的数据
	Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			if(b!=null){
				String url = b.getString("url");
				if(!TextUtils.isEmpty(url)){
					// A download can finish after the view is gone, so the update is dropped then.
					if(getView()==null){
						return;
					}
					// findViewWithTag compares tags with equals and returns the first match, so
					// only one view per URL is updated.
					ImageView iv = (ImageView)getView().findViewWithTag(url);
					if(iv!=null){
						iv.setImageBitmap(BaseContent.getInstance(getActivity()).getCacheBitmap(url,0,0));
					}
				}
			}
		}
	};
	
	/**
	 * Drops the cached screenshots of the current item, including empty pieces of the split; the
	 * icon is not cleared. DetailActivity calls this from onDestroy.
	 */
	public void clearBitmap(){
		if(mItem!=null){
			String thumbUrl = mItem.getImageUrl();
			if(!TextUtils.isEmpty(thumbUrl)){
				String[] urls = thumbUrl.split("\\|");
				for(int i=0;i<urls.length;i++){
					String url = urls[i];
					BaseContent.getInstance(getActivity()).clearCacheBitmap(url);
				}
			}
		}
	}
	/**
	 * Runs on a plain thread: it fetches one image into the BaseContent cache and then tells
	 * updateHandler the URL.
	 */
	public class RequestRunnable implements Runnable{
		Context mContext;
		String mUrl;
		boolean mIsRefresh;
		public RequestRunnable(Context c,String url,boolean isRefresh){
			mContext = c; mUrl = url;
			mIsRefresh = isRefresh;
		}
		@Override
		public void run() {
			try{
				// If this throws, the exception is printed and no message is sent, so the
				// placeholder image stays.
				BaseContent.getInstance(getActivity()).requestImage(mContext, mUrl);
				Bundle b = new Bundle();
				b.putString("url",mUrl);
				// The message goes to the looper of the thread that built the fragment, where
				// updateHandler redraws the view.
				Message msg = updateHandler.obtainMessage();
				msg.setData(b);
				updateHandler.sendMessage(msg);	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onLoaderReset(Loader<RSSChannel> loader) {
	}
	
	/** 
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素) 
     */  
     public static int dip2px(Context context, float dipValue) {  
               final float scale = context.getResources().getDisplayMetrics().density;  
              return (int) (dipValue * scale + 0.5f);  
     }  
     
	/* 设置状态 */
	public void setStatus(Context context, AppInfo app) {
		// Without a view, an app or a package name, the buttons keep their current state.
		if(getView()==null || app==null || TextUtils.isEmpty(app.packageName)){
			return;
		}
		ProgressBar progressbar = ((ProgressBar) getView().findViewById(R.id.pb_progress));
		progressbar.setProgress(app.progress);

		TextView tvPercent = ((TextView) getView().findViewById(R.id.tv_percent));
		tvPercent.setText(app.progress + "%");
		
		Button btn_down_open_install = (Button) getView().findViewById(R.id.btn_down_open_install);
		btn_down_open_install.setTag(btn_down_open_install.getId(),app);
		btn_down_open_install.setVisibility(View.GONE);
		
		Button btn_continue = (Button) getView().findViewById(R.id.btn_continue);
		btn_continue.setTag("1");

		Button btn_cancel = (Button) getView().findViewById(R.id.btn_cancel);
		btn_continue.setTag(btn_continue.getId(),app);
		btn_continue.setVisibility(View.GONE);
		btn_cancel.setTag(btn_cancel.getId(),app);
		btn_cancel.setVisibility(View.GONE);
		
		View viewProgress = getView().findViewById(R.id.progress_panel);
		viewProgress.setVisibility(View.GONE);
		
		Button btn_open_1 = (Button) getView().findViewById(R.id.btn_open_1);
		btn_open_1.setTag(btn_open_1.getId(),app);
		btn_open_1.setVisibility(View.GONE);
		
		Button btn_update_1 = (Button) getView().findViewById(R.id.btn_update_1);
		btn_update_1.setTag(btn_update_1.getId(),app);
		btn_update_1.setVisibility(View.GONE);
		
		if(app.status == -1){ //未下载处理逻辑
			// 判断是否安装了，如果安装了就进行打开
			int versionCode = MarketCommond.getInstalledVer(context, app.packageName);
			if(versionCode!=-1){
				// For example, an update version 12 over an installed version 10 shows both run
				// and update; version 10 or lower shows run only.
				if(app.updateVersionCode > versionCode) {// 有更新
					btn_open_1.setVisibility(View.VISIBLE);
					btn_open_1.setText(R.string.text_run);
					btn_open_1.setBackgroundResource(R.drawable.market_detail_run_background);
					btn_open_1.setOnClickListener(MarketCommond.mRunListener);
					
					btn_update_1.setVisibility(View.VISIBLE);
					btn_update_1.setText(R.string.text_update);
					btn_update_1.setBackgroundResource(R.drawable.market_detail_down_background);
					btn_update_1.setOnClickListener(MarketCommond.mDownListener);
					
				}else{
					btn_down_open_install.setVisibility(View.VISIBLE);
					btn_down_open_install.setText(R.string.text_run);
					btn_down_open_install.setBackgroundResource(R.drawable.market_detail_run_background);
					btn_down_open_install.setOnClickListener(MarketCommond.mRunListener);
				}
				return;
			}
		}
		// 根据下载列表中的状态显示按钮
		if(MarketCommond.appList.containsKey(app.packageName)){
			AppInfo entity = MarketCommond.appList.get(app.packageName);
			if(entity.status == 3){
				btn_down_open_install.setVisibility(View.VISIBLE);
				btn_down_open_install.setText(R.string.install_text);
				btn_down_open_install.setBackgroundResource(R.drawable.market_detail_install_background);
				btn_down_open_install.setOnClickListener(MarketCommond.mInstallListener);
				return;
			}else if(entity.status == 1 || 
					entity.status == 2 ||
					entity.status == 4){//下载中或已暂停
				btn_continue.setVisibility(View.VISIBLE);
				viewProgress.setVisibility(View.VISIBLE);
				btn_cancel.setVisibility(View.VISIBLE);
				btn_continue.setBackgroundResource(R.drawable.market_detail_down_background);
				// Status 1 offers pause; status 2 or 4 offers continue through the download
				// listener.
				if(entity.status == 1){
					btn_continue.setText(R.string.text_pause);
					btn_continue.setOnClickListener(MarketCommond.mStopListener);
				}else if(entity.status == 2 
						|| entity.status == 4){
					btn_continue.setText(R.string.continue_text);
					btn_continue.setOnClickListener(MarketCommond.mDownListener);
				}
				btn_cancel.setText(R.string.text_cancel);
				btn_cancel.setBackgroundResource(R.drawable.market_detail_down_background);
				btn_cancel.setOnClickListener(MarketCommond.mCancelListener);
				return;
			}
		}
		// Reached when no branch above returned: nothing installed and no matching list status, so
		// download is offered.
		btn_down_open_install.setVisibility(View.VISIBLE);
		btn_down_open_install.setText(R.string.text_download);
		btn_down_open_install.setBackgroundResource(R.drawable.market_detail_down_background);
		btn_down_open_install.setOnClickListener(MarketCommond.mDownListener);
	}
	@Override
	public void onResume() {
		
		super.onResume();
		if(mItem!=null)
		{
			// The list is rebuilt from installed apps before the lookup, so the buttons match the
			// state on return to this screen.
			MarketCommond.initDBInstalledApp(getActivity());
			mApp = MarketCommond.appList.get(mItem.getAuthor());
			if(mApp==null)
			{
				mApp = new AppInfo(mItem,true);
			}
			setStatus(getActivity(), mApp);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static field would otherwise keep this fragment alive.
		if(MarketCommond.outerHandler == handler){
			MarketCommond.outerHandler = null;
		}
	}
}
