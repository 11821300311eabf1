/*
 * Base fragment for a goods grid with automatic paging. onCreateView inflates a layout holding a
 * grid, a list and an empty-text view. onActivityCreated forwards grid taps to the overridable
 * onListItemClick and installs a scroll listener. When scrolling stops, the callback requests
 * mExchange's next-page link once per URL and shows the footer. RequestNextTask then merges new
 * items, by id, into mExchange and mAdapter. Subclasses are expected to set mExchange and
 * mAdapter.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldedex.adapter.ExchangeRecordListAdapter;
import com.jaldedex.adapter.GoodsGridAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItem;

public class BaseGridFragment extends Fragment {
	RSSGoods mExchange;
	GoodsGridAdapter mAdapter;
	/**
	 * Ids of items already merged, so that items repeated across pages are added only once.
	 */
	ArrayList<String> mIds = new ArrayList<String>();
	TextView mEmptyView;
	View mPageView;
	/**
	 * Next-page URLs already requested, so repeated scroll stops do not fetch the same page twice.
	 */
	public ArrayList<String> scrollUrls = new ArrayList<String>();
	View mFooterView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getGridView().setCacheColorHint(Color.TRANSPARENT);
		OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
		getGridView().setOnScrollListener(autoLoadListener);
		getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				onListItemClick(getGridView(), arg1, arg2, arg3);
			}
		});
	}

	/**
	 * Empty hook for subclasses. The position is the raw grid position.
	 */
	public void onListItemClick(GridView l, View v, int position, long id) {

	}

	/**
	 * Null or empty text hides the empty view; any other text shows it.
	 */
	public void setEmptyText(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.setText(text);
	}

	public void setListShownNoAnimation(boolean shown) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPageView = layoutInflater.inflate(R.layout.grid, null, false);
		mEmptyView = (TextView) mPageView.findViewById(R.id.tv_empty);
		return mPageView;
	}

	/**
	 * Looks the view up on every call, so it needs onCreateView to have set mPageView.
	 */
	public GridView getGridView() {
		return ((GridView) mPageView.findViewById(R.id.gridview));
	}

	public void setGridAdapter(GoodsGridAdapter adapter) {
		getGridView().setAdapter(adapter);
	}

	public ListView getListView() {
		return ((ListView) mPageView.findViewById(R.id.listview));
	}

	public void setListAdapter(ExchangeRecordListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	/**
	 * Toggles only the grid; the list view's visibility is untouched.
	 */
	public void setListShown(boolean isshow) {
		getGridView().setVisibility(isshow ? View.VISIBLE : View.GONE);
	}

	public void loadListFooterView(ListView listView) {
		LayoutInflater layoutInflater = (LayoutInflater) listView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer starts hidden and is added as not selectable. showListFooterView later
		// toggles it.
		mFooterView = layoutInflater.inflate(R.layout.loading_foot, null);
		mFooterView.setVisibility(View.GONE);
		listView.addFooterView(mFooterView, null, false);
	}

	public void showListFooterView(boolean isShow) {
		// mFooterView stays null until loadListFooterView runs, and in that case this call does
		// nothing.
		if (mFooterView != null) {
			if (isShow) {
				mFooterView.setVisibility(View.VISIBLE);
			} else {
				mFooterView.setVisibility(View.GONE);
			}
		}
	}

	/***
	 * callback on Scroll Stop
	 ***/
	OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack() {
		@Override
		public void execute() {
			// A load starts only when there is data, a non-empty next link, and that link has not
			// been requested before.
			if (mExchange != null
					&& !TextUtils.isEmpty(mExchange.getNextLink())
					&& !scrollUrls.contains(mExchange.getNextLink())) {
				// The URL is recorded before the request runs, so a page that fails is not
				// requested again on later scroll stops.
				scrollUrls.add(mExchange.getNextLink());
				showListFooterView(true);
				RequestNextTask nextRequest = new RequestNextTask();
				nextRequest.execute(mExchange.getNextLink());
			}
		}
	};

	class RequestNextTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			if (mExchange != null) {
				RSSGoods channel = BaseContent.getInstance(getActivity())
						.getJSONExchange(result);
				// A null or empty page hides the footer and leaves the next link as it was.
				// Because that link is already in scrollUrls, paging stops there.
				if (channel == null || channel.getItems().size() == 0) {
					showListFooterView(false);
					return;
				}
				for (RSSGoodsItem item : channel.getItems()) {
					if (!mIds.contains(item.getId())) {
						mExchange.addItem(item);
						mAdapter.add(item);
						mIds.add(item.getId());
					}
				}
				// Advancing to the new page's next link drives the next scroll load, and an empty
				// link ends paging.
				mExchange.setNextLink(channel.getNextLink());
				mAdapter.notifyDataSetChanged();
			}
			showListFooterView(false);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			// The request fills BaseContent's cache. onPostExecute then reads the parsed page back
			// by the same URL on the main thread.
			BaseContent.getInstance(getActivity()).requestChannel(url, false,
					null, null);
			return url;
		}
	}
}
