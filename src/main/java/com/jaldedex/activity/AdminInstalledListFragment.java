/*
 * Shows an AdminInstalledAdapter list built with init(-1) and refreshes it on each resume. If
 * MarketCommond.mPkg names a package for which getInstalledVer returns -1, its appList entry is
 * dropped, but only when that entry's status is -1. Then initDBInstalledApp runs, and a message
 * with what set to 1 is posted to a handler that reloads the adapter.
 */
package com.jaldedex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.jaldedex.adapter.AdminInstalledAdapter;
import com.torvonix.app_game.service.AppInfo;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminInstalledListFragment extends ListFragment {
	AdminInstalledAdapter mAdapter;
	private Handler mHandler;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		setEmptyText(getActivity().getText(R.string.no_applications));
		getListView().setCacheColorHint(Color.TRANSPARENT);
		setListAdapter(null);
		mAdapter = new AdminInstalledAdapter(getActivity());
		mAdapter.init(-1);
		setListAdapter(mAdapter);
		// Created without a Looper, so it is bound to the thread running onActivityCreated, and
		// the reload runs on a later turn of that thread's queue after onResume returns.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					mAdapter.onReload();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		int pos = position - l.getHeaderViewsCount();
	}

	public void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(MarketCommond.mPkg)) {
			if (-1 == MarketCommond.getInstalledVer(getActivity(),
					MarketCommond.mPkg)) {
				// 删除
				AppInfo ai = MarketCommond.appList.get(MarketCommond.mPkg);
				if (ai != null && ai.status == -1) {
					MarketCommond.appList.remove(MarketCommond.mPkg);
				}
			}
		}
		MarketCommond.initDBInstalledApp(getActivity());
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
}
