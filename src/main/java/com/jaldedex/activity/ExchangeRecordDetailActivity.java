/*
 * Shows one exchange record, chosen by the int "id" extra of the launching intent (0 when absent).
 * onCreate binds the views and blanks them, then starts RequestRecordDetailTask. That task sends
 * the request in the background and returns only the URL it built. onPostExecute passes that URL
 * to getJSONExchangeRecord and fills the views from the first item. The icon is taken from the
 * bitmap cache when present; otherwise a default image shows while RequestImageTask fetches it and
 * reads the cache again by the same URL.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSExchangeRecord;
import org.telrivio.stealthp.rsslib.RSSExchangeRecordItem;

public class ExchangeRecordDetailActivity extends Activity {
	private ProgressBar pb_image;
	private TextView tv_name;
	private ImageView icon;
	private TextView tv_facevalue;
	private TextView tv_points;

	private TextView tv_info;
	private TextView tv_convert_date;
	private TextView tv_process_date;
	private TextView tv_xinghao;
	private Button btn_status;
	private int mId=0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_record_detail);
		Intent intent = getIntent();
		mId= intent.getIntExtra("id", 0);
		
		pb_image = (ProgressBar)findViewById(R.id.pb_image);
		// The progress bar stays visible until the icon is set or filling the views fails, so a
		// missing record leaves it spinning.
		pb_image.setVisibility(View.VISIBLE);
		tv_name = (TextView)findViewById(R.id.tv_name);
		icon = (ImageView)findViewById(R.id.icon);
		tv_facevalue = (TextView)findViewById(R.id.tv_facevalue);
		tv_points = (TextView)findViewById(R.id.tv_points);
		tv_info = (TextView)findViewById(R.id.tv_info);
		tv_convert_date = (TextView)findViewById(R.id.tv_convert_date);
		tv_process_date = (TextView)findViewById(R.id.tv_process_date);
		tv_xinghao = (TextView)findViewById(R.id.tv_xinghao);
		btn_status = (Button)findViewById(R.id.btn_status);
		
		// The views start empty; they stay empty when the request gives no record or no first
		// item.
		tv_name.setText("");
		tv_facevalue.setText("");
		tv_points.setText("");
		tv_info.setText("");
		tv_convert_date.setText("");
		tv_process_date.setText("");
		tv_xinghao.setText("");
		btn_status.setText("");
		
	
		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ExchangeRecordDetailActivity.this.finish();
			}
		});		
		
		RequestRecordDetailTask rdTask = new RequestRecordDetailTask();
		// The path is relative. For id 42 the task gets "client/goods/exchangedetail?id=42" and
		// prefixes the host itself in doInBackground.
		rdTask.execute("client/goods/exchangedetail?id=" + String.valueOf(mId));
	}
	class RequestRecordDetailTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			StringBuffer urlStr = new StringBuffer();
			urlStr.append(DuoCommond.getHost(ExchangeRecordDetailActivity.this));
			urlStr.append(params[0]);			
			// The response is not returned from here. The URL string goes to onPostExecute, which
			// runs on the UI thread and reads the parsed record back with it.
			BaseContent.getInstance(ExchangeRecordDetailActivity.this).requestLogin(null, urlStr.toString(), null);
			return urlStr.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			RSSExchangeRecord exchangeRecord = BaseContent.getInstance(ExchangeRecordDetailActivity.this).getJSONExchangeRecord(result);
			// A null record or a null first item skips every update, leaving the blank views from
			// onCreate.
			if (exchangeRecord != null) {
				RSSExchangeRecordItem item = exchangeRecord.getItem(0);
				if (item != null) {					
					try {
						tv_name.setText(item.getName());
						tv_facevalue.setText(String.valueOf(item.getFaceValue()));
						tv_points.setText(String.valueOf(item.getPoint()));
						tv_info.setText(item.getResultInfo());
						tv_convert_date.setText(item.getConvertDate());
						tv_process_date.setText(item.getProcessDate());
						tv_xinghao.setText(item.getXingHao());
						btn_status.setText(item.getResult());			
						// Only status 3 changes the button background; every other value keeps the
						// layout's background.
						if(item.getConvertStatus()==3){
							btn_status.setBackgroundResource(R.drawable.btn_8_background);
						}
						// A null bitmap means the icon is not cached for this URL yet, so the
						// download path runs.
						Bitmap bmp = BaseContent.getInstance(ExchangeRecordDetailActivity.this).getCacheBitmap(item.getIcon(), 0, 0);
						if (bmp == null) {
							pb_image.setVisibility(View.VISIBLE);
							icon.setImageResource(R.drawable.exchange_default);
							RequestImageTask dTask = new RequestImageTask();
							dTask.execute(new String[]{item.getIcon()});
						} else {
							icon.setImageBitmap(bmp);
							pb_image.setVisibility(View.GONE);
						}						
					} catch (Exception e) {
						// Views set before the exception keep their new text; the progress bar is
						// hidden so it does not spin forever.
						e.printStackTrace();
						pb_image.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	class RequestImageTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) {
			String url =  params[0];
			// The URL is returned unchanged so onPostExecute can look the downloaded bitmap up in
			// the cache by the same key.
			BaseContent.getInstance(ExchangeRecordDetailActivity.this).requestImage(ExchangeRecordDetailActivity.this,url);
			return url;
		}
		@Override
		protected void onPostExecute(String result) {
			// The progress bar is hidden whatever the cache lookup gives back, so a failed
			// download does not leave it showing.
			icon.setImageBitmap(BaseContent.getInstance(ExchangeRecordDetailActivity.this).getCacheBitmap(result, 0, 0));
			pb_image.setVisibility(View.GONE);
		}
	}
}
