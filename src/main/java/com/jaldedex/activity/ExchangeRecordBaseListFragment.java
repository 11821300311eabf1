/*
 * Base fragment for paged exchange-record lists, built like the channel list base but with
 * RSSExchangeRecord data. onCreateView inflates the list page and onActivityCreated wires scroll
 * paging and item taps. A subclass must supply mAdapter and mExchange and call loadListFooterView.
 * Each scroll callback may start one RequestNextTask per next link, whose result is merged into
 * mExchange and the adapter while mIds filters repeated records.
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

import com.jaldedex.adapter.ExchangeRecordListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSExchangeRecord;
import org.telrivio.stealthp.rsslib.RSSExchangeRecordItem;

public class ExchangeRecordBaseListFragment extends Fragment {
	/**
	 * Ids of records already merged, stored as Integer values; checked before each fetched record
	 * is added.
	 */
	ArrayList<Integer> mIds = new ArrayList<Integer>();
	/**
	 * Every next link already requested, checked before each fetch so one link is fetched at most
	 * once.
	 */
	public ArrayList<String> scrollUrls = new ArrayList<String>();
	ExchangeRecordListAdapter mAdapter;
	RSSExchangeRecord mExchange;
	View mPageView;
	TextView mEmptyView;
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A transparent cache color hint keeps the list from painting a solid color behind rows
		// while scrolling.
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
		this.getListView().setOnScrollListener(autoLoadListener );
		this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(getListView(), view, position, id);
			}
			
		});
	}
	public void onListItemClick(ListView l, View v, int position, long id) {
	}
    public void setEmptyText(CharSequence text) {
        
        // Empty or null text hides the label; the text is still assigned.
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
		// Inflates with no parent and without attaching; getListView and setEmptyText depend on
		// the two fields set here.
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater minflater = (LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		mPageView  = minflater.inflate(R.layout.list, null, false);
        mEmptyView = (TextView) mPageView.findViewById(R.id.tv_empty);
		return mPageView;
	}
	
	public ListView getListView() {
		return (ListView) mPageView.findViewById(R.id.listview);
	}
	
	public void setListAdapter(ExchangeRecordListAdapter adapter) {
		getListView().setAdapter(adapter);
	}
	public void setListShown(boolean isshow) {
		getListView().setVisibility(isshow==true?View.VISIBLE:View.GONE);
	}
	OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack(){

		@Override
		public void execute() {
			// Skipped while no record set is loaded or when the next link is empty, which marks
			// the last page. The link enters scrollUrls before the task starts, so repeated
			// callbacks during the fetch do nothing.
			if(mExchange != null && TextUtils.isEmpty(mExchange.getNextlink()) == false){
				if(scrollUrls.contains(mExchange.getNextlink()) == false){
					scrollUrls.add(mExchange.getNextlink());
			    	showListFooterView(true);
			    	RequestNextTask nextRequest  = new RequestNextTask();
			    	nextRequest.execute(mExchange.getNextlink());
				}
			}
		}		
	};
	
	View mFooterView;
	/**
	 * The footer starts hidden and is added as non-selectable; it shows only while a next page is
	 * being fetched.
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
	 * The background step fetches the link with refresh false and hands back the link itself; the
	 * main-thread step parses the page stored under that link.
	 */
	class RequestNextTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected void onPostExecute(String result) {
			if(mExchange != null) {
				RSSExchangeRecord exchange = BaseContent.getInstance(getActivity()).getJSONExchangeRecord(result);
				// Example: a page of 10 records with 2 ids already in mIds adds 8 to mExchange and
				// the adapter, then takes that page's next link.
				if(exchange != null && exchange.getItems().size() != 0){
					for(RSSExchangeRecordItem item : exchange.getItems()){
						if(mIds.contains(item.getId()) == false){
							mExchange.addItem(item);
							mAdapter.add(item);
							mIds.add(Integer.valueOf(item.getId()));
						}			
					}
					mExchange.setNextlink(exchange.getNextlink());
					mAdapter.notifyDataSetChanged();
				} else if(exchange == null || exchange.getItems().size() == 0) {
			    	showListFooterView(false);
					return;
				}
			}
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
