/*
 * Loads an RSSChannel off the main thread for AppListFragment. resetParam must set the URL,
 * optional post data and refresh flag before a load runs. loadInBackground asks BaseContent to
 * request the channel, choosing the call by whether data is empty, then reads the parsed channel
 * back by URL. The last result is kept in mChannel so that a restart can redeliver it without
 * loading again, and reset clears it.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.torvonix.util.BaseContent;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class AppListLoader extends AsyncTaskLoader<RSSChannel> {
	String mUrl;
	String mData;
	/**
	 * Stays true until resetParam sets it.
	 */
	boolean isRefresh = true;
	RSSChannel mChannel;

	public AppListLoader(Context context) {
		super(context);
	}

	public void resetParam(String url, String data, boolean isRefresh) {
		this.mUrl = url;
		this.isRefresh = isRefresh;
		this.mData = data;
	}

	@Override
	public RSSChannel loadInBackground() {
		RSSChannel channel = null;
		// An empty URL skips any request and returns null.
		if (!TextUtils.isEmpty(mUrl)) {
			if (TextUtils.isEmpty(mData)) {
				BaseContent.getInstance(getContext()).requestChannel(mUrl,
						isRefresh, null, null);
			} else {
				BaseContent.getInstance(getContext()).requestChannel(mUrl,
						null, null, mData, isRefresh, null);
			}
			// The request fills BaseContent, and the parsed channel is then read back from it
			// keyed by the same URL.
			channel = BaseContent.getInstance(getContext()).getJSONChannel(
					mUrl);
		}
		return channel;
	}

	@Override
	public void deliverResult(RSSChannel channel) {
		if (isReset()) {
			// An async query came in while the loader is stopped.We
			// don't need the result.
			if (channel != null) {
				onReleaseResources(channel);
			}
		}
		RSSChannel oldApps = channel;
		mChannel = channel;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(channel);
		}

		if (oldApps != null) {
			onReleaseResources(oldApps);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		if (mChannel != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mChannel);
		}

		// Loads again when the content was marked changed, or when there is no cached result.
		if (takeContentChanged() || mChannel == null) {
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
		// Attemptto cancel the currentload task if possible.
		cancelLoad();
	}

	@Override
	public void onCanceled(RSSChannel channel) {
		super.onCanceled(channel);
		onReleaseResources(channel);
	}

	@Override
	protected void onReset() {
		super.onReset();

		// Any running load is cancelled before the cached result is dropped.
		onStopLoading();

		if (mChannel != null) {
			onReleaseResources(mChannel);
			mChannel = null;
		}
	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(RSSChannel apps) {
		// For a simple List<>
		// there is nothing to do.For something like a Cursor, we
		// would close it here.
	}
}
