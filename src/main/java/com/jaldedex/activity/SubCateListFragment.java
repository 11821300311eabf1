/*
 * Lists a category's items loaded by an AppListLoader, with the first items in a grid header and
 * the rest in the list below it. onActivityCreated builds the header, the grid and list adapters,
 * then starts loader loaderId with the fragment's arguments, whose url, data and refresh values
 * setParam passes on. onLoadFinished either shows a network panel whose refresh button restarts
 * the same loader with refresh set, or hands the channel to both adapters. Taps in the grid and
 * the list both open DetailActivity with the item id.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.jaldedex.adapter.AppListAdapter;
import com.jaldedex.adapter.CateRecommendAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class SubCateListFragment extends BaseListFragment
		implements LoaderManager.LoaderCallbacks<RSSChannel> {
	String mCurFilter;
	CateRecommendAdapter mGridAdapter;
	int startIndex = 4;
	int loaderId = 104;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(null);
		getListView().setHeaderDividersEnabled(false);
		View view;
		view = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.cate_recommend_gridview, null, false);
		// The header is added before setListAdapter, since older ListView versions reject
		// addHeaderView once an adapter is set.
		this.getListView().addHeaderView(view);

		mAdapter = new AppListAdapter(getActivity(), getListView(),
				((BaseFragmentActivity) getActivity()).handler);

		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				// Grid positions are used directly as channel indexes, so grid position 0 opens
				// item 0.
				intent.putExtra("id", mChannel.getItem(arg2).getId());
				getActivity().startActivity(intent);
			}
		});
		mGridAdapter = new CateRecommendAdapter(getActivity(), gridview);
		gridview.setAdapter(mGridAdapter);

		setListAdapter(mAdapter);
		loadListFooterView(this.getListView());
		setListShown(false);

		getLoaderManager().initLoader(loaderId, getArguments(), this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mChannel != null) {
			// List rows are offset past the header rows and the first startIndex items: with one
			// header, position 1 gives 1 - 1 + 4 = 4. The size check skips rows past the last
			// item, such as the footer.
			int index = position - l.getHeaderViewsCount() + startIndex;
			if (index < mChannel.getItems().size()) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("id", mChannel.getItem(index).getId());
				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public Loader<RSSChannel> onCreateLoader(int id, Bundle args) {		
		AppListLoader loader = new AppListLoader(getActivity());
		setParam(loader, args);
		return loader;
	}
	private void setParam(AppListLoader loader,Bundle args ){
		// args must be non-null, and refresh defaults to false when absent. The progress image
		// shown here is hidden again in onLoadFinished.
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh",false);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSChannel> loader, RSSChannel channel) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		setListShown(true);
		if (channel == null) {
			setEmptyText("");
			getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
					// The flag is written into the fragment's own arguments, so it stays true for
					// later loader creations too; an existing loader gets the values through
					// setParam before restartLoader.
					getArguments().putBoolean("refresh",true);
					Loader<RSSChannel> loader = getLoaderManager().getLoader(loaderId);
					if(loader!=null){
						setParam((AppListLoader)loader,getArguments());
					}
					getLoaderManager().restartLoader(loaderId, getArguments(), SubCateListFragment.this);
				}
			});			
		} else {
			if (channel.getItems().size() == 0) {
				setEmptyText(getActivity().getString(R.string.no_applications));
			}
			getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
			mChannel = channel;
			firstPageLoaded(channel, mIds, scrollUrls);
			
			// A non-empty title is passed to the host activity, which must then be a
			// GoodsSubCateActivity or the cast throws.
			if (!TextUtils.isEmpty(mChannel.getTitle())) {
				((GoodsSubCateActivity) getActivity()).setTitleText(mChannel.getTitle());
			}
			// The grid gets startIndex - 1 and the list startIndex; list clicks map rows back to
			// channel indexes starting at startIndex.
			mGridAdapter.setData(mChannel, startIndex - 1);
			mAdapter.setData(mChannel, startIndex);
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSChannel> loader) {
		// Drops the recorded ids together with the list adapter's data.
		mIds.clear();
		mAdapter.setData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// MarketCommond's installed-app data is rebuilt before the adapter reloads.
			MarketCommond.initDBInstalledApp(getActivity());
			mAdapter.onReload();
		}
	}
}
