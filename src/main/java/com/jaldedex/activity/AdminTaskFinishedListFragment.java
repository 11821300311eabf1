/*
 * Shows an AdminInstalledAdapter list built with init(-1), set up like the installed tab but
 * without its package pruning. Each resume runs MarketCommond.initDBInstalledApp and then reloads
 * the adapter directly instead of through a handler.
 */
package com.jaldedex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.jaldedex.adapter.AdminInstalledAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminTaskFinishedListFragment extends ListFragment {
	AdminInstalledAdapter mAdapter;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		setEmptyText(getActivity().getText(R.string.no_applications));
		getListView().setCacheColorHint(Color.TRANSPARENT);
		setListAdapter(null);
		mAdapter = new AdminInstalledAdapter(getActivity());
		mAdapter.init(-1);
		setListAdapter(mAdapter);
	}

	public void onResume() {
		super.onResume();
		MarketCommond.initDBInstalledApp(getActivity());
		mAdapter.onReload();
	}
}
