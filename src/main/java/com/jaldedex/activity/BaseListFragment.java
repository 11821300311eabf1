/*
 * A list fragment base that inflates a page with a list and an empty-text view, and pages in more
 * items as the user scrolls. The scroll callback starts a background request for the channel's
 * next link. Its result is merged into mChannel and the adapter, skipping ids already in mIds,
 * while the footer spinner is shown. mChannel, mAdapter, mIds and scrollUrls are shared by the
 * callback and the task. Paging starts only once mChannel is non-null, and duplicates are caught
 * only for ids that firstPageLoaded or the task has put in mIds.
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

import com.jaldedex.adapter.AppListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class BaseListFragment extends Fragment{
	
	AppListAdapter mAdapter;
	RSSChannel mChannel;
	 View mPageView;
	 TextView mEmptyView;
	 View mFooterView;
	public  void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent hint keeps the list from painting a solid colour behind rows while it
        // scrolls.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // callBack goes to the scroll listener; the next-page request starts only from its execute
        // method.
        OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
        getListView().setOnScrollListener(autoLoadListener);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Forwards to the overridable hook, passing the list itself rather than the
				// AdapterView argument.
				onListItemClick(getListView(), view, position, id);
				
			}
		});
    }
	/**
	 * Does nothing by default; a subclass overrides it to receive the clicks forwarded from
	 * onActivityCreated.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
    }

	public void setEmptyText(CharSequence text) {
        // Empty or null text hides the view entirely instead of leaving a blank line; the text is
        // still set either way.
        if(TextUtils.isEmpty(text)){
        	mEmptyView.setVisibility(View.GONE);
        }else{
        	mEmptyView.setVisibility(View.VISIBLE);
        }
        mEmptyView.setText(text);
    }
   public void setListShownNoAnimation(boolean shown){
	   
   }
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every later view lookup goes through mPageView, so getListView and setEmptyText need
		// this to have run first.
		mPageView = mInflater.inflate(R.layout.list,null,false);
		mEmptyView = (TextView) mPageView.findViewById(R.id.tv_empty);
		return mPageView;
	}
	public ListView getListView(){
		// The list is looked up again on each call rather than cached.
		ListView lv = (ListView) mPageView.findViewById(R.id.listview);
		return lv;
	}
	 OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack() {

        @Override
        public void execute() {
            // The request needs a channel, a non-empty next link, and a link not requested before.
            // Example: with next link p2, the first call records p2 and starts the task. A second
            // scroll event before the task returns finds p2 in scrollUrls and does nothing.
            if (mChannel != null && !TextUtils.isEmpty(mChannel.getNextLink()) && !scrollUrls.contains(mChannel.getNextLink())) {
            	// The link is recorded before the request starts, so the guard holds while the
            	// task is still running.
            	scrollUrls.add(mChannel.getNextLink());
                showListFooterView(true);
                RequestNextTask nextRequest = new RequestNextTask();
                nextRequest.execute(new String[]{mChannel.getNextLink()});
            }
        }
    };
    class RequestNextTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String url =  params[0];
            // The return value is not used here; onPostExecute reads the fetched channel back by
            // its url.
            BaseContent.getInstance(getActivity()).requestChannel(url, false, null, null);
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
        	if(mChannel != null){
        		RSSChannel channel = BaseContent.getInstance(getActivity()).getJSONChannel(result);
        		if (channel!=null && channel.getItems().size()!=0) {
        			for (RSSItem item : channel.getItems()) {
        				// An item whose id is already shown is skipped, so an overlapping page
        				// adds only new entries.
        				if(!mIds.contains(item.getId())){
        				mChannel.addItem(item);
        				mAdapter.add(item);
        				 mIds.add(item.getId());
        				}
        			}
        			// Advancing the link lets the next scroll fetch the following page. When the
        			// page is null or empty this is skipped, the old link stays in scrollUrls, and
        			// paging stops.
        			mChannel.setNextLink(channel.getNextLink());
        			mAdapter.notifyDataSetChanged();
        		}
        	}
        	
            // Runs whatever the outcome, including when mChannel is null.
            showListFooterView(false);
        }
    }
    /**
     * Ids of the items already in the adapter; the dedupe key for appended pages.
     */
    ArrayList<String> mIds = new ArrayList<String>();
    /**
     * Next links already requested; only firstPageLoaded removes entries.
     */
    public ArrayList<String> scrollUrls = new ArrayList<String>();
    /**
     * A first page, also one loaded again, starts the paging over: its ids are the ones shown, and
     * no next link has been asked for yet. The task lists, on bases of their own, share it.
     */
    static void firstPageLoaded(RSSChannel channel, ArrayList<String> ids, ArrayList<String> scrollUrls) {
    	ids.clear();
    	scrollUrls.clear();
    	// The lists passed in are cleared in place, so the caller's own fields are reset.
    	for (RSSItem item : channel.getItems()) {
    		ids.add(item.getId());
    	}
    }
	public void setListAdapter(AppListAdapter mAdapter) {
		this.mAdapter = mAdapter;
		// The adapter is kept so the paging task can append to it.
		getListView().setAdapter(mAdapter);
		
	}
	public void setListShown(boolean shown) {
		getListView().setVisibility(shown?View.VISIBLE:View.GONE);
		
	}
	public void loadListFooterView(ListView listView) {
		LayoutInflater mInflater = (LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer stays hidden until showListFooterView(true). It is added as not selectable,
		// so taps on it are not item clicks.
		mFooterView = mInflater.inflate(R.layout.loading_foot, null);
		mFooterView.setVisibility(View.GONE);
		listView.addFooterView(mFooterView, null, false);
	}
	public void showListFooterView(boolean showfooter){
		// The null check allows calls before, or without, loadListFooterView; in that case nothing
		// is shown.
		if(mFooterView!=null){
			if(showfooter){
				   mFooterView.setVisibility(View.VISIBLE);
			}else{
				mFooterView.setVisibility(View.GONE);
			}
		}
	}

}
