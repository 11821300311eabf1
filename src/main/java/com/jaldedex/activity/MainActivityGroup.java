/*
 * Hosts one activity per tab inside the body FrameLayout and switches between them from a
 * navigation bar. onCreate starts PushService and builds a reusable intent for each tab. It then
 * shows either tab 3 or tab 5 depending on the user's score flag, opens the tab given by the
 * "index" extra, and schedules two background jobs ten seconds later: syncing the installed-app
 * list and an update check. gotoTab swaps the hosted view and tabSelect restyles the bar.
 * dispatchKeyEvent passes keys to the current child and asks for confirmation before exiting on
 * Back.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.db.AppLogDBAdapter;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.service.PushService;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSBanners;
import org.telrivio.stealthp.rsslib.RSSBannersItem;

public class MainActivityGroup extends ActivityGroup{

	Activity activity;
	Intent intentFirstPage,intentExchange,intentShuangBa,intentMore;
	Intent intentTask,intentSearch;

	/**
	 * The order matters: the "index" extra is a position in this array (0 is nav_tab_1, 4 is
	 * nav_tab_search, 5 is nav_tab_5), and tabSelect stores each position as the tab's tag. An
	 * index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	int[] resTabIds = {R.id.nav_tab_1,
			R.id.nav_tab_2,
			R.id.nav_tab_3,
			R.id.nav_tab_4,
			R.id.nav_tab_search,
			R.id.nav_tab_5,
	};
	/**
	 * Holds the resource id of the current tab, not its index; it starts at 0, so the first
	 * gotoTab always proceeds.
	 */
	int mSelectedTabId=0;
    private FrameLayout container = null;
    private Handler mHandler = new Handler();
    private Context mContext = null;
    private Activity mActivity = null;
    private String sHost = "";
    private RSSBanners banners;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
        mActivity = this;
        mContext = this;
        sHost = DuoCommond.getHost(mContext);
		this.startService(new Intent(this, PushService.class));

		// Must come before setContentView, because Android rejects requestWindowFeature once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  			
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Each intent is built once here and reused every time its tab is opened.
		intentFirstPage = new Intent(activity,FirstPageActivity.class);
		intentFirstPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentExchange = new Intent(activity,ExchangeRecordActivity.class);
		intentExchange.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentShuangBa = new Intent(activity,ShuangBaActivity.class);
		intentShuangBa.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentTask = new Intent(activity,TaskActivity.class);
		intentTask.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentMore = new Intent(activity,MoreActivity.class);
		intentMore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		intentSearch = new Intent(activity,SearchActivity.class);
		intentSearch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
		
		this.setContentView(R.layout.activitygroup);
    	container = (FrameLayout)findViewById(R.id.body);
    	String scoreFlag = BaseCommond.getUserInfo(mContext).getScoreFlag();
    	// A flag of "1" hides the exchange-record tab (nav_tab_3) and shows the task tab
    	// (nav_tab_5); any other value does the reverse, so only one of the two is visible.
    	if("1".equals(scoreFlag)){
    		findViewById(R.id.nav_tab_3).setVisibility(View.GONE);
    		findViewById(R.id.nav_tab_5).setVisibility(View.VISIBLE);
    	}else{
    		findViewById(R.id.nav_tab_3).setVisibility(View.VISIBLE);
    		findViewById(R.id.nav_tab_5).setVisibility(View.GONE);
    	}

		for(int id:resTabIds){
			findViewById(id).setOnClickListener(listener);
		}

		int nav_tab_id = R.id.nav_tab_1;
		if(getIntent().hasExtra("index")){
			// onNewIntent repeats this lookup, so a later intent can switch tabs the same way.
			nav_tab_id = resTabIds[getIntent().getIntExtra("index", 0)];
		}
		gotoTab(nav_tab_id);
		MarketCommond.initAppList(this, this.handler,TextUtils.isEmpty(BaseCommond.getUserInfo(this).getUid()));
		// After 10 * 1000 ms the main-thread handler starts a separate thread, so the list sync
		// and its network call stay off the UI thread. The sync is skipped for users marked
		// inhibitory, and its exceptions are only printed.
		mHandler.postDelayed(new Runnable(){public void run(){
			 new Thread(){     
				 public void run(){     
					 if(!BaseCommond.getUserInfo(MainActivityGroup.this).isInhibitory()) {
						 try {
							 installedApkSync(MainActivityGroup.this);  
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
					 }
				 }  
			 }.start();  
		 }}, 10*1000);
		
		// isMustUpdate is false here, so a reply whose first field is "0" still produces a
		// message, and a reply without a positive length sends -1.
		final UpdateRunnable runnable = new UpdateRunnable(this, DuoCommond.getUpdateHandler(this,false),false);
		mHandler.postDelayed(new Runnable(){public void run(){
			 new Thread(runnable).start();  
		 }}, 10*1000);
	}

	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {				
			// A click on the tab that is already selected is ignored.
			if(mSelectedTabId!=v.getId())
				gotoTab(v.getId());
		}
	};
	
	private void gotoTab(int tabId){
		mSelectedTabId = tabId;
		// The search tab shows the search panel in place of the logo. Other tabs make the panel
		// INVISIBLE, which keeps its space in the layout.
		if(tabId==R.id.nav_tab_search){
			View v = findViewById(R.id.search_panel);
			v.setVisibility(View.VISIBLE);
			v = findViewById(R.id.iv_logo);
			v.setVisibility(View.GONE);
		}else{
			findViewById(R.id.search_panel).setVisibility(View.INVISIBLE);
			View v = findViewById(R.id.iv_logo);
			v.setVisibility(View.VISIBLE);
		}
		tabSelect();
		View btnTabSearch = findViewById(R.id.nav_tab_search);
		View btnSearch = findViewById(R.id.btn_search);
		// By default the search button is hidden and the search tab shown; only the search case
		// below swaps them.
		btnSearch.setVisibility(View.GONE);
		btnTabSearch.setVisibility(View.VISIBLE);
		switch(tabId){
		case R.id.nav_tab_search://搜索框处于结果列表状态
			// Each case clears the container and adds the decor view of the child started under a
			// fixed id string, so LocalActivityManager tracks one child per tab.
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("SearchActivity", intentSearch).getDecorView());
			btnSearch.setVisibility(View.VISIBLE);
			btnTabSearch.setVisibility(View.GONE);
			break;
		case R.id.nav_tab_1:
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("FirstPageActivity", intentFirstPage).getDecorView());
			break;
		case R.id.nav_tab_2:
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("ShuangBaActivity", intentShuangBa).getDecorView());
			break;
		case R.id.nav_tab_3:
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("ExchangeRecordActivity", intentExchange).getDecorView());
			break;
		case R.id.nav_tab_5:
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("TaskActivity", intentTask).getDecorView());
			break;
		case R.id.nav_tab_4:
			container.removeAllViews();
			container.addView(getLocalActivityManager().startActivity("MoreActivity", intentMore).getDecorView());
			break;
		}
	}
	
    
    /**
     * Skips nav_tab_search and missing views. The tab whose id equals mSelectedTabId gets the
     * pressed background and the others the selector, so while search is selected no bar tab looks
     * pressed.
     */
    public void tabSelect(){
		int count = resTabIds.length;
		View vTab; 
			for(int i=0;i<count;i++){
				vTab = findViewById(resTabIds[i]);
				if(vTab!=null && resTabIds[i]!=R.id.nav_tab_search){
					vTab.setTag(i);
					if(resTabIds[i]==mSelectedTabId){
						vTab.setBackgroundResource(R.drawable.nav_bar_item_pressed);
					}else{
						vTab.setBackgroundResource(R.drawable.nav_bar_item_selector);
					}
				}
			}
	}
  
    /**
     * Every key event first goes to the current child's showPopmenu, which requires that child to
     * be a BaseFragmentActivity. A Back key-down then opens the exit dialog and returns true, so
     * the default Back handling does not run; only its OK button finishes the group.
     */
    public boolean dispatchKeyEvent(KeyEvent event) { 
    	BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) getLocalActivityManager().getCurrentActivity();
    	fragmentActivity.showPopmenu(event);
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
             final Dialog dg = new Dialog(this,R.style.DuomeDialog);
             dg.setContentView(R.layout.dialog_confirm);
             ((TextView)dg.findViewById(R.id.tv_title)).setText(R.string.tip_title);
             ((TextView)dg.findViewById(R.id.tv_tip)).setText(R.string.exit_tip);
 			dg.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener(){
 				@Override
 				public void onClick(View v) {
 					dg.dismiss();
 				}
 			});
 			dg.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener(){
 				@Override
 				public void onClick(View v) {
 					dg.dismiss();
 					MainActivityGroup.this.finish();  
 				}
 			});
            dg.show();
            return true;
        }
         return super.dispatchKeyEvent(event);
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();

    	// Starts a separate banner-download thread that keeps running after the activity is
    	// destroyed and uses the stored context.
    	GetBannersTask();
        //清空缓存中的图片内容
    	BaseContent.getInstance(activity).clearCacheBitmap();
    	//清空缓存中的文件内容
    	BaseCommond.clearSavedFile(BaseContent.getInstance(activity).rootPath,BaseCommond.getUserInfo(this).getSaveDays());
    	MarketCommond.clearAll();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		int nav_tab_id = R.id.nav_tab_1;
		if(getIntent().hasExtra("index")){
			nav_tab_id = resTabIds[getIntent().getIntExtra("index", 0)];
		}
		gotoTab(nav_tab_id);
		super.onNewIntent(intent);	
	}
    
    /**
     * 同步方式添加新安装的软件
     */
    private void installedApkSync(Context context){
    	// result collects every installed app as "package:versionCode|"; newApk collects only
    	// entries missing from the saved string. For example, with com.a v3 and com.b v5 installed
    	// and "com.a:3|" saved, result becomes "com.a:3|com.b:5|" and newApk becomes "com.b:5|".
    	StringBuffer  result=new StringBuffer(),newApk = new StringBuffer();    			
    	ArrayList<AppInfo> applist = AppLogDBAdapter.getInstace(context).getInstalledItems();
    	String tmpApk;
    	// With no installed items the method returns before saving, so the previously saved list
    	// stays.
    	if(applist.size()==0) return;
    	SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(this);
    	String savedPackages = spf.getString("savedPackages","");
    	if(savedPackages==null|savedPackages.isEmpty()){
    		for(AppInfo app:applist){
    			result.append(app.packageName);
    			result.append(":");
    			result.append(app.versionCode);
    			result.append("|");
    		}   	
    		// When nothing is saved yet, every installed app counts as new.
    		newApk = result;
    	}else{
    		for(AppInfo app:applist){
    			tmpApk = app.packageName+":"+app.versionCode;
    			if(savedPackages.indexOf(tmpApk)==-1){//新的包，需要请求
    				newApk.append(app.packageName);
    				newApk.append(":");
    				newApk.append(app.versionCode);
    				newApk.append("|");
    			}
    			result.append(app.packageName);
    			result.append(":");
    			result.append(app.versionCode);
    			result.append("|");
    		}   	
    	}
    	
    	SharedPreferences.Editor edit;
    	edit = spf.edit();
    	// The full list is committed before the upload, so the next run compares against it even
    	// if the upload fails.
    	edit.putString("savedPackages", result.toString());
    	edit.commit();
    	
    	String compressStr = "";
    	try {
			// If compression throws, the exception is only printed and the upload still goes ahead
			// with the initial value.
			compressStr = BaseContent.compress(newApk.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	String verUpdateUrl = BaseCommond.getMeataStringData(context, "verUpdateUrl");
    	// The upload happens only when the "verUpdateUrl" metadata value is non-empty; the body is
    	// "vers=" followed by the URL-encoded compressed list.
    	if(!TextUtils.isEmpty(verUpdateUrl)){
    			String vers = "vers="+URLEncoder.encode(compressStr);
    			BaseContent.getInstance(context).inter.read(null,verUpdateUrl,vers);
    		}
	}
    
    /**
     * 获取广告图片
     */
    private void GetBannersTask() {
    	new Thread() {
			public void run() {
				// The banner data is requested first and then read back through getJSONBanners
				// using the same url.
				String urlBanners = sHost + "client/banners/data?flag=-1";
				BaseContent.getInstance(mContext).requestChannel(
						urlBanners, null, null, null, false, null);
				banners = BaseContent.getInstance(mContext).getJSONBanners(urlBanners);
				
				if (banners != null) {
					// Only positions 0 to 4 are checked. Empty positions are skipped, and each
					// non-empty image url is downloaded on its own thread.
					for(int i =0 ;i<5; i++) {
						RSSBannersItem item = banners.getItem(i);
						if (item == null) {
							continue;
						}
						String url = item.getImgUrl();
						if( !url.equals("")) {
		    				Runnable runnable = new RequestRunnable(mActivity, url, false, i);
		    				Thread thread = new Thread(runnable);
		    				thread.start();
		    			}
					}
				}
			}
		}.start();
    }
    
	/**
     * 下载广告图片文件
     */
    public class RequestRunnable implements Runnable{
    	Context mContext;
    	String mUrl;
    	boolean mIsRefresh;
    	int mIndex;
    	
    	public RequestRunnable(Context c,String url,boolean isRefresh,int index){
    		mContext = c;
    		mUrl = url;
    		mIsRefresh = isRefresh;
    		mIndex = index;
    	}

        /**
         * Fetches one image through requestImage; a failure is printed and affects no other
         * download.
         */
        public void run() {  
            try { 
            	BaseContent.getInstance(mActivity).requestImage(mContext, mUrl);
            } catch (Exception e) {   
                e.printStackTrace();
            }  
        }  
    }

    
    Handler handler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		if(msg.arg1>msg.arg2){
    	
    		}
    	
    	};
    };
    
    
    /**
     * Fetches the update-check reply and turns it into a message for the given handler; it is
     * meant to run on a background thread.
     */
    public static class UpdateRunnable implements Runnable{
    	Handler mUpdateHandler;
    	boolean mIsMustUpdate;
    	Context context;
    	public UpdateRunnable(Context ctx,Handler updateHandler,boolean isMustUpdate){
    		mUpdateHandler = updateHandler;
    		mIsMustUpdate = isMustUpdate;
    		context = ctx;
    	}

        /**
         * Sends a GET to host + "client/more/checkver" after appendUrl. Only an HTTP 200 reply is
         * handled; any other status sends nothing.
         */
        @Override  
        public void run() {  
            try {   
            	String urlStr = DuoCommond.getHost(context)+"client/more/checkver";
            	urlStr = BaseCommond.appendUrl(urlStr);
            	URL url = new URL(urlStr);
            	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    			if(HttpURLConnection.HTTP_OK==connection.getResponseCode()){
    				int contentLen = connection.getContentLength();
    				// A length of 0 or less, such as -1 when the server gives no length, sends the
    				// empty message -1 unless the update is mandatory.
    				if(contentLen>0){
	    				InputStream inputStream = connection.getInputStream();
	    				byte[] buffer = new byte[contentLen];
	    				// One read may return only part of the reply, so reading goes on to its end.
	    				int len = 0, n;
	    				while (len < contentLen && (n = inputStream.read(buffer, len, contentLen - len)) != -1) {
	    					len += n;
	    				}
	    				inputStream.close();
	    				String result = new String(buffer,0,len);
	    				// The pipe is escaped because split takes a regex. For example,
	    				// "1|u|tip|pkg|12|1.2" gives six fields: url, tip, pkg, vercode and
	    				// vername. A two-field reply such as "0|tip" sets only tip.
	    				String[] fields = result.trim().split("\\|");
	    				// At least two fields are needed. A mandatory check also drops replies
	    				// whose first field is "0".
	    				if(fields.length>=2 && (!mIsMustUpdate || !"0".equals(fields[0]))) {
		    				Message msg = new Message();
				            Bundle data = new Bundle();
				            if(fields.length == 2) {
				            	data.putString("tip", fields[1]);
				            } else {
				            	if(fields.length>1)
						            data.putString("url", fields[1]);
						        if(fields.length>2)
						            data.putString("tip", fields[2]);
						        if(fields.length>3)
						            data.putString("pkg", fields[3]);
						        if(fields.length>4)
						            data.putString("vercode", fields[4]);
						        if(fields.length>5)
						            data.putString("vername", fields[5]);
						        if(fields.length>6)
						            data.putString("icon", fields[6]);
						        if(fields.length>7)
						            data.putString("name", fields[7]);
				            }
				            msg.setData(data);  
				            mUpdateHandler.sendMessage(msg);
	    				}
    				}else if(!mIsMustUpdate)
    					mUpdateHandler.sendEmptyMessage(-1);
    			}
    			if(connection!=null)
	   	            connection.disconnect();  
            } catch (Exception ex) {  
            	ex.printStackTrace();
            }  
        }  
    }
}
