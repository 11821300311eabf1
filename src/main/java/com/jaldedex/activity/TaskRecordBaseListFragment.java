/*
 * Base fragment that inflates a list layout, keeps the loaded channel and its item ids, and
 * appends further pages as the user scrolls. The OnScrollListenerEx set up in onActivityCreated
 * calls callBack. callBack requests the channel's next link once through RequestNextTask while the
 * footer spinner shows. The task merges new items into mChannel and mAdapter, skipping ids already
 * in mIds, and stores the page's own next link for the following scroll. A subclass supplies
 * mChannel, mAdapter and the body of onListItemClick.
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

import com.jaldedex.adapter.TaskRecordListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class TaskRecordBaseListFragment extends Fragment {
	TextView mEmptyView;
	/**
	 * Ids of items already shown; a page item whose id is listed here is not appended again.
	 */
	ArrayList<String> mIds = new ArrayList<String>();
	RSSChannel mChannel;
	TaskRecordListAdapter mAdapter;
	View mFooterView;
	View mPageView;
    /**
     * Next-page links already requested. Each link is fetched at most once for a first page
     * loaded, even if its request failed.
     */
    public ArrayList<String> scrollUrls = new ArrayList<String>();
    OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack() {
    	public void execute() {
    		if(mChannel != null){
	    		// An empty next link ends paging; the link is recorded before the task starts, so
	    		// a repeated scroll callback does not start it twice.
	    		if(!TextUtils.isEmpty(mChannel.getNextLink()) && !scrollUrls.contains(mChannel.getNextLink())){
	    			scrollUrls.add(mChannel.getNextLink());
	    			showListFooterView(true);
	    			RequestNextTask nextRequest = new RequestNextTask();
	    			nextRequest.execute(new String[]{ mChannel.getNextLink() });
	    		}
    		}
    	}
    };
    class RequestNextTask extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPostExecute(String result) {
			if(mChannel != null){
				// The background step only requests the url; the page is read back here by that
				// url through getJSONChannel.
				RSSChannel channel = BaseContent.getInstance(getActivity()).getJSONChannel(result);
				if(channel != null && channel.getItems().size() > 0){
					for (RSSItem item : channel.getItems() ) {
		            	// Example: if the page holds ids a, b and c and a is already in mIds, only
		            	// b and c reach mChannel, the adapter and mIds.
		            	if(!mIds.contains(item.getId())){
		            		mChannel.addItem(item);
		            		mAdapter.add(item);
		            		mIds.add(item.getId());
		            	}
	            	}
            		// The new page's next link replaces the old one, so the following scroll
            		// fetches the page after this one.
            		mChannel.setNextLink(channel.getNextLink());
            		mAdapter.notifyDataSetChanged();
				}else{
					//没有数据或异常则隐藏loading
					showListFooterView(false);
				}
			}
			// Runs after both branches, hiding the footer whatever the result.
			showListFooterView(false);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			BaseContent.getInstance(getActivity()).requestChannel(url, false, null, null);
			return url;
		}
    	
    }
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
        getListView().setOnScrollListener(autoLoadListener);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The empty onListItemClick here does nothing unless a subclass overrides it.
				onListItemClick(getListView(), arg1, arg2, arg3);
			}
        	
        });
       
    }
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
    public void setEmptyText(CharSequence text) {
        // Null or empty text hides the empty view; the text is set either way.
        if(TextUtils.isEmpty(text)){
        	mEmptyView.setVisibility(View.GONE);
        }else{
        	mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setText(text);
    }
    public void setListShownNoAnimation(boolean shown){
    	
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// mPageView is assigned only here, so getListView and the list helpers that use it work
    	// only after onCreateView has run.
    	mPageView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list, null, false);
    	mEmptyView = (TextView)mPageView.findViewById(R.id.tv_empty);
        return mPageView;
    }
    public ListView getListView(){
    	// The list view is looked up again on every call rather than kept in a field.
    	return (ListView)mPageView.findViewById(R.id.listview);
    }
    public void setListAdapter(TaskRecordListAdapter adapter){
    	getListView().setAdapter(adapter);
    }
    public void setListShown(boolean isshow){
    	getListView().setVisibility(isshow ? View.VISIBLE : View.GONE);
    }
    public void loadListFooterView(ListView listView) {
    	LayoutInflater inflater =
                (LayoutInflater)listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// The footer starts hidden and is added as non-selectable; showListFooterView does nothing
    	// until this has run.
    	mFooterView = inflater.inflate(R.layout.loading_foot, null);
    	mFooterView.setVisibility(View.GONE);
    	listView.addFooterView(mFooterView, null, false);
    }
    public void showListFooterView(boolean isShow){
    	if(mFooterView != null){
	    	if(isShow){
	    		mFooterView.setVisibility(View.VISIBLE);
	    	}else{
	    		mFooterView.setVisibility(View.GONE);
	    	}
    	}
    }
}
