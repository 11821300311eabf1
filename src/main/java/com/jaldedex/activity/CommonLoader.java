/*
 * Loads an RSSCommon off the main thread: resetParam stores a URL, optional request data and a
 * refresh flag, then loadInBackground has the BaseContent singleton request the channel and reads
 * back the parsed object stored for that URL. The last result is kept in mCommon, so
 * onStartLoading hands it over at once and forces a new load only when content changed or nothing
 * is cached. onReset stops any load and drops the cache. resetParam has to run before a load
 * starts, because an empty URL makes the load return null.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.torvonix.util.BaseContent;

import org.telrivio.stealthp.rsslib.RSSCommon;

public class CommonLoader extends AsyncTaskLoader<RSSCommon> {
	String mUrl;
	boolean isRefresh = true;
	RSSCommon mCommon;
	String mData;
	public CommonLoader(Context context) {
		super(context);
	}
	
	 public void resetParam(String url,String data,boolean isRefresh){
		 mUrl = url;
		 this.isRefresh = isRefresh;
		 mData = data;
	 }
	 
	@Override
    public RSSCommon loadInBackground() {
		// Stays null when no URL was set, so callers get a null result rather than an error.
		RSSCommon channel = null;
		if(!TextUtils.isEmpty(mUrl)){
			// Without request data the shorter requestChannel overload is used; with data the
			// longer one also takes mData.
			if(TextUtils.isEmpty(mData))
			  BaseContent.getInstance(getContext()).requestChannel(mUrl, isRefresh,null,null);
			else
			  BaseContent.getInstance(getContext()).requestChannel(mUrl, null,null,mData, isRefresh,null);
		    // The result is read back from BaseContent by URL, not taken from the request call.
		    channel = BaseContent.getInstance(getContext()).getJSONCommon(mUrl);
		}
		return channel;
    }

    @Override
    public void deliverResult(RSSCommon common) {
        if (isReset()) {
            if (common != null) {
                onReleaseResources(common);
            }
        }
        RSSCommon oldCommon = common;
        mCommon = common;

        // A loader that is not started only keeps the result in mCommon, and the next
        // onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(common);
        }

        if (oldCommon != null) {
            onReleaseResources(oldCommon);
        }
    }
    
	
    @Override
    protected void onStartLoading() {
        if (mCommon != null) {
            deliverResult(mCommon);
        }

        if (takeContentChanged() || mCommon == null) {
            forceLoad();
        }
    }
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
    @Override
    public void onCanceled(RSSCommon apps) {
        super.onCanceled(apps);

        // At this point we can release the resources associated with 'apps'.
        onReleaseResources(apps);
    }
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mCommon'.
        if (mCommon != null) {
            onReleaseResources(mCommon);
            mCommon = null;
        }

    }
    protected void onReleaseResources(RSSCommon apps) {
        // Nothing to release for an RSSCommon.
    }
}
