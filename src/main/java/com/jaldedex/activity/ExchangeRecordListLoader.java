package com.jaldedex.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.torvonix.util.BaseContent;

import org.telrivio.stealthp.rsslib.RSSExchangeRecord;

/**
 * Loads an exchange record list from mUrl. resetParam must be called before a load, or the result
 * is null.
 */
public class ExchangeRecordListLoader extends AsyncTaskLoader<RSSExchangeRecord> {
	RSSExchangeRecord mExchange;
	String mUrl;
	boolean isRefresh = true;
	String  mData;
	public ExchangeRecordListLoader(Context context) {
		super(context);
	}
	public void resetParam(String url,String data, boolean isRefresh){
		mUrl = url;
		this.isRefresh = isRefresh;
		mData=data;
	}
	@Override
	public RSSExchangeRecord loadInBackground() {
		RSSExchangeRecord exchange = null;
		// With an empty mUrl this returns null, and the fragment treats null as a failed load.
		if (!TextUtils.isEmpty(mUrl)) {
			// An empty mData makes a plain request. Otherwise mData is passed along with the
			// request.
			if(TextUtils.isEmpty(mData)){
				BaseContent.getInstance(getContext()).requestChannel(mUrl,isRefresh, null, null);
				}else{
				BaseContent.getInstance(getContext()).requestChannel(mUrl,null, null,mData,isRefresh,null);
				}
			
			// The parsed record is read back from BaseContent by the same mUrl key used for the
			// request.
			exchange = BaseContent.getInstance(getContext()).getJSONExchangeRecord(mUrl);
		}	
				
		return exchange;
	}
	/* Runs on the UI thread */
	@Override
	public void deliverResult(RSSExchangeRecord channel) {
		if (isReset()) {
			// An async query came in while the loader is stopped
			if (channel != null) {
				onReleaseResources(channel);
			}
		}
		// oldApps is the same object as channel, and onReleaseResources does nothing, so the
		// release below has no effect.
		RSSExchangeRecord oldApps = channel;
		mExchange = channel;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(channel);
		}

		// Release the resources associated with 'oldApps' if needed.
		if (oldApps != null) {
			onReleaseResources(oldApps);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mExchange != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mExchange);
		}

		// A cached result is delivered first. A reload happens only when the content changed or
		// nothing is cached.
		if (takeContentChanged() || mExchange == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(RSSExchangeRecord channel) {
		super.onCanceled(channel);

		// At this point we can release the resources associated with 'channel'
		// if needed.
		onReleaseResources(channel);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with 'mExchange'
		// if needed.
		if (mExchange != null) {
			onReleaseResources(mExchange);
			mExchange = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(RSSExchangeRecord channel) {
		// For a simple List<> there is nothing to do. For something
		// like a Cursor, we would close it here.
	}
}
