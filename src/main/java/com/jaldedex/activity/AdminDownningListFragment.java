/*
 * Shows the list built by AdminDownningAdapter, which AdminActivity uses for its download-task
 * tab. The adapter is created in onActivityCreated, which precedes onResume. Each resume runs
 * MarketCommond.initDBInstalledApp first, so the reload sees that refreshed data.
 */
package com.jaldedex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.jaldedex.adapter.AdminDownningAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminDownningListFragment extends ListFragment {
	AdminDownningAdapter mAdapter;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		setEmptyText(getActivity().getText(R.string.no_applications));
		// A transparent cache color hint keeps the background showing through while scrolling.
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
