/*
 * Base fragment for a paged channel list: it inflates a page holding a ListView and an empty-text
 * label, and appends further pages when the scroll listener asks for them. onCreateView builds the
 * page and onActivityCreated wires scrolling and taps. A subclass must set mAdapter and mEnjory
 * and call loadListFooterView. After that, each callBack.execute may start a RequestNextTask that
 * fetches mEnjory's next link and merges the new items. mIds and scrollUrls are shared by the
 * callback and the task, and they keep items and link requests from repeating.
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

import com.jaldedex.adapter.EnjoryListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSEnjory;
import org.telrivio.stealthp.rsslib.RSSEnjoryItem;

public class EnjoryBaseListFragment extends Fragment {
	/**
	 * Ids of every item already in the list; a fetched item whose id is here is skipped, so
	 * overlapping pages add no duplicates.
	 */
	ArrayList<String> mIds = new ArrayList<String>();
	/**
	 * Next links already requested, kept for the fragment's life, so repeated scroll callbacks for
	 * one link start only one RequestNextTask.
	 */
	public ArrayList<String> scrollUrls = new ArrayList<String>();
	EnjoryListAdapter mAdapter;
	RSSEnjory mEnjory;
	View mPageView;
	TextView mEmptyView;
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getListView reads mPageView, so this relies on onCreateView having run, which the
		// fragment lifecycle ensures before onActivityCreated.
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
		this.getListView().setOnScrollListener(autoLoadListener );
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Forwards the raw position, header rows included; subclasses override
				// onListItemClick to act on it.
				onListItemClick(getListView(), view, position, id);
			}
			
		});
	}
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
    public void setEmptyText(CharSequence text) {
        
        // Null or empty text hides the label rather than showing a blank one; the text is assigned
        // either way.
        if (TextUtils.isEmpty(text)== true) {
            mEmptyView.setVisibility(View.GONE);
        } else {
        	mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setText(text);
    }
    public void setListShownNoAnimation(boolean shown) {
    	
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater minflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mPageView  = minflater.inflate(R.layout.list, null, false);
        mEmptyView = (TextView) mPageView.findViewById(R.id.tv_empty);
		return mPageView;
	}
	
	/**
	 * Looks the ListView up on every call; mPageView is null until onCreateView, so calling
	 * earlier throws.
	 */
	public ListView getListView() {
		return (ListView) mPageView.findViewById(R.id.listview);
	}
	
	public void setListAdapter(EnjoryListAdapter adapter) {
		getListView().setAdapter(adapter);
	}
	public void setListShown(boolean isshow) {
		getListView().setVisibility(isshow==true?View.VISIBLE:View.GONE);
	}
	/**
	 * Runs whenever OnScrollListenerEx calls execute, and only acts with a loaded mEnjory and a
	 * non-empty next link. The link is added to scrollUrls before the task starts, so a second
	 * call during the fetch finds it and does nothing.
	 */
	OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack(){

		@Override
		public void execute() {
			if(mEnjory != null && TextUtils.isEmpty(mEnjory.getNextlink()) == false){
				if(scrollUrls.contains(mEnjory.getNextlink()) == false){
					scrollUrls.add(mEnjory.getNextlink());
			    	showListFooterView(true);
			    	RequestNextTask nextRequest  = new RequestNextTask();
			    	nextRequest.execute(mEnjory.getNextlink());
				}
			}
		}		
	};
	
	View mFooterView;
	/**
	 * Adds a hidden, non-selectable loading footer, so taps on it give no item click; until this
	 * runs mFooterView is null and showListFooterView does nothing.
	 */
	public void loadListFooterView(ListView listView) {
		LayoutInflater minflater = (LayoutInflater)listView.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mFooterView = minflater.inflate(R.layout.loading_foot, null);
		mFooterView.setVisibility(View.GONE);
		listView.addFooterView(mFooterView,null,false);
	}
	public void showListFooterView(boolean isShow){
		if(mFooterView != null) {
			if(isShow){ 
				mFooterView.setVisibility(View.VISIBLE);
			} else {
				mFooterView.setVisibility(View.GONE);
        	}
		}
	}

	/**
	 * doInBackground fetches the link through BaseContent with refresh false and returns the link
	 * itself; onPostExecute then reads the parsed page back by that link on the main thread.
	 */
	class RequestNextTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPostExecute(String result) {
			if(mEnjory != null) {
				RSSEnjory enjory = BaseContent.getInstance(getActivity()).getJSONEnjory(result);
				// Only a non-empty page advances: new items go to both mEnjory and the adapter,
				// and the next link is replaced so the following scroll asks for the page after
				// this one.
				if(enjory != null && enjory.getItems().size() != 0){
					for(RSSEnjoryItem item : enjory.getItems()){
						if(mIds.contains(item.getId()) == false){
							mEnjory.addItem(item);
							mAdapter.add(item);
							mIds.add(item.getId());
						}			
					}
					mEnjory.setNextlink(enjory.getNextlink());
					mAdapter.notifyDataSetChanged();
				} else if(enjory == null || enjory.getItems().size() == 0) {
			    	showListFooterView(false);
					return;
				}
			}
	    	// Reached after a merged page or when mEnjory is null, hiding the footer in both
	    	// cases.
	    	showListFooterView(false);
		}
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			BaseContent.getInstance(getActivity()).requestChannel(url,false,null, null);
			return url;
			
		}
	}
}
