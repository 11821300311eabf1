/*
 * Shows task records loaded by an AppListLoader under loader id 141, using the url, data and
 * refresh arguments, on top of the paged list of TaskRecordBaseListFragment. onActivityCreated
 * sets a TaskRecordListAdapter, hides the list, adds the loading footer and starts or reconnects
 * the loader. setParam applies the arguments and shows the progress image. onLoadFinished shows
 * the network panel with a retry button on failure; otherwise it stores the channel for paging and
 * clicks and fills the adapter.
 */
package com.jaldedex.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldedex.adapter.TaskRecordListAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class TaskRecordListFragment extends TaskRecordBaseListFragment
    implements LoaderManager.LoaderCallbacks<RSSChannel> {
	int loaderId = 141;
    ImageView ivBanner;
    String mCurFilter;
    
    SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(null);
        // The adapter is given the host's handler, and the host must be a BaseFragmentActivity for
        // this cast to succeed.
        mAdapter = new TaskRecordListAdapter(getActivity(), getListView(), ((BaseFragmentActivity)getActivity()).handler);
        setListAdapter(mAdapter);
        setListShown(false);
        // Adds the hidden footer that the scroll callback shows while a next page loads.
        loadListFooterView(getListView());
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(loaderId, getArguments(), this);
    }
    public void reLoader(){
    	// Discards the current loader and creates one through onCreateLoader from the current
    	// arguments.
    	getLoaderManager().restartLoader(loaderId, getArguments(), this);
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    	if(mChannel != null){
	    	// Positions include headers; for example, with two headers position 5 opens channel
	    	// item 3, while header clicks give a negative index and do nothing.
	    	int index = position - l.getHeaderViewsCount();
	    	if(index >= 0){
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
    private void setParam(AppListLoader loader, Bundle args){
    	String url = args.getString("url");
    	String data = args.getString("data");
    	// Defaults to a refresh when the arguments lack the key; getArguments must not be null
    	// here.
    	boolean refresh = args.getBoolean("refresh", true);
    	getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
    	getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
    	loader.resetParam(url, data, refresh);
    }
    @Override 
    public void onLoadFinished(Loader<RSSChannel> loader, RSSChannel channel) {
    	getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
        setListShown(true);
        if(channel == null){
        	getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);
        	getView().findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Retry always forces a refresh, updates the existing loader and the progress
					// views, then restarts the loader with the same arguments.
					getArguments().putBoolean("refresh", true);
			        Loader<RSSChannel> loader = getLoaderManager().getLoader(loaderId);
			        if(loader != null){
			        	setParam((AppListLoader)loader, getArguments());
			        }
			        getLoaderManager().restartLoader(loaderId, getArguments(), TaskRecordListFragment.this);
				}
        	});
        }else{
        	getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
        	mChannel = channel;
        	// mChannel now feeds both paging, which reads its next link, and the click handler;
        	// firstPageLoaded receives the shared id and link lists.
        	BaseListFragment.firstPageLoaded(channel, mIds, scrollUrls);
            if(mChannel.getItems().size() == 0){
            	setEmptyText(getActivity().getText(R.string.no_applications));
            }
            mAdapter.setData(channel);
            
            // The list should now be shown.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }
    }

    @Override 
    public void onLoaderReset(Loader<RSSChannel> loader) {
    	// Ids are cleared along with the adapter's data so a later load tracks items from scratch.
    	mIds.clear();
        mAdapter.setData(null);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Runs only once the adapter exists, refreshing installed-app data before the adapter
    	// reloads.
    	if(mAdapter != null){
    		MarketCommond.initDBInstalledApp(getActivity());
    		mAdapter.onReload();
    	}
    }
    class RequestImageTask extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPostExecute(String result) {
			try{
				ivBanner.setImageBitmap(BaseContent.getInstance(getActivity()).getCacheBitmap(result, 0, 0));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			try{
				// Background image request for params[0]; the url is returned so onPostExecute can
				// read the cached bitmap for it.
				BaseContent.getInstance(getActivity()).requestImage(getView().getContext(), url);
			}catch (Exception e){
				e.printStackTrace();
			}
			return url;
		}
    	
    }
}
