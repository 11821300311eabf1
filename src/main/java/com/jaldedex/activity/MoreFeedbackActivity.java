/*
 * Lets the user send written feedback and an optional contact entry, then reports by toast whether
 * the server accepted it. The submit click checks the content, shows the progress image, disables
 * submit and starts a RequestTask with the host's feedback URL. The task builds a URL-encoded form
 * body in the background and passes it with the URL to BaseContent.requestChannel. It then returns
 * the URL itself, so that onPostExecute can ask BaseContent for the parsed channel under that URL.
 * That step also restores the controls and clears both fields on success.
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
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.net.URLEncoder;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class MoreFeedbackActivity extends Activity {

	EditText etContent;
	EditText etEmail;
	
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.more_feedback);
		
		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etContent = (EditText)findViewById(R.id.et_content);
		etEmail = (EditText)findViewById(R.id.et_email);
		
		View btnSubmit = findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Blank content shows a tip and sends nothing, so no task runs and the controls
				// stay as they are.
				if (TextUtils.isEmpty(etContent.getText().toString())) {
					Toast.makeText(v.getContext(), R.string.feedback_input_tip, Toast.LENGTH_SHORT).show();
				} else {
					// Submit stays disabled until onPostExecute re-enables it, so repeated taps
					// cannot start a second request while one is running.
					MoreFeedbackActivity.this.findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
					MoreFeedbackActivity.this.findViewById(R.id.btn_submit).setEnabled(false);
					RequestTask dTask = new RequestTask();
					String urlStr = DuoCommond.getHost(mContext)+"client/more/feedback";
					dTask.execute(urlStr);
				}
			}
		});
	}
	
	class RequestTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			
			String url = params[0];
			StringBuffer data = new StringBuffer();
			data.append("content=");
			// URLEncoder also escapes '&' and '=', so text typed by the user cannot split or add
			// form fields.
			data.append(URLEncoder.encode(etContent.getText().toString()));
			
			// The contact field is sent as "lx" only when it is filled in; content "hi" with no
			// contact gives the body "content=hi".
			if (!TextUtils.isEmpty(etEmail.getText().toString())) {
				data.append("&lx=");
				data.append(URLEncoder.encode(etEmail.getText().toString()));
			}
			
			BaseContent contentCache = BaseContent.getInstance(mContext);
			contentCache.requestChannel(url, null, null, data.toString(), true, null);
			// The URL is returned, not a response body, and onPostExecute uses it as the key for
			// getJSONChannel.
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			MoreFeedbackActivity.this.findViewById(R.id.btn_submit).setEnabled(true);
			MoreFeedbackActivity.this.findViewById(R.id.progressImage).setVisibility(View.GONE);
			
			BaseContent contentCache = BaseContent.getInstance(mContext);
			RSSChannel channel = contentCache.getJSONChannel(result);
			// A null channel counts as failure, and the typed text is kept so the user can retry.
			if (channel==null) {
				Toast.makeText(mContext, R.string.feedback_failed_tip, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.feedback_success_tip, Toast.LENGTH_SHORT).show();
				etContent.setText(null);
				etEmail.setText(null);
			}
		}
		
	}
}
