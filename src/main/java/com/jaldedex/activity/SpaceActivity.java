/*
 * Shows the user's id, score and nickname from the stored BaseCommond user info and links to
 * profile edit, recharge, exchange history, task and share screens. Every onResume starts a thread
 * that fetches the user from the server. When a user with a non-empty uid comes back, the thread
 * copies its fields into the stored info, saves them and sends message 1. mHandler, running on the
 * main thread, then reloads the views from the stored info. The task panel is made visible only
 * when the score flag equals "1", and nothing here hides it again.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSUser;

public class SpaceActivity extends Activity implements View.OnClickListener{
	
	private Activity mActivity = null;
	private Context mContext = null;
	
	/**
	 * Filled from the stored user info in onCreate and again by mHandler after each successful
	 * refresh.
	 */
	TextView tv_uid,tv_score,tv_nikename;
	Button btn_modify,btn_chongzhi;
	
	View panelExchangeHistory;
	View panelTask;
	View panelShare;
	
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		
		setContentView(R.layout.space);
		
		
		
		View btn_back = this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_uid = (TextView)this.findViewById(R.id.tv_uid);
		tv_score = (TextView)this.findViewById(R.id.tv_score);
		tv_nikename = (TextView)this.findViewById(R.id.tv_nikename);
		
		// Shows the last saved values at once, before the network refresh finishes.
		tv_uid.setText(BaseCommond.getUserInfo(mContext).getUid());
		tv_score.setText(String.valueOf(BaseCommond.getUserInfo(mContext).getScore()));
		tv_nikename.setText(BaseCommond.getUserInfo(mContext).getNikeName());
		
		btn_modify = (Button)this.findViewById(R.id.btn_modify);
		btn_chongzhi = (Button)this.findViewById(R.id.btn_chongzhi);
		btn_modify.setOnClickListener(this);
		btn_chongzhi.setOnClickListener(this);
		
		panelExchangeHistory = this.findViewById(R.id.panel_exchange_history);
		panelTask = this.findViewById(R.id.panel_task);
		panelShare = this.findViewById(R.id.panel_share);
		
		// Putting the literal first makes a null flag compare as false instead of throwing.
		if("1".equals(BaseCommond.getUserInfo(mContext).getScoreFlag())){
			panelTask.setVisibility(View.VISIBLE);
		}
		
		panelExchangeHistory.setOnClickListener(this);
		panelTask.setOnClickListener(this);
		panelShare.setOnClickListener(this);
		
		// Created in onCreate on the main thread, so it runs on the main looper. It is always set
		// before onResume starts the worker thread that posts to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Any exception while refreshing is printed, and the remaining view updates in
					// the block are skipped.
					try {
						tv_uid.setText(BaseCommond.getUserInfo(mContext).getUid());
						tv_score.setText(String.valueOf(BaseCommond.getUserInfo(mContext).getScore()));
						tv_nikename.setText(BaseCommond.getUserInfo(mContext).getNikeName());
						if("1".equals(BaseCommond.getUserInfo(mContext).getScoreFlag())){
							panelTask.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			};
		};
	}
	

	Handler mHandler;
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, including a return from the edit or recharge screens, so changes
		// made there appear here.
		UserLoginTask();
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_modify:
			intent = new Intent(mContext, UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_chongzhi:
			intent = new Intent(mContext, ChongZhiActivity.class);
			startActivity(intent);
			break;
		case R.id.panel_exchange_history:
			// The "space_item" extra tells SpaceActivityGroup which child screen to host.
			intent = new Intent(mContext, SpaceActivityGroup.class);
			intent.putExtra("space_item", "panel_exchange_history");
			startActivity(intent);
			break;
		case R.id.panel_task:
			intent = new Intent(mContext, SpaceActivityGroup.class);
			intent.putExtra("space_item", "panel_task");
			startActivity(intent);
			break;
		case R.id.panel_share:
			intent = new Intent(mContext, ShareActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Runs on a plain thread. It calls requestLogin and then getJSONUser on the same URL. A null
	 * user or an empty uid leaves the stored info unchanged and sends no message, so the screen
	 * keeps its old values.
	 */
	private void UserLoginTask(){
		Thread thread = new Thread() {
			public void run() {
				String urlLogin = DuoCommond.getHost(mContext) + "client/user/getinfo";
				BaseContent.getInstance(mContext).requestLogin(null, urlLogin, null);
				RSSUser user = BaseContent.getInstance(mContext).getJSONUser(urlLogin);
				if (user != null && !TextUtils.isEmpty(user.getUid())) {
					BaseCommond.getUserInfo(mContext).setUid(user.getUid());
					BaseCommond.getUserInfo(mContext).setNikeName(user.getNikeName());
					BaseCommond.getUserInfo(mContext).setScore(user.getScore());
					BaseCommond.getUserInfo(mContext).setRegisterTime(user.getRegisterTime());
					BaseCommond.getUserInfo(mContext).setQQ(user.getQQ());
					BaseCommond.getUserInfo(mContext).setPhone(user.getPhone());
					BaseCommond.getUserInfo(mContext).setContactor(user.getContactor());
					BaseCommond.getUserInfo(mContext).setAddress(user.getAddress());
					BaseCommond.getUserInfo(mContext).setScoreFlag(user.getScoreFlag());
					// Saved once, after all the setters have run, so the fields are stored
					// together.
					BaseCommond.getUserInfo(mContext).saveData();
					
					//登陆成功，刷新界面
					mHandler.sendEmptyMessage(1);
				}
			};
		};
		thread.start();
	}
	
	/**
	 * params[0] is a path appended to the host; the task calls requestLogin on the full URL and
	 * returns it, and onPostExecute ignores it.
	 */
	class RequestUserInfoTask extends AsyncTask<String, Integer, String> {
		 
        @Override
        protected String doInBackground(String... params) {
            StringBuffer urlStr = new StringBuffer();
            urlStr.append(DuoCommond.getHost(mContext));
            urlStr.append(params[0]);
            BaseContent.getInstance(mContext).requestLogin(null, urlStr.toString(),null);
            return urlStr.toString();
        }
        
        @Override
        protected void onPostExecute(String result) {
        }
	}
	
	/**
	 * Posts "nikename=" plus the current text of tv_nikename to the host plus params[0]. Any
	 * non-empty reply is toasted, and only an exact "ok" stores and saves the new nickname.
	 */
	class UpdateUserInfoTask extends AsyncTask<String, Integer, String> {
		 
        @Override
        protected String doInBackground(String... params) {
            StringBuffer urlStr = new StringBuffer();
            urlStr.append(DuoCommond.getHost(mContext));
            urlStr.append(params[0]);
            String data = "nikename=" + tv_nikename.getText().toString();
            String result = BaseContent.getInstance(mContext).urlToString(urlStr.toString(),data);
            return result;
        }
        
        @Override
        protected void onPostExecute(String result) {
        	if(!TextUtils.isEmpty(result)){
            	Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
            	if("ok".equals(result)){
            		BaseCommond.getUserInfo(mContext).setNikeName(tv_nikename.getText().toString());
        			BaseCommond.getUserInfo(mContext).saveData();
            	}
        	}
        }
	}


}
