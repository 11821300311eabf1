/*
 * Shows an AdminDownningAdapter list bound to this fragment's ListView, set up the same way as the
 * download-task tab. Each resume runs MarketCommond.initDBInstalledApp and then reloads the
 * adapter, which exists by then because onActivityCreated comes first.
 */
package com.jaldedex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.jaldedex.adapter.AdminDownningAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminTaskProgressListFragment extends ListFragment {
	AdminDownningAdapter mAdapter;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		setEmptyText(getActivity().getText(R.string.no_applications));
		getListView().setCacheColorHint(Color.TRANSPARENT);
		setListAdapter(null);
		mAdapter = new AdminDownningAdapter(getActivity(), getListView());
		mAdapter.init();
		setListAdapter(mAdapter);
	}

	public void onResume() {
		super.onResume();
		MarketCommond.initDBInstalledApp(getActivity());
		mAdapter.onReload();
	}
}
