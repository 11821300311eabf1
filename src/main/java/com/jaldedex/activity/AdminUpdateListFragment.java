/*
 * Fetches an RSSChannel through an AppListLoader aimed at the host's catelist.jsp page and shows
 * its items with an AppListAdapter. While loading, a progress image replaces the network status
 * panel. A null result shows that panel with a refresh button that restarts the loader with
 * refresh set. A channel result is stored, passed to firstPageLoaded and given to the adapter.
 * Clicking an item opens DetailActivity with that item's id.
 */
package com.jaldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.jaldedex.adapter.AppListAdapter;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class AdminUpdateListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<RSSChannel> {
	/**
	 * The same id ties initLoader, getLoader and restartLoader to one loader, so all three uses
	 * must match.
	 */
	int loaderId = 108;

	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		loadListFooterView(getListView());
		mAdapter = new AppListAdapter(getActivity(), getListView(),
				((BaseFragmentActivity) getActivity()).handler);
		setListAdapter(mAdapter);
		setListShown(false);
		Bundle datas = new Bundle();
		datas.putString("url", DuoCommond.getHost(getActivity())
				+ "catelist.jsp");
		// initLoader reuses a loader already registered under this id and calls onCreateLoader
		// only when none exists.
		getLoaderManager().initLoader(loaderId, datas, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mChannel != null) {
			// Header rows are subtracted so that the position indexes into the channel's items.
			int pos = position - l.getHeaderViewsCount();
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			intent.putExtra("id", mChannel.getItem(pos).getId());
			getActivity().startActivity(intent);
		}
	}

	@Override
	public Loader<RSSChannel> onCreateLoader(int arg0, Bundle arg1) {
		AppListLoader loader = new AppListLoader(getActivity());
		setParam(loader, arg1);
		return loader;
	}

	/**
	 * Shared by onCreateLoader and the refresh button: a missing data key gives null, a missing
	 * refresh key gives false, and the screen is put back into its loading state.
	 */
	private void setParam(AppListLoader loader, Bundle args) {
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh", false);
		setEmptyText(null);
		getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage)
				.setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSChannel> loader, RSSChannel rssData) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		setListShown(true);
		
		if (rssData == null) {
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.btn_refresh).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							getArguments().putBoolean("refresh", true);
							Loader<RSSChannel> loader = getLoaderManager()
									.getLoader(loaderId);
							if (loader != null) {
								setParam((AppListLoader) loader, getArguments());
							}
							// restartLoader builds a fresh loader through onCreateLoader, which
							// applies these arguments again.
							getLoaderManager().restartLoader(loaderId,
									getArguments(), AdminUpdateListFragment.this);
						}
					});
		} else {
			// An empty channel restores the empty text that setParam cleared.
			if (rssData.getItems().size() == 0) {
				setEmptyText(getActivity().getText(R.string.no_applications));
			}
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.GONE);
			mChannel = rssData;
			firstPageLoaded(rssData, mIds, scrollUrls);

			mAdapter.setData(rssData);

			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

		}

	}

	@Override
	public void onLoaderReset(Loader<RSSChannel> loader) {
		mIds.clear();
		mAdapter.setData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			MarketCommond.initDBInstalledApp(getActivity());
			mAdapter.onReload();
		}
	}
}
