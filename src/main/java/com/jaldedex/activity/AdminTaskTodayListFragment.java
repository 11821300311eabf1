/*
 * Shows an AdminDownningAdapter list tied to this fragment's ListView, built exactly like the
 * download-task tab. Every resume calls MarketCommond.initDBInstalledApp before reloading the
 * adapter, which was created earlier in onActivityCreated.
 */
package com.jaldedex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.jaldedex.adapter.AdminDownningAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminTaskTodayListFragment extends ListFragment {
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
