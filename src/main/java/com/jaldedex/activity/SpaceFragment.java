/*
 * Shows the signed-in user's uid, score and nickname from BaseCommond's stored user info, sends
 * taps on its buttons and panels to other activities, and refreshes that info from the server each
 * time it resumes. onCreateView inflates mPageView, and onActivityCreated looks up views through
 * it and creates mHandler. onResume starts a background thread that fetches the user, writes the
 * fields into the stored info, saves them and sends message 1. mHandler then rewrites the views
 * from the stored info on the main thread.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSUser;

public class SpaceFragment extends Fragment implements View.OnClickListener {
	View mPageView;
	TextView tv_uid;
	TextView tv_score;
	TextView tv_nikename;
	Button btn_modify;
	Button btn_chongzhi;
	/**
	 * Created in onActivityCreated on the main thread, so its messages are handled there; the
	 * fetch thread started in onResume relies on it already being set, which the fragment
	 * lifecycle order gives.
	 */
	private Handler mHandler;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

	View panelExchangeHistory;
	View panelTask;
	View panelShare;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tv_uid = (TextView) mPageView.findViewById(R.id.tv_uid);
		tv_score = (TextView) mPageView.findViewById(R.id.tv_score);
		tv_nikename = (TextView) mPageView.findViewById(R.id.tv_nikename);

		// Fills the views from whatever user info is already stored, so the page shows values
		// before the fetch started in onResume completes.
		tv_uid.setText(BaseCommond.getUserInfo(getActivity()).getUid());
		tv_score.setText(String.valueOf(BaseCommond.getUserInfo(getActivity())
				.getScore()));
		tv_nikename.setText(BaseCommond.getUserInfo(getActivity())
				.getNikeName());

		btn_modify = (Button) mPageView.findViewById(R.id.btn_modify);
		btn_chongzhi = (Button) mPageView.findViewById(R.id.btn_chongzhi);
		btn_modify.setOnClickListener(this);
		btn_chongzhi.setOnClickListener(this);

		panelExchangeHistory = mPageView
				.findViewById(R.id.panel_exchange_history);
		panelTask = mPageView.findViewById(R.id.panel_task);
		panelShare = mPageView.findViewById(R.id.panel_share);

		// The task panel is made visible only here and in the handler, and only when the score
		// flag is exactly "1"; for any other value, including null, it keeps the visibility the
		// layout gives it.
		if ("1".equals(BaseCommond.getUserInfo(getActivity()).getScoreFlag())) {
			panelTask.setVisibility(View.VISIBLE);
		}

		panelExchangeHistory.setOnClickListener(this);
		panelTask.setOnClickListener(this);
		panelShare.setOnClickListener(this);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A failure while reading the stored info only prints a stack trace and leaves
					// the views as they were.
					try {
						tv_uid.setText(BaseCommond.getUserInfo(getActivity())
								.getUid());
						tv_score.setText(String
								.valueOf(BaseCommond.getUserInfo(getActivity())
										.getScore()));
						tv_nikename
								.setText(BaseCommond.getUserInfo(getActivity())
										.getNikeName());

						if ("1".equals(BaseCommond.getUserInfo(getActivity())
								.getScoreFlag())) {
							panelTask.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		UserLoginTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mPageView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.space,
				null, false);

		return mPageView;
	}

	@Override
	public void onClick(View v) {
		// Both panels that start SpaceActivityGroup differ only by the "space_item" extra, which
		// names the panel that was tapped.
		switch (v.getId()) {
		case R.id.panel_task: {
			Intent i = new Intent(getActivity(), SpaceActivityGroup.class);
			i.putExtra("space_item", "panel_task");
			startActivity(i);
			break;
		}
		case R.id.panel_share: {
			Intent i = new Intent(getActivity(), ShareActivity.class);
			startActivity(i);
			break;
		}
		case R.id.btn_modify: {
			Intent i = new Intent(getActivity(), UserInfoActivity.class);
			startActivity(i);
			break;
		}
		case R.id.btn_chongzhi: {
			Intent i = new Intent(getActivity(), ChongZhiActivity.class);
			startActivity(i);
			break;
		}

		case R.id.panel_exchange_history:
			Intent i = new Intent(getActivity(), SpaceActivityGroup.class);
			i.putExtra("space_item", "panel_exchange_history");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on a plain thread so the network calls stay off the main thread. It sends a login
	 * request to the host plus "client/user/getinfo", then asks getJSONUser for a user by that
	 * same URL string. When the result is null or has an empty uid, nothing is stored and no
	 * message is sent, so the views keep their current values.
	 */
	private void UserLoginTask() {
		new Thread() {
			public void run() {

				StringBuffer urlStr = new StringBuffer();
				urlStr.append(DuoCommond.getHost(getActivity()));
				urlStr.append("client/user/getinfo");
				BaseContent.getInstance(getActivity()).requestLogin(null,
						urlStr.toString(), null);

				RSSUser user = BaseContent.getInstance(getActivity())
						.getJSONUser(urlStr.toString());
				if (user != null && !TextUtils.isEmpty(user.getUid())) {
					BaseCommond.getUserInfo(getActivity())
							.setUid(user.getUid());
					BaseCommond.getUserInfo(getActivity()).setNikeName(
							user.getNikeName());
					BaseCommond.getUserInfo(getActivity()).setScore(
							user.getScore());
					BaseCommond.getUserInfo(getActivity()).setRegisterTime(
							user.getRegisterTime());
					BaseCommond.getUserInfo(getActivity()).setQQ(user.getQQ());
					BaseCommond.getUserInfo(getActivity()).setPhone(
							user.getPhone());
					BaseCommond.getUserInfo(getActivity()).setContactor(
							user.getContactor());
					BaseCommond.getUserInfo(getActivity()).setAddress(
							user.getAddress());
					BaseCommond.getUserInfo(getActivity()).setScoreFlag(
							user.getScoreFlag());
					// Fields are saved before the message is sent, so the handler reads the new
					// values back from the stored user info.
					BaseCommond.getUserInfo(getActivity()).saveData();
					mHandler.sendEmptyMessage(1);
				}

			}
		}.start();

	}

	/**
	 * Posts the body "nikename=" plus the nickname view's text to the host plus the path in
	 * params[0], and returns the response as a string.
	 */
	class UpdateUserInfoTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			StringBuffer urlStr = new StringBuffer();
			urlStr.append(DuoCommond.getHost(getActivity()));
			urlStr.append(params[0]);

			String data = "nikename=" + tv_nikename.getText().toString();

			String result = BaseContent.getInstance(getActivity())
					.urlToString(urlStr.toString(), data);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty response shows nothing; any other response appears as a toast, and
			// only the exact reply "ok" stores the nickname text and saves it.
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
						.show();
				if ("ok".equals(result)) {
					BaseCommond.getUserInfo(getActivity()).setNikeName(
							tv_nikename.getText().toString());
					BaseCommond.getUserInfo(getActivity()).saveData();
				}
			}
		}
	}

	/**
	 * Sends a login request to the host plus params[0] in the background and returns the URL it
	 * built; onPostExecute does nothing with it.
	 */
	class RequestUserInfoTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {

			StringBuffer urlStr = new StringBuffer();
			urlStr.append(DuoCommond.getHost(getActivity()));
			urlStr.append(params[0]);
			BaseContent.getInstance(getActivity()).requestLogin(null,
					urlStr.toString(), null);

			return urlStr.toString();
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
}
