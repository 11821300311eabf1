/*
 * Shows one ranking list from an AppListLoader under loader id 105, reading url, data and refresh
 * from the fragment arguments that TopActivity sets per tab. onActivityCreated adds the footer,
 * sets an AppListAdapter and starts or reconnects the loader. onLoadFinished shows the network
 * panel with a retry handler on failure, or stores the channel, passes it to firstPageLoaded and
 * fills the adapter.
 */
package com.jaldedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.jaldedex.adapter.AppListAdapter;
import com.torvonix.app_game.util.MarketCommond;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class TopListFragment extends BaseListFragment
    implements LoaderManager.LoaderCallbacks<RSSChannel> {
	int loaderId = 105;
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadListFooterView(getListView());
        // The host must be a BaseFragmentActivity, since its handler is handed to the adapter.
        mAdapter = new AppListAdapter(getActivity(), getListView(), ((BaseFragmentActivity)getActivity()).handler);
        setListAdapter(mAdapter);
        setListShown(false);
        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(loaderId, getArguments(), this);
    }

	public void onListItemClick(ListView l, View v, int position, long id) {
    	if(mChannel != null){
	    	// Header views are subtracted from the position; with one header, position 1 opens
	    	// channel item 0.
	    	int index = position - l.getHeaderViewsCount();
	    	Intent intent = new Intent(getActivity(), DetailActivity.class);
	    	intent.putExtra("id", mChannel.getItem(index).getId());
	    	getActivity().startActivity(intent);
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
    	// Here refresh defaults to false, so a first load does not ask for a refresh unless the
    	// arguments say so; the retry button stores true.
    	boolean refresh = args.getBoolean("refresh", false);
    	// Clears any earlier empty-list text before a new load starts.
    	setEmptyText(null);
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
					getArguments().putBoolean("refresh", true);
			        Loader<RSSChannel> loader = getLoaderManager().getLoader(loaderId);
			        if(loader != null){
			        	setParam((AppListLoader)loader, getArguments());
			        }
			        getLoaderManager().restartLoader(loaderId, getArguments(), TopListFragment.this);
				}
        	});
        }else{
        	// An empty page shows the no-applications text but is still stored and passed to the
        	// adapter.
        	if(channel.getItems().size() == 0){
            	setEmptyText(getActivity().getText(R.string.no_applications));
            }
        	getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
            mChannel = channel;
            firstPageLoaded(channel, mIds, scrollUrls);
            mAdapter.setData(channel);
            // isResumed picks the animated or non-animated way of showing the list.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
        }
     }
    @Override 
    public void onLoaderReset(Loader<RSSChannel> loader) {
    	// Dropping ids together with the adapter's data lets the next load track items afresh.
    	mIds.clear();
        mAdapter.setData(null);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Skipped while no adapter has been built; installed-app data is refreshed before
    	// onReload.
    	if(mAdapter != null){
    		MarketCommond.initDBInstalledApp(getActivity());
    		mAdapter.onReload();
    	}
    }
}
