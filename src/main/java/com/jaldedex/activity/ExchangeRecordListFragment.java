/*
 * Shows the user's exchange records in a paged list fed by an ExchangeRecordListLoader.
 * onActivityCreated installs the adapter with the host BaseFragmentActivity's handler, adds the
 * footer and starts the loader with the fragment arguments. onCreateLoader copies "url", "data"
 * and "refresh" from those arguments into the loader. onLoadFinished either shows the network
 * panel with a retry button or stores the record, rebuilds mIds and hands the data to the adapter.
 * A tapped row opens ExchangeRecordDetailActivity with that row's id.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jaldedex.adapter.ExchangeRecordListAdapter;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSExchangeRecord;
import org.telrivio.stealthp.rsslib.RSSExchangeRecordItem;

//措劵兑现
public class ExchangeRecordListFragment extends ExchangeRecordBaseListFragment implements
		LoaderManager.LoaderCallbacks<RSSExchangeRecord> {
	String mCurFilter;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	/**
	 * The same id is used by initLoader, restartLoader and getLoader, so all three address one
	 * loader.
	 */
	int loaderId = 132;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(null);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapter = new ExchangeRecordListAdapter(getActivity(), getListView(), ((BaseFragmentActivity)getActivity())
		    .handler);
		setListAdapter(mAdapter);
		// The list stays hidden behind the progress image until the first onLoadFinished.
		setListShown(false);
		loadListFooterView(getListView());
		// initLoader reuses a loader that already has this id, for example after a configuration
		// change. In that case onCreateLoader is not called and the arguments are ignored.
		getLoaderManager().initLoader(loaderId, getArguments(), this);
	}

	/**
	 * restartLoader drops the current loader and calls onCreateLoader again, so setParam rereads
	 * whatever the arguments bundle holds now.
	 */
	public void reLoader() {
		getLoaderManager().restartLoader(loaderId, getArguments(), this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Taps are ignored until a load has succeeded. The position indexes mExchange's items
		// directly.
		if (mExchange != null) {
			if (position >= 0) {
				int index = position;			
				Intent intent = new Intent(getActivity(), ExchangeRecordDetailActivity.class);
				intent.putExtra("id", mExchange.getItem(index).getId());
				getActivity().startActivity(intent);	
			}
		}
	}

	@Override
	public Loader<RSSExchangeRecord> onCreateLoader(int id, Bundle args) {
		ExchangeRecordListLoader loader = new ExchangeRecordListLoader(getActivity());
		setParam(loader, args);
		return loader;
	}

	private void setParam(ExchangeRecordListLoader loader, Bundle args) {
		// The arguments bundle is dereferenced without a check, so the fragment must be created
		// with arguments. A missing "refresh" counts as true.
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh", true);
		//在进行加载时隐藏网络状态栏
		getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSExchangeRecord> loader, RSSExchangeRecord datas) {		
		//数据加载完成后隐藏进度条并显示列表
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		setListShown(true);
		
		if (datas == null) {	// 数据加载失败		
			// 显示网络状态栏
			getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);
			View btn = getView().findViewById(R.id.btn_refresh);
			// setOnClickListener replaces any earlier listener, so repeated failures do not stack
			// handlers.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Writing into the shared arguments bundle means this and every later restart
					// request a refresh.
					getArguments().putBoolean("refresh", true);
					@SuppressWarnings("unchecked")
					Loader<RSSExchangeRecord> loader = getLoaderManager().getLoader(loaderId);
					if (loader != null) {
						setParam((ExchangeRecordListLoader) loader, getArguments());
					}					
					// The restart builds a fresh loader through onCreateLoader, which calls
					// setParam on the same arguments again.
					getLoaderManager().restartLoader(loaderId, getArguments(), ExchangeRecordListFragment.this);					
				}				
			});						
		} else {		// 数据加载成功
			//隐藏网络状态栏并显示数据
			getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);			
			mExchange = datas;
			// A first page, also one loaded again, starts the paging over: its ids are the ones
			// shown, and no next link has been asked for yet.
			mIds.clear();
			scrollUrls.clear();
			for (RSSExchangeRecordItem item : datas.getItems()) {
				mIds.add(Integer.valueOf(item.getId()));
			}
			// An empty first page keeps the adapter but shows the empty text instead of rows.
			if (mExchange.getItems().size() == 0) {
				setEmptyText(getActivity().getText(R.string.no_applications));
			}			
			mAdapter.setData(datas);			
			// The list appears with an animation only when the fragment is resumed; otherwise it
			// appears without one.
			if (isResumed())
				setListShown(true);
			else
				setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSExchangeRecord> loader) {
		// mExchange is left as it was, so a row tap after a reset still reads the last loaded
		// record.
		mIds.clear();
		mAdapter.setData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is null until onActivityCreated, so a resume before that is skipped.
		if (mAdapter != null)
			mAdapter.onReload();
	}
}
