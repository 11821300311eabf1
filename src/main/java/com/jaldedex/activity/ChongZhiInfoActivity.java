/*
 * A card top-up form: it shows the title passed in, takes a card number and password, lets the
 * user pick an amount, and posts them. Submit runs RequestTask, which builds a form body with the
 * user's id and nickname and sends it through BaseContent. onPostExecute then reads the parsed
 * reply for that url and reports success or failure. The progress image and the disabled submit
 * button cover the time between the two.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class ChongZhiInfoActivity extends Activity {

	Context mContext;
	Activity mActivity;
	private EditText et_cardNO;
	private EditText et_cardPassword;
	private Spinner sp_cardMoney;
	private String cardType = "0";
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		setContentView(R.layout.chongzhi_info);

		tv_title = (TextView) findViewById(R.id.tv_title);
		// The title extra must be present. It goes through URL decoding, so a plus sign in it
		// shows as a space, while plain text is unchanged.
		tv_title.setText(URLDecoder.decode(getIntent()
				.getStringExtra("title")));
		// Replaces the field's default with the extra, which ChongZhiActivity sets to "0", "1" or
		// "2".
		cardType = getIntent().getStringExtra("cardType");

		View btnView = findViewById(R.id.btn_back);
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_cardNO = (EditText) findViewById(R.id.et_cardNO);
		et_cardPassword = (EditText) findViewById(R.id.et_cardPassword);

		// Both fields get a number-only keyboard.
		et_cardNO.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		et_cardPassword.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

		sp_cardMoney = (Spinner) findViewById(R.id.sp_cardMoney);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(mActivity, R.array.cardMoney,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(

		android.R.layout.simple_spinner_dropdown_item);

		sp_cardMoney.setAdapter(adapter);
		// Preselects the third entry of R.array.cardMoney, so that array needs at least three
		// items.
		sp_cardMoney.setSelection(2, true);
		sp_cardMoney.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		View btnSubmit = findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty; otherwise only a toast is shown and nothing is
				// sent.
				if (!TextUtils.isEmpty(et_cardNO.getText().toString())
						&& !TextUtils.isEmpty(et_cardPassword.getText()
								.toString())) {
					findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
					// Disabled so a second tap can't start another request; onPostExecute enables
					// it again.
					findViewById(R.id.btn_submit).setEnabled(false);
					RequestTask dTask = new RequestTask();
					String urlStr = DuoCommond
							.getHost(mContext) + "client/chongzhi/submit";
					dTask.execute(new String[] { urlStr });
				} else {
					 Toast.makeText(mContext, R.string.user_info_tip, Toast.LENGTH_SHORT).show(); 
				}
			}
		});
	}

	class RequestTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// Builds a body such as userID=...&nikeName=...&cardType=1&cardMoney=<selected
			// text>&cardNO=...&cardPassword=.... The user's id, nickname and the typed fields are
			// URL encoded; cardType and the amount are appended as they are.
			StringBuffer data = new StringBuffer();
			data.append("userID=");
			data.append(URLEncoder.encode(BaseCommond
					.getUserInfo(mActivity).getUid()));
			data.append("&nikeName=");
			data.append(URLEncoder.encode(BaseCommond
					.getUserInfo(mActivity).getNikeName()));
			data.append("&cardType=");
			data.append(cardType);
			data.append("&cardMoney=");
			data.append(sp_cardMoney.getSelectedItem().toString());
			data.append("&cardNO=");
			data.append(URLEncoder.encode(et_cardNO.getText()
					.toString()));
			data.append("&cardPassword=");
			data.append(URLEncoder.encode(et_cardPassword.getText()
					.toString()));
			// The reply is not returned here; onPostExecute fetches the parsed channel by url.
			BaseContent.getInstance(mContext).requestChannel(url,
					null, null, data.toString(), true, null);
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			// The form is made usable again before the reply is checked, whatever the reply is.
			findViewById(R.id.btn_submit).setEnabled(true);
			findViewById(R.id.progressImage).setVisibility(View.GONE);
			RSSChannel channel = BaseContent.getInstance(mContext)
					.getJSONChannel(result);
			// A null channel counts as failure; any non-null channel counts as success.
			if (channel == null ) {
				 Toast.makeText(mContext, R.string.user_info_failed_tip, Toast.LENGTH_SHORT).show(); 
			} else {
				// Clears the card fields and puts focus back on the number, ready for the next
				// card; the amount keeps its selection.
				et_cardNO.setText(null);
				et_cardPassword.setText(null);
				et_cardNO.requestFocus();
				 Toast.makeText(mContext, R.string.user_info_success_tip, Toast.LENGTH_SHORT).show(); 
			}
		}
	}
}
