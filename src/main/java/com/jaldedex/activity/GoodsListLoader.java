/*
 * Loads one page of goods in the background for GoodsListFragment. resetParam must run before a
 * load to set the URL, optional post data and refresh flag. loadInBackground asks BaseContent to
 * fetch the channel through one of two request calls, depending on whether post data is present,
 * then reads the parsed result for that URL. The last result is kept in mGoods, so onStartLoading
 * can deliver it again without refetching.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.torvonix.util.BaseContent;

import org.telrivio.stealthp.rsslib.RSSGoods;

public class GoodsListLoader extends AsyncTaskLoader<RSSGoods> {

	RSSGoods mGoods;
	String mUrl;
	String mData;
	/**
	 * Defaults to true but is always overwritten by resetParam from the fragment's "refresh"
	 * argument.
	 */
	boolean isRefresh = true;

	public GoodsListLoader(Context context) {
		super(context);
	}
	
	public void resetParam(String url, String data, boolean isRefresh) {
		this.mUrl = url;
		this.isRefresh = isRefresh;
		this.mData = data;
	}

	@Override
	public RSSGoods loadInBackground() {
		RSSGoods rssExchange = null;
		// An empty URL skips all requests and yields null, which the fragment shows as its retry
		// panel.
		if (!TextUtils.isEmpty(mUrl)) {
			if (TextUtils.isEmpty(mData)) {
				BaseContent.getInstance(getContext())
						.requestChannel(mUrl, isRefresh, null, null);
			} else {
				BaseContent.getInstance(getContext())
						.requestChannel(mUrl, null, null, mData, isRefresh, null);
			}
			rssExchange = BaseContent.getInstance(getContext()).getJSONExchange(
					mUrl);
		}
		return rssExchange;
	}

	@Override
	public void deliverResult(RSSGoods goods) {
		if (isReset()) {
			if (goods != null) {
				onReleaseResources(goods);
			}
		}
		RSSGoods oldGoods = goods;
		mGoods = goods;

		// A result is only handed on while the loader is started; it stays in mGoods either way
		// for onStartLoading to deliver later.
		if (isStarted()) {
			super.deliverResult(goods);
		}

		if (oldGoods != null) {
			onReleaseResources(oldGoods);
		}
	}

	@Override
	protected void onStartLoading() {
		if (mGoods != null) {
			deliverResult(mGoods);
		}
		// Fetches when nothing is cached yet or the content-changed flag was set; otherwise the
		// cached result alone is delivered.
		if (takeContentChanged() || mGoods == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();

	}

	@Override
	public void onCanceled(RSSGoods channel) {
		super.onCanceled(channel);

		onReleaseResources(channel);
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();

		// Dropping the cached result makes the next start fetch again.
		if (mGoods != null) {
			onReleaseResources(mGoods);
			mGoods = null;
		}
	}

	protected void onReleaseResources(RSSGoods goods) {
	}
}
