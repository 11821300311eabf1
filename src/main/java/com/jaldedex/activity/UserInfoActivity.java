/*
 * Fills five editable fields (nickname, contact person, phone, QQ, address) from the stored user
 * info. On submit, it sends them as a URL-encoded form body to the host's client/user/updateinfo
 * path on a background RequestTask. Submit goes ahead only when every field has text; otherwise a
 * tip toast appears. While the task runs, the progress image is shown and submit is disabled.
 * onPostExecute restores both and toasts success or failure from what getJSONChannel returns.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.net.URLEncoder;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class UserInfoActivity extends Activity
{
	EditText et_nikeName;
	EditText et_contactor;
	EditText et_phone;
	EditText et_QQ;
	EditText et_address;
	/**
	 * Both hold this activity and are set in onCreate: mContext goes where a Context is wanted
	 * (toasts, host lookup, BaseContent), and mActivity goes to getUserInfo.
	 */
	Context mContext;
	Activity mActivity;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;

		setContentView(R.layout.user_info);

		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				UserInfoActivity.this.finish();
			}
		});

		et_nikeName = (EditText)findViewById(R.id.et_nikeName);
		et_contactor = (EditText)findViewById(R.id.et_contactor);
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_QQ = (EditText)findViewById(R.id.et_QQ);
		et_address = (EditText)findViewById(R.id.et_address);

		// Each field is filled from its own getUserInfo call rather than from one shared result.
		et_nikeName.setText(BaseCommond.getUserInfo(mActivity).getNikeName());
		et_contactor.setText(BaseCommond.getUserInfo(mActivity).getContactor());
		et_phone.setText(BaseCommond.getUserInfo(mActivity).getPhone());
		et_QQ.setText(BaseCommond.getUserInfo(mActivity).getQQ());
		et_address.setText(BaseCommond.getUserInfo(mActivity).getAddress());

		View btnSubmit = findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// TextUtils.isEmpty only tests for null or zero length, so a field holding just
				// spaces passes. Any one empty field leads to the tip toast, and no request is
				// made.
				if ((!(TextUtils.isEmpty(UserInfoActivity.this.et_nikeName.getText().toString()))) && (!(TextUtils.isEmpty(UserInfoActivity.this.et_contactor.getText().toString()))) && (!(TextUtils.isEmpty(UserInfoActivity.this.et_phone.getText().toString()))) && (!(TextUtils.isEmpty(UserInfoActivity.this.et_QQ.getText().toString()))) && (!(TextUtils.isEmpty(UserInfoActivity.this.et_address.getText().toString()))))
				{
					// Showing the spinner and disabling submit stops a second
					// request until onPostExecute undoes both.
					UserInfoActivity.this.findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
					UserInfoActivity.this.findViewById(R.id.btn_submit).setEnabled(false);

					UserInfoActivity.RequestTask dTask = new UserInfoActivity.RequestTask();
					String urlStr = DuoCommond.getHost(UserInfoActivity.this.mContext) + "client/user/updateinfo";
					dTask.execute(new String[] { urlStr });
				}
				else
				{
					Toast.makeText(UserInfoActivity.this.mContext, R.string.user_info_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Takes the request URL as its single parameter. As an inner class, it reads the current field
	 * text from the activity when it runs.
	 */
	class RequestTask extends AsyncTask<String, Integer, String> {
		RequestTask() {
		}

		/**
		 * Runs on the UI thread. The button and spinner are restored whatever the
		 * outcome. A null parsed channel is reported as failure.
		 */
		protected void onPostExecute(String result) {
			UserInfoActivity.this.findViewById(R.id.btn_submit).setEnabled(true);
			UserInfoActivity.this.findViewById(R.id.progressImage).setVisibility(View.GONE);

			RSSChannel channel = BaseContent.getInstance(UserInfoActivity.this.mContext).getJSONChannel(result);
			if (channel == null)
				Toast.makeText(UserInfoActivity.this.mContext, R.string.user_info_failed_tip, Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(UserInfoActivity.this.mContext, R.string.user_info_success_tip, Toast.LENGTH_SHORT).show();
		}

		protected String doInBackground(String[] params) {
			String url = params[0];

			StringBuffer data = new StringBuffer();
			// Values go through URLEncoder so separators inside them survive: a nickname of a&b=c
			// goes out as a%26b%3Dc and cannot be read as extra fields.
			data.append("nikename=").append(URLEncoder.encode(UserInfoActivity.this.et_nikeName.getText().toString()));
			data.append("&contactor=").append(URLEncoder.encode(UserInfoActivity.this.et_contactor.getText().toString()));
			data.append("&phone=").append(URLEncoder.encode(UserInfoActivity.this.et_phone.getText().toString()));
			data.append("&qq=").append(URLEncoder.encode(UserInfoActivity.this.et_QQ.getText().toString()));
			data.append("&address=").append(URLEncoder.encode(UserInfoActivity.this.et_address.getText().toString()));

			// The value requestChannel returns is not kept. The task returns the URL, and
			// onPostExecute hands that string to getJSONChannel.
			BaseContent.getInstance(UserInfoActivity.this.mContext).requestChannel(url, null, null, data.toString(), true, null);
			return url;
		}
	}
}
