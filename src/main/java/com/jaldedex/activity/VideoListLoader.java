/*
 * Loads one page of video data in the background for VideoListFragment, which sets url, data and
 * refresh through resetParam before each load. loadInBackground asks BaseContent to fetch the
 * channel and then parses it into an RSSVideo. The other methods follow the support library loader
 * life cycle. The last result is cached in mVideo, so a restart delivers it at once and only
 * reloads when content changed or nothing is cached.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.torvonix.util.BaseContent;

import org.telrivio.stealthp.rsslib.RSSVideo;

public class VideoListLoader extends AsyncTaskLoader<RSSVideo> {
	String mUrl;
	String mData;
	RSSVideo mVideo;
	/**
	 * Starts as true, so a loader used before resetParam asks for a refresh.
	 */
	boolean isRefresh = true;
	public VideoListLoader(Context context) {
		super(context);
	}

	public void resetParam(String url,String data,boolean isRefresh){
		 mUrl=url;
		 this.isRefresh = isRefresh;
		 this.mData=data;
	}
    @Override
	public RSSVideo loadInBackground() {
    	RSSVideo list=null;
		// An empty URL skips the request and returns null, which the fragment shows as the network
		// error panel.
		if(!TextUtils.isEmpty(mUrl)){
			// With no post data the shorter requestChannel form is used; otherwise the data is
			// sent along with the request.
			if(TextUtils.isEmpty(mData))
				BaseContent.getInstance(getContext()).requestChannel(mUrl, isRefresh, null, null);
			else
				BaseContent.getInstance(getContext()).requestChannel(mUrl, null, null, mData,isRefresh,null);
			list = BaseContent.getInstance(getContext()).getJSONVideo(mUrl);
		}
		return list;
	}

	@Override
	public void deliverResult(RSSVideo apps) {
	    if (isReset() && apps != null) {
	        // An async query came in while the loader is stopped.  We
	        // don't need the result.
	        onReleaseResources(apps);
	    }
	    RSSVideo oldVideo = apps;
	    mVideo = apps;
	    if (isStarted()) {
	        // If the Loader is currently started, we can immediately
	        // deliver its results.
	        super.deliverResult(apps);
	    }
	
	    // Release the resources associated with 'oldVideo' if needed.
	    if (oldVideo != null) {
	        onReleaseResources(oldVideo);
	    }
	}
	
	@Override protected void onStartLoading() {
	    if (mVideo != null) {
	        // If we currently have a result available, deliver it
	        // immediately.
	        deliverResult(mVideo);
	    }
	    
	
	    if (takeContentChanged() || mVideo == null) {
	        // If the data has changed since the last time it was loaded
	        // or is not currently available, start a load.
	        forceLoad();
	    }
	}	
	
	@Override protected void onStopLoading() {
	    // Attempt to cancel the current load task if possible.
	    cancelLoad();
	}
	
	@Override public void onCanceled(RSSVideo apps) {
	    super.onCanceled(apps);
	
	    // At this point we can release the resources associated with 'apps'
	    // if needed.
	    onReleaseResources(apps);
	}
	
	@Override protected void onReset() {
	    super.onReset();
	
	    // Ensure the loader is stopped
	    onStopLoading();
	
	    // At this point we can release the resources associated with 'mVideo'
	    // if needed.
	    if (mVideo != null) {
	        onReleaseResources(mVideo);
	        mVideo = null;
	    }
	}	
	
	/**
	 * Does nothing; the calls to it mark where held resources would be freed.
	 */
	protected void onReleaseResources(RSSVideo apps) {
	}
}
