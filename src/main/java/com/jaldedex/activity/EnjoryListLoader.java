/*
 * Loads one channel page in the background and keeps it cached across restarts, in the usual
 * AsyncTaskLoader pattern. resetParam must supply the url, data and refresh flag before loading.
 * loadInBackground requests the channel through BaseContent, using the variant that takes data
 * when data is non-empty, then reads the parsed page back by url. An empty url yields null without
 * any request.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.torvonix.util.BaseContent;

import org.telrivio.stealthp.rsslib.RSSEnjory;

public class EnjoryListLoader extends AsyncTaskLoader<RSSEnjory> {
	RSSEnjory mEnjory;
	String mUrl;
	String mData;
	boolean isRefresh = true;
	public EnjoryListLoader(Context context) {
		super(context);
	}
	public void resetParam(String url,String data,boolean refresh){
		mUrl = url;
		isRefresh = refresh;
		mData = data;
	}
	@Override
	public RSSEnjory loadInBackground() {
		RSSEnjory enjory = null;
        if(TextUtils.isEmpty(mUrl) == false) {
        	if(TextUtils.isEmpty(mData) == true){
        		BaseContent.getInstance(getContext()).requestChannel(mUrl, isRefresh,null, null);
        	} else {
        		BaseContent.getInstance(getContext()).requestChannel(mUrl, null, null, mData, isRefresh, null);
        	}
        	enjory = BaseContent.getInstance(getContext()).getJSONEnjory(mUrl);
            		
        }
		return enjory;
    }
	@Override
    public void deliverResult(RSSEnjory enjory) {
        if (isReset() == true && enjory != null) {
            this.onReleaseResources(enjory);
        }
        // The result is cached even when not started, so onStartLoading can redeliver it later; a
        // replaced result is released only after the new one is delivered.
        RSSEnjory oldApps = mEnjory;
        mEnjory = enjory;
        if (isStarted() == true) {

            super.deliverResult(enjory);
        }

        if (oldApps != null && oldApps != enjory) {
            onReleaseResources(oldApps);
        }
    }
	@Override
	protected void onStartLoading() {
		if (mEnjory != null) {
			deliverResult(mEnjory);
		}
		// A cached page is delivered at once, and a new fetch runs only if content changed or
		// nothing is cached yet.
		if (takeContentChanged() == true || mEnjory == null) {
			forceLoad();
		}
	}
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
    
    @Override
    public void onCanceled(RSSEnjory enjory) {
        super.onCanceled(enjory);
        onReleaseResources(enjory);
    }
    
	@Override
	protected void onReset() {
		super.onReset();
        onStopLoading();
        if (mEnjory != null) {
            onReleaseResources(mEnjory);
            mEnjory = null;
        }
	}
	
    protected void onReleaseResources(RSSEnjory enjory) {
    }
}
