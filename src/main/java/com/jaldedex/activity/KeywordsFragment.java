/*
 * Shows a list of keywords, fetched as an RSS channel, with one button per keyword, and sends a
 * chosen keyword to the search results page. onActivityCreated starts loader 107 with the
 * fragment's arguments. onCreateLoader records the "url" argument and configures the loader, and
 * onLoadFinished hands the channel to loadData. loadData either rebuilds the button panel or shows
 * a network status panel whose retry button restarts the same loader with refresh set. The "more"
 * button runs RequestMoreTask on the recorded url, which also ends in loadData.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaldedex.activity.view.MyViewGroup;
import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.net.URLEncoder;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class KeywordsFragment extends Fragment implements LoaderManager.LoaderCallbacks<RSSChannel>{
	/**
	 * Id of this fragment's loader in its own LoaderManager; the retry button and gotoSearchList
	 * restart the same id, so they replace that loader instead of adding another.
	 */
	int loaderId = 107;
	String mUrl;
	String mData;
	View mView;
	LayoutInflater mInflater;
	MyViewGroup mLlpanel;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader calls onCreateLoader only when no loader with this id exists yet; otherwise
		// the existing one is reused.
		getLoaderManager().initLoader(loaderId, getArguments(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Kept in mInflater because loadData inflates one keyword button per item with it.
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(R.layout.keywords, null,false);
		mLlpanel = (MyViewGroup)mView.findViewById(R.id.ll_panel);
		mView.findViewById(R.id.btn_more).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				RequestMoreTask nextRequest = new RequestMoreTask();
				nextRequest.execute(mUrl);
			}
			
		});
		return mView;
	}
	
	@Override
	public Loader<RSSChannel> onCreateLoader(int id, Bundle args) {
		// mUrl is set only here, so the "more" button sends whatever url the most recently created
		// loader was given.
		mUrl = args.getString("url");
	    AppListLoader loader = new AppListLoader(getActivity());  
	    setParam(loader, args, true);
	    return loader; 
	}
	
	/**
	 * Reads url, data and refresh ("refresh" defaults to false) and passes them to resetParam. It
	 * needs the fragment's view when isShowProgressImage is true, because it shows the progress
	 * image that loadData hides again.
	 */
	private void setParam(AppListLoader loader,Bundle args, boolean isShowProgressImage){
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh", false);
		if(isShowProgressImage){
			this.getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		}
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSChannel> loader, RSSChannel channel) {	
		loadData(channel);
	}

	@Override
	public void onLoaderReset(Loader<RSSChannel> arg0) {
	}
	
	/**
	 * Runs for loader results and for RequestMoreTask. Both cases hide the progress image. A
	 * non-null channel replaces the buttons and sets the parent SearchActivity's search word to
	 * the channel title; null shows the network status panel instead.
	 */
	private void loadData(RSSChannel channel){
		this.getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		mLlpanel.setVisibility(View.VISIBLE);
		if(channel!=null){
			this.getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
			((SearchActivity)getActivity()).setSearchWord(channel.getTitle());
			// Cleared first, so a second load replaces the buttons instead of appending to them.
			mLlpanel.removeAllViews();
			
			int count = channel.getItems().size();
			for(int i=0;i<count;i++){
				RSSItem item = channel.getItem(i);
				Button btnItem = (Button) mInflater.inflate(R.layout.keywords_item, null,false);
				btnItem.setText(item.getTitle());
				// The title is also stored as the tag, so the click handler reads the keyword from
				// whichever button was clicked.
				btnItem.setTag(item.getTitle());
				btnItem.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						SearchActivity parent = (SearchActivity) getActivity();
						gotoSearchList(parent.mTabsAdapter,v.getTag().toString());
					}
					
				});
				mLlpanel.addView(btnItem);
			}
			
			// Marks the panel loaded only after every button is added, then asks for a new layout
			// pass so the new children get measured.
			mLlpanel.setLoaded(true);
			mLlpanel.requestLayout();
		}else{
			this.getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
					// The new arguments copy url and data from the original arguments and set
					// refresh to true. restartLoader then calls onCreateLoader with them, which
					// shows the progress image again.
					Bundle bundle = new Bundle();
					bundle.putString("url", getArguments().getString("url"));
					bundle.putString("data",getArguments().getString("data") );
					bundle.putBoolean("refresh", true);
					getLoaderManager().getLoader(loaderId);
	    			getLoaderManager().restartLoader(loaderId, bundle, KeywordsFragment.this);
				}
				
			});
		}
	}
	
	/**
	 * Takes page 1 of the tabs adapter as the goods list, hides its list and selects that page. It
	 * copies the keyword into the et_input field of the hosting parent activity, when that field
	 * exists, and loads the search url. For example, "red shoes" is encoded as "red+shoes", giving
	 * host + "client/search/list?key=red+shoes".
	 */
	public void gotoSearchList(BaseFragmentActivity.TabsAdapter parent,String key){
		GoodsListFragment fragment = (GoodsListFragment)parent.getItem(1);
		fragment.setListShown(false);
		parent.onPageSelected(1);
		EditText ev = (EditText)(this.getActivity().getParent().findViewById(R.id.et_input));
		if(ev!=null)
			ev.setText(key);
		
		Bundle bundle = new Bundle();
		String url = DuoCommond.getHost(getActivity())+"client/search/list?key="+URLEncoder.encode(key);
		bundle.putString("url", url);
		// The list's retry button reloads the url of its own arguments.
		fragment.getArguments().putString("url", url);
		// Loader 102 is updated only if it already exists, and with false, so no progress image is
		// shown. This bundle carries only url, so data is null and refresh is false.
		Loader<RSSChannel>loader = this.getLoaderManager().getLoader(102);
		if(loader!=null){
			setParam((AppListLoader)loader, bundle, false);
		}
		// Restarts this fragment's loader id but with the list fragment as callbacks, so the
		// result goes to that fragment.
		getLoaderManager().restartLoader(loaderId, bundle, fragment);
		fragment.hiddenLabel();
	}
	
	/**
	 * 获取更多数据
	 */
	class RequestMoreTask extends AsyncTask<String,Integer,String>{

		/**
		 * Runs on the UI thread with the url that doInBackground returned, passes it to
		 * getJSONChannel and shows the outcome through loadData; a null channel brings up the
		 * retry panel.
		 */
		@Override
		protected void onPostExecute(String json) {	
			RSSChannel channel = BaseContent.getInstance(getActivity()).getJSONChannel(json);
			loadData(channel);
		}

		/**
		 * Requests the channel off the UI thread and returns the request url itself rather than a
		 * body.
		 */
		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			BaseContent.getInstance(getActivity()).requestChannel(url, true, null, null);
			return url;
		} 
	}
	

}
