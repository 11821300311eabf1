/*
 * Shows a list that pages in more items as it scrolls, using its own layout with an empty-text
 * view and a loading footer. A scroll listener calls callBack, which requests the channel's next
 * link through RequestNextTask. That task appends items whose ids are not yet in mIds to mChannel
 * and mAdapter, stores the new next link and hides the footer. mChannel, mAdapter and mIds must be
 * set before scrolling can load anything.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jaldedex.adapter.TaskListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class TaskBaseListFragment extends Fragment {
	RSSChannel mChannel;
	TextView mEmptyView;
	TaskListAdapter mAdapter;
	View mPageView;
	ArrayList<String> mIds = new ArrayList<String>();
	View mFooterView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so mPageView is set when getListView looks up the list.
		super.onActivityCreated(savedInstanceState);
		// A transparent cache color hint stops the list drawing a solid background while it scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
		getListView().setOnScrollListener(autoLoadListener);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Item clicks are forwarded to onListItemClick, which does nothing here.
				onListItemClick(getListView(), arg1, arg2, arg3);
			}
		});
	}

	public void onListItemClick(ListView l, View v, int position, long id) {

	}

	public void setEmptyText(CharSequence text) {
		// Null or empty text hides the empty view; any other text shows it.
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
		mPageView = ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list, null,
				false);
		mEmptyView = (TextView) mPageView.findViewById(R.id.tv_empty);
		return mPageView;
	}

	public ListView getListView() {
		// The list is looked up in mPageView on every call, so it is usable only after
		// onCreateView.
		return (ListView) mPageView.findViewById(R.id.listview);
	}

	public void setListAdapter(TaskListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	public void setListShown(boolean isshow) {
		getListView().setVisibility(isshow ? View.VISIBLE : View.GONE);
	}

	public void loadListFooterView(ListView listView) {
		mFooterView = ((LayoutInflater) listView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.loading_foot, null);
		mFooterView.setVisibility(View.GONE);
		// The footer is added as non-selectable and stays hidden until a next-page request starts.
		listView.addFooterView(mFooterView, null, false);
	}

	public void showListFooterView(boolean isShow) {
		if (mFooterView != null) {
			if (isShow) {
				mFooterView.setVisibility(View.VISIBLE);
			} else {
				mFooterView.setVisibility(View.GONE);
			}
		}
	}

	public ArrayList<String> scrollUrls = new ArrayList<String>();// 已请求过的下一页链接
	OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack() {
		@Override
		public void execute() {
			// Each next link is requested at most once for a first page loaded. It is recorded
			// before the request, so repeated scroll callbacks cannot start duplicates.
			if (mChannel != null && !TextUtils.isEmpty(mChannel.getNextLink())
					&& !scrollUrls.contains(mChannel.getNextLink())) {
				scrollUrls.add(mChannel.getNextLink());
				showListFooterView(true);
				RequestNextTask nextRequest = new RequestNextTask();
				nextRequest.execute(mChannel.getNextLink());
			}
		}

	};

	class RequestNextTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The URL is passed through to onPostExecute, which looks up the channel by that same
			// URL on the main thread.
			String url = params[0];
			BaseContent.getInstance(getActivity()).requestChannel(url, false,
					null, null);
			return url;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mChannel != null) {
				RSSChannel channel = BaseContent.getInstance(getActivity())
						.getJSONChannel(result);
				// A null or empty page leaves mChannel's next link unchanged, but that link is
				// already in scrollUrls, so no further page is requested.
				if (channel != null && channel.getItems().size() != 0) {
					for (RSSItem item : channel.getItems()) {
						// Items whose id is already in mIds are skipped, so a page that overlaps
						// the previous one adds no duplicate rows.
						if (!mIds.contains(item.getId())) {
							mChannel.addItem(item);
							mAdapter.add(item);
							mIds.add(item.getId());
						}
					}
					mChannel.setNextLink(channel.getNextLink());
					mAdapter.notifyDataSetChanged();
				} else {
					showListFooterView(false);
				}
			}
			// The footer is hidden after every result, including when mChannel is null.
			showListFooterView(false);
		}
	}
}
