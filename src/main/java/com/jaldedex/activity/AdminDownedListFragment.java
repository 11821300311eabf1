/*
 * Shows the list built by AdminDownedAdapter, which AdminActivity uses for its downloaded tab. The
 * adapter is created in onActivityCreated, which precedes onResume. On every resume
 * MarketCommond.initDBInstalledApp runs before the adapter reloads.
 */
package com.jaldedex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.jaldedex.adapter.AdminDownedAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

public class AdminDownedListFragment extends ListFragment {
	AdminDownedAdapter mAdapter;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		setEmptyText(getActivity().getText(R.string.no_applications));
		// A transparent cache color hint keeps the background showing through while scrolling.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		setListAdapter(null);
		mAdapter = new AdminDownedAdapter(getActivity(), getListView());
		mAdapter.init();
		setListAdapter(mAdapter);
	}

	public void onResume() {
		super.onResume();
		MarketCommond.initDBInstalledApp(getActivity());
		mAdapter.onReload();
	}
}
