/*
 * Base list fragment that inflates a ListView with an empty-text view and an optional loading
 * footer, and loads further pages of video items as the user scrolls. The scroll callback checks
 * mVideo's next link, records it in scrollUrls, shows the footer and starts RequestNextTask. That
 * task's onPostExecute merges unseen items into both mVideo and mAdapter, moves the next link
 * forward and hides the footer. onCreateView must run before getListView or anything built on it.
 * loadListFooterView must be called before the footer can appear. Paging stays idle while mVideo
 * is null.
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

import com.jaldedex.adapter.VideoListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSVideo;
import org.telrivio.stealthp.rsslib.RSSVideoItem;

public class VideoBaseListFragment extends Fragment
{
	TextView mEmptyView;
	VideoListAdapter mAdapter;
	View mPageView;
	View mFooterView;
	RSSVideo mVideo;
	/**
	 * Ids of items already shown, used to drop items that a later page repeats.
	 */
	ArrayList<String> mIds = new ArrayList<String>();

	/**
	 * Next-page links already requested. Each link is fetched at most once for a first page loaded,
	 * even if it returned nothing.
	 */
	public ArrayList<String> scrollUrls = new ArrayList<String>();

	/**
	 * Fires a request only when there is a video list, its next link is non-empty, and that link
	 * has not been requested yet. Repeated scroll callbacks near the end therefore start only one
	 * request per link.
	 */
	OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack()
	{
		public void execute()
		{
			if ((VideoBaseListFragment.this.mVideo != null) && (!(TextUtils.isEmpty(VideoBaseListFragment.this.mVideo.getNextLink()))) && (!(VideoBaseListFragment.this.scrollUrls.contains(VideoBaseListFragment.this.mVideo.getNextLink()))))
			{
				// The link is recorded before the request starts, so a page that fails or comes
				// back empty is never asked for again.
				VideoBaseListFragment.this.scrollUrls.add(VideoBaseListFragment.this.mVideo.getNextLink());
				VideoBaseListFragment.this.showListFooterView(true);

				VideoBaseListFragment.RequestNextTask nextRequest = new VideoBaseListFragment.RequestNextTask();
				nextRequest.execute(new String[] { VideoBaseListFragment.this.mVideo.getNextLink() });
			}
		}
	};

	class RequestNextTask extends AsyncTask<String, Integer, String>
	{
		RequestNextTask()
		{
		}

		protected void onPostExecute(String result)
		{
			if (VideoBaseListFragment.this.mVideo != null)
			{
				RSSVideo channel = BaseContent.getInstance(VideoBaseListFragment.this.getActivity()).getJSONVideo(result);
				// On a missing or empty page the next link is left as it was, but it is already in
				// scrollUrls, so no more pages load.
				if ((channel == null) || (channel.getItems().size() == 0))
				{
					VideoBaseListFragment.this.showListFooterView(false);
					return;
				}

				for (RSSVideoItem item : channel.getItems())
				{
					// Example: if the list holds ids 1, 2, 3 and the page returns 3, 4, 5, only 4
					// and 5 are added to mVideo, the adapter and mIds.
					if (!(VideoBaseListFragment.this.mIds.contains(item.getId())))
					{
						VideoBaseListFragment.this.mVideo.addItem(item);
						VideoBaseListFragment.this.mAdapter.add(item);
						VideoBaseListFragment.this.mIds.add(item.getId());
					}
				}
				// Replaced even when every item was a duplicate. An empty or null link stops
				// further paging at the callback's check.
				VideoBaseListFragment.this.mVideo.setNextLink(channel.getNextLink());

				VideoBaseListFragment.this.mAdapter.notifyDataSetChanged();
			}

			VideoBaseListFragment.this.showListFooterView(false);
		}

		protected String doInBackground(String[] params)
		{
			String url = params[0];
			// Returns the URL rather than a response body; onPostExecute passes that string to
			// getJSONVideo.
			BaseContent.getInstance(VideoBaseListFragment.this.getActivity()).requestChannel(url, false, null, null);
			return url;
		}
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getListView().setCacheColorHint(Color.TRANSPARENT);

		OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(this.callBack);
		getListView().setOnScrollListener(autoLoadListener);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Forwards clicks to onListItemClick, which is empty here, so clicks do nothing
				// unless a subclass overrides it.
				VideoBaseListFragment.this.onListItemClick(VideoBaseListFragment.this.getListView(), arg1, arg2, arg3);
			}
		});
	}

	public void onListItemClick(ListView l, View v, int position, long id)
	{
	}

	public void setEmptyText(CharSequence text)
	{
		if (TextUtils.isEmpty(text))
			mEmptyView.setVisibility(View.GONE);
		else
			mEmptyView.setVisibility(View.VISIBLE);

		mEmptyView.setText(text);
	}

	public void setListShownNoAnimation(boolean shown)
	{
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mPageView = li.inflate(R.layout.list, null, false);
		mEmptyView = (TextView)mPageView.findViewById(R.id.tv_empty);

		return mPageView;
	}

	public ListView getListView()
	{
		// Looked up from mPageView on each call, so this throws a NullPointerException if
		// onCreateView has not run yet.
		return ((ListView)mPageView.findViewById(R.id.listview));
	}

	public void setListAdapter(VideoListAdapter adapter)
	{
		getListView().setAdapter(adapter);
	}

	public void setListShown(boolean isshow)
	{
		getListView().setVisibility(isshow ? View.VISIBLE : View.GONE);
	}

	public void loadListFooterView(ListView listView)
	{
		LayoutInflater inflater = (LayoutInflater)listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mFooterView = inflater.inflate(R.layout.loading_foot, null);
		this.mFooterView.setVisibility(View.GONE);
		// Added hidden and not selectable; showListFooterView toggles its visibility later.
		listView.addFooterView(this.mFooterView, null, false);
	}

	public void showListFooterView(boolean isShow)
	{
		if (this.mFooterView != null)
		{
			if (isShow)
				this.mFooterView.setVisibility(View.VISIBLE);
			else
				this.mFooterView.setVisibility(View.GONE);
		}
	}
}
