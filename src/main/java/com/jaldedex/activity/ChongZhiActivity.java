/*
 * A menu screen with four top-up rows and a back button. Three rows open ChongZhiInfoActivity with
 * a title and a cardType of "0", "1" or "2". The fourth opens WebviewActivity on a page under the
 * host from DuoCommond.getHost.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

public class ChongZhiActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds the inflated root; the four rows are looked up from it.
	 */
	private RelativeLayout main;
	private RelativeLayout rlt_chongzhi_yidong;
	private RelativeLayout rlt_chongzhi_liantong;
	private RelativeLayout rlt_chongzhi_dianxin;
	private RelativeLayout rlt_chongzhi_yinlian;
	private Activity mActivity = null;
	private Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		main = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.chongzhi_list, null);
		setContentView(main);

		mActivity = this;
		mContext = this;

		rlt_chongzhi_yidong = (RelativeLayout) main
				.findViewById(R.id.rlt_chongzhi_yidong);
		rlt_chongzhi_liantong = (RelativeLayout) main
				.findViewById(R.id.rlt_chongzhi_liantong);
		rlt_chongzhi_dianxin = (RelativeLayout) main
				.findViewById(R.id.rlt_chongzhi_dianxin);
		rlt_chongzhi_yinlian = (RelativeLayout) main
				.findViewById(R.id.rlt_chongzhi_yinlian);
		rlt_chongzhi_yidong.setOnClickListener(this);
		rlt_chongzhi_liantong.setOnClickListener(this);
		rlt_chongzhi_dianxin.setOnClickListener(this);
		rlt_chongzhi_yinlian.setOnClickListener(this);
		// Looked up on the activity, which works because main is already its content view.
		View btnView = findViewById(R.id.btn_back);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back finishes the activity and reports the key as consumed; any other key returns false
		// without calling the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			System.gc();
			result = true;
			break;
		default:
			break;
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		// A new bundle is made per click and filled only by the matching branch.
		Bundle data = new Bundle();

		switch (v.getId()) {
		case R.id.rlt_chongzhi_yidong:
			// i is declared in this case and reused below; in Java a switch body is one scope, so
			// the later cases compile.
			Intent i = new Intent(this.mActivity,
					ChongZhiInfoActivity.class);
			data.putString("title", "移动充值卡");
			// ChongZhiInfoActivity reads this string and sends it as the cardType form field on
			// submit.
			data.putString("cardType", "0");
			i.putExtras(data);
			startActivity(i);
			break;
		case R.id.rlt_chongzhi_liantong:
			i = new Intent(this.mActivity,
					ChongZhiInfoActivity.class);
			data.putString("title", "联通充值卡");
			data.putString("cardType", "1");
			i.putExtras(data);
			startActivity(i);
			break;
		case R.id.rlt_chongzhi_dianxin:
			i = new Intent(this.mActivity,
					ChongZhiInfoActivity.class);
			data.putString("title", "电信充值卡");
			data.putString("cardType", "2");
			i.putExtras(data);
			startActivity(i);
			break;
		case R.id.rlt_chongzhi_yinlian:
			i = new Intent(this.mActivity,
					WebviewActivity.class);
			data.putString("title",  "手机银联充值");
			// This option goes to a web page instead of the card form; its url is the host plus a
			// fixed path, with no cardType.
			data.putString("url",  DuoCommond.getHost(mContext)+"client/chongzhi/yinlian");
			i.putExtras(data);
			startActivity(i);
			break;
		}
	}
}
