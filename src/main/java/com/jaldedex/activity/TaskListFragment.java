/*
 * Shows a task list loaded by an AppListLoader with the url, data and refresh values from the
 * fragment arguments. onActivityCreated installs the adapter and starts or reconnects the loader,
 * and onCreateLoader and the retry button both apply the arguments through setParam.
 * onLoadFinished either shows the network panel with a retry handler or stores the channel and
 * fills the adapter. A row click opens DetailActivity with that item's id.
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

import com.jaldedex.adapter.TaskListAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class TaskListFragment extends TaskBaseListFragment
    implements LoaderManager.LoaderCallbacks<RSSChannel> {
	/**
	 * Key of this fragment's loader; initLoader, restartLoader and the retry button's getLoader
	 * all look the loader up by this id.
	 */
	int loaderId = 140;
    ImageView ivBanner;
    String mCurFilter;
    
    SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setListAdapter(null);
        // The host must be a BaseFragmentActivity, whose handler goes to the adapter; any other
        // host makes this cast throw.
        mAdapter = new TaskListAdapter(getActivity(), getListView(), ((BaseFragmentActivity)getActivity()).handler);
        setListAdapter(mAdapter);
        setListShown(false);
        loadListFooterView(getListView());
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(loaderId, getArguments(), this);
    }
    public void reLoader(){
    	// Unlike initLoader, this drops any current loader and builds a new one through
    	// onCreateLoader from the current arguments.
    	getLoaderManager().restartLoader(loaderId, getArguments(), this);
    }
    public void onListItemClick(ListView l, View v, int position, long id) {
    	if(mChannel != null){
	    	// Positions count header views; with one header, position 3 maps to channel item 2,
	    	// and a header click gives a negative index and is ignored.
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
    	// Needs non-null arguments and an existing fragment view; refresh defaults to true when
    	// the key is absent.
    	String url = args.getString("url");
    	String data = args.getString("data");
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
					// The retry forces a refresh in the shared arguments, applies them to the
					// existing loader, then restarts it so onCreateLoader rebuilds it with the
					// same arguments.
					getArguments().putBoolean("refresh", true);
			        Loader<RSSChannel> loader = getLoaderManager().getLoader(loaderId);
			        if(loader != null){
			        	setParam((AppListLoader)loader, getArguments());
			        }
			        getLoaderManager().restartLoader(loaderId, getArguments(), TaskListFragment.this);
				}
        	});
        }else{
        	getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
        	// mChannel backs the click handler's index lookup, so it has to hold the same channel
        	// the adapter shows.
        	mChannel = channel;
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
    	// Forgets the tracked item ids and drops the adapter's rows along with the loader's data.
    	mIds.clear();
        mAdapter.setData(null);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Skipped until onActivityCreated has built the adapter; installed-app data is refreshed
    	// before the adapter reloads.
    	if(mAdapter != null){
    		MarketCommond.initDBInstalledApp(getActivity());
    		mAdapter.onReload();
    	}
    }
    class RequestImageTask extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPostExecute(String result) {
			try{
				// Reads back the bitmap that doInBackground requested for the same url; errors in
				// either step are only printed.
				ivBanner.setImageBitmap(BaseContent.getInstance(getActivity()).getCacheBitmap(result, 0, 0));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			try{
				BaseContent.getInstance(getActivity()).requestImage(getView().getContext(), url);
			}catch (Exception e){
				e.printStackTrace();
			}
			return url;
		}
    	
    }
}
