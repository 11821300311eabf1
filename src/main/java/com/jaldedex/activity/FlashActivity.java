/*
 * Splash screen that shows the "flash.jpg" asset and the version label while a background thread
 * logs the user in. The login result goes to the static mFilishHandler as message 0 (error toast,
 * then finish) or message 1 (open MainActivityGroup, then finish). The handler reads the static
 * activity field, so onCreate sets that field before starting the login. On first launch a
 * deferred check asks the launcher for a home-screen shortcut, once through each of two launcher
 * actions. Each request is skipped if either launcher's favorites already list the app name.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.io.IOException;
import java.io.InputStream;

import org.telrivio.stealthp.rsslib.RSSBanners;
import org.telrivio.stealthp.rsslib.RSSUser;

public class FlashActivity extends Activity {
	/**
	 * Static so that setImageViewSrc, which is static, can store the bitmap and onDestroy can
	 * recycle it.
	 */
	static Bitmap flashBitmap = null;
	/**
	 * Static because mFilishHandler is static and reaches the screen only through this field.
	 */
	public static Activity activity;
	long mCurrentuTime = 0;
	private Context mContext=null;
	private Activity mActivity=null;	
	private String sHost="";
	private RSSBanners banners;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// Assigned before the login thread starts, since that thread's message makes the handler
		// use this field.
		activity = this;
		mActivity = this;
		mContext=this;		
		// Read before UserLoginTask starts, because the login thread builds its URL from sHost.
		sHost = DuoCommond.getHost(mContext);	
		setContentView(R.layout.flash);		
		// Must follow setContentView, because setImageViewSrc looks the ImageView up by id.
		setImageViewSrc(this,R.id.iv_flash,"flash.jpg");
		mHandler = new Handler();
		// Posting queues the first-run check on the main thread until after onCreate returns,
		// instead of running it in the middle of setup.
		mHandler.post(new Runnable(){
		@Override
		public void run() {
			//检查是否第一次运行
			FlashActivity.this.firstRuning();
			}			
		});			
		//app信息
		BaseCommond.getDeviceInfo(this);	
		BaseCommond.getUserInfo(this);
		TextView tvVer=(TextView)findViewById(R.id.tvVer);
		tvVer.setText(getText(R.string.vername)+BaseCommond.verName);
		UserLoginTask();
	}
	private Handler mHandler;
	private void gotoMain() {
		new Thread() {
			public void run() {
				mCurrentuTime = System.currentTimeMillis();
				while(System.currentTimeMillis() - mCurrentuTime < 30000) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			mFilishHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages sent from the login thread are
	 * handled on the looper of the thread that created it. That lets the toast, startActivity and
	 * finish run there.
	 */
	static Handler mFilishHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(activity, "网络故障，无法登陆！\n请你稍后再试。"
						, Toast.LENGTH_LONG).show();	
				activity.finish();
				break;		
			case 1:
				Intent intent = new Intent(activity, MainActivityGroup.class);				
				FlashActivity.activity.overridePendingTransition(R.anim.gotonextin, R.anim.gotonextout);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
		}
	};
	
	/**
	 * Does nothing when the file name is empty or the view id is not in the current layout. A
	 * missing asset only prints a stack trace, which leaves the ImageView unchanged.
	 */
	public static void setImageViewSrc(Activity activity, int vid, String assetsFileName) {
		if (!TextUtils.isEmpty(assetsFileName)) {
			ImageView v = (ImageView) activity.findViewById(vid);
			if (v != null) {
				try {
					InputStream is = activity.getResources().getAssets().open(assetsFileName);
					flashBitmap = BitmapFactory.decodeStream(is);
					v.setImageBitmap(flashBitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The decoded bitmap is recycled and the field cleared, so no later code draws or recycles
		// a stale bitmap.
		if (flashBitmap != null) {
			flashBitmap.recycle();
			flashBitmap = null;
		}
		
	}
	public void firstRuning(){
		SharedPreferences spf=PreferenceManager.getDefaultSharedPreferences(this);
		// The preference key is spelled "fistRuning" here; the flag is read and written only under
		// that key, and it defaults to true.
		boolean bRuning=spf.getBoolean("fistRuning", true);
		if(bRuning){
			SharedPreferences.Editor edit=spf.edit();
			edit.putBoolean("fistRuning", false);
			// The flag is cleared and committed before the shortcut attempts, so they happen at
			// most once per install whether or not a launcher honours them.
			edit.commit();
			//创建桌面快捷方式
			//发送广播
		
			createShortCut();
			createShortCutExt();
			
		}
	}
	
   public void createShortCut(){
	     	
	  // When either launcher already lists a favorite with the app name, no broadcast is sent; any
	  // exception while building or sending it is swallowed.
	  if(this.IfaddShortCut()||this.IfaddShortCutExt()){
	  	
	  }else{
		  try{   
		  final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";  
		  Intent shortcutintent = new Intent(ACTION_ADD_SHORTCUT);    
		      //不允许重复创建  
		  shortcutintent.putExtra("duplicate", false);  
		      //需要现实的名称  
		  shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));    
		      //快捷图片  
		  Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);  
		  // The icon is passed as a resource reference rather than a bitmap, and the shortcut
		  // launches this splash activity.
		  shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);    
		      //点击快捷图片，运行的程序主入口  
		  shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), FlashActivity.class));  
		      //发送广播。OK  
		  sendBroadcast(shortcutintent); 
		  }catch (Exception e) {
			  
		  }
	  }
  }
   
   public void createShortCutExt() {
		if (IfaddShortCut()||IfaddShortCutExt()) {
			
		}else{
			try {
				// Same request as createShortCut, sent through the second launcher's action, with
				// the same duplicate check.
				final String ACTION_ADD_SHORTCUT_EXT = "com.android.launcher2.action.INSTALL_SHORTCUT";
				Intent shortcutintent = new Intent(ACTION_ADD_SHORTCUT_EXT);
				// 不允许重复创建
				shortcutintent.putExtra("duplicate", false);
				// 需要现实的名称
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
						getString(R.string.app_name));
				// 快捷图片
				Parcelable icon = Intent.ShortcutIconResource.fromContext(
						getApplicationContext(), R.drawable.icon);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						icon);
				// 点击快捷图片，运行的程序主入口
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
						getApplicationContext(), FlashActivity.class));
				// 发送广播。OK
				sendBroadcast(shortcutintent);
			} catch (Exception e) {

			}
		}
	}
   
   public boolean IfaddShortCut(){
   	boolean isInstallShortcut = false;
   	try{
			final ContentResolver cr = getContentResolver();
			// Looks in the launcher's favorites for rows whose title equals the app name; a count
			// above zero means a shortcut already exists.
			final Uri CONTENT_URI = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
			Cursor c = cr.query(CONTENT_URI, new String[]{
			    "title", "iconResource" }, "title=?",
			    new String[]{
					getString(R.string.app_name) }, null);
			   if(c!=null&&c.getCount()>0){
			   	isInstallShortcut=true;
			   }
			   if(c!=null){
			   	c.close();
			   }
   	}catch (Exception e) {
	}
		// Any exception, for example an unknown provider or a refused query, leaves the result
		// false, so the shortcut is still requested.
		return isInstallShortcut;
  }
   
   public boolean IfaddShortCutExt(){
	   	boolean isInstallShortcutExt = false;
	   	try{
				final ContentResolver cr = getContentResolver();
				// Same query against the second launcher's favorites provider.
				final Uri CONTENT_URI = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"); 
				Cursor c = cr.query(CONTENT_URI, new String[]{
				    "title", "iconResource" }, "title=?",
				    new String[]{
						getString(R.string.app_name) }, null);
				   if(c!=null&&c.getCount()>0){
					   isInstallShortcutExt=true;
				   }
				   if(c!=null){
					   c.close();
				   }
	   	}catch (Exception e) {
		}
			return isInstallShortcutExt;
	  }
   
   private void UserLoginTask() {		
		new Thread() {
			public void run() {
				String urlLogin = sHost + "client/user/login";
				// The response is not kept here. The parsed user is read back by passing the same
				// login URL to getJSONUser.
				BaseContent.getInstance(mContext).requestLogin(null, urlLogin, null);
				RSSUser user = BaseContent.getInstance(mContext).getJSONUser(urlLogin);
				// A null user means the login failed: message 0 shows the network-error toast and
				// closes the splash.
				if (user == null) {     				// 失败
					mFilishHandler.sendEmptyMessage(0);
				} else {        						// 成功
					// User details are copied and saved only when the uid is non-empty; otherwise
					// the stored user info is left unchanged.
					if (!TextUtils.isEmpty(user.getUid())) {
						BaseCommond.getUserInfo(mContext).setUid(user.getUid());
						BaseCommond.getUserInfo(mContext).setNikeName(user.getNikeName());	
						BaseCommond.getUserInfo(mContext).setScore(user.getScore());
						BaseCommond.getUserInfo(mContext).setRegisterTime(user.getRegisterTime());						
						BaseCommond.getUserInfo(mContext).setQQ(user.getQQ());	
						BaseCommond.getUserInfo(mContext).setPhone(user.getPhone());
						BaseCommond.getUserInfo(mContext).setContactor(user.getContactor());
						BaseCommond.getUserInfo(mContext).setAddress(user.getAddress());
						BaseCommond.getUserInfo(mContext).setScoreFlag(user.getScoreFlag());						
						BaseCommond.getUserInfo(mContext).saveData();						     
					}					
					// Sent for any non-null user, including one with an empty uid, so the app
					// moves on to MainActivityGroup either way.
					mFilishHandler.sendEmptyMessage(1);
				}
			}
		}.start();
}
}
