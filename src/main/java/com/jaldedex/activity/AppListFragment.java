/*
 * Shows a list of apps loaded from a channel URL, with a banner image as list header and a loading
 * footer. onActivityCreated builds the header and adapter, then starts the loader with the
 * fragment arguments. onCreateLoader passes "url", "data" and "refresh" from those arguments to an
 * AppListLoader. onLoadFinished either shows the network-error panel with a retry button that sets
 * refresh and restarts the loader, or stores the channel, fills the adapter and sets up the banner
 * image and where a banner tap leads.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.jaldedex.adapter.AppListAdapter;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class AppListFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<RSSChannel> {
	ImageView ivBanner;
	/**
	 * The same id is used by initLoader, by getLoader and by restartLoader on retry, so all three
	 * must agree.
	 */
	int loaderId = 102;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On older ListView versions a header must be added before an adapter is set, so the
		// adapter is cleared first and set only after addHeaderView.
		setListAdapter(null);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.home_banner, null, false);
		ivBanner = (ImageView) view.findViewById(R.id.iv_banner);
		ivBanner.setClickable(true);
		getListView().addHeaderView(view);
		mAdapter = new AppListAdapter(getActivity(), getListView(),
				((BaseFragmentActivity) getActivity()).handler);
		setListAdapter(mAdapter);
		setListShown(false);
		loadListFooterView(getListView());
		// initLoader reuses a loader that already has this id; otherwise it calls onCreateLoader.
		// getArguments() must be non-null because setParam reads from it.
		getLoaderManager().initLoader(loaderId, getArguments(), this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mChannel != null) {
			// Header rows are counted in position: with the single banner header, position 1 maps
			// to item 0, and a tap on the banner gives -1 and is ignored.
			int index = position - l.getHeaderViewsCount();
			if (index >= 0) {
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("id", mChannel.getItem(index).getId());
				getActivity().startActivity(intent);
			}
		}
	}

	String mCurFilter;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

	@Override
	public Loader<RSSChannel> onCreateLoader(int id, Bundle args) {
		AppListLoader loader = new AppListLoader(getActivity());
		setParam(loader, args);
		return loader;
	}

	/**
	 * Also resets the screen to its loading state: the error panel is hidden and the progress
	 * image is shown. "refresh" defaults to false when absent.
	 */
	private void setParam(AppListLoader loader, Bundle args) {
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh", false);
		getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSChannel> loader, RSSChannel apps) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		setListShown(true);
		// The loader returns null when the URL is empty or no channel could be read, and both
		// cases show the retry panel.
		if (apps == null) {
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.btn_refresh).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Writing into the arguments bundle makes every later load, including
							// ones after a configuration change, ask for a refresh.
							getArguments().putBoolean("refresh", true);
							Loader<RSSChannel> loader = getLoaderManager()
									.getLoader(loaderId);
							if (loader != null) {
								setParam((AppListLoader) loader, getArguments());
							}
							// restartLoader builds a new loader through onCreateLoader, which
							// reads the same updated arguments.
							getLoaderManager().restartLoader(loaderId,
									getArguments(), AppListFragment.this);
						}
					});

		} else {
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.GONE);
			mChannel = apps;
			firstPageLoaded(apps, mIds, scrollUrls);
			if (mChannel.getItems().size() == 0) {
				setEmptyText(getActivity()
						.getText(R.string.no_applications));
			}
			mAdapter.setData(apps);
			// The channel's feedback field is used as the banner image URL.
			String bannerUrl = apps.getFeedback();
			Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(
					bannerUrl, 0, 0);
			// The cached bitmap is tried first. On a miss, an empty URL hides the banner;
			// otherwise a placeholder is shown while RequestImageTask fetches the image.
			if (bmp == null) {
				if (bannerUrl.equals("")) {
					ivBanner.setVisibility(View.GONE);
				} else {
					ivBanner.setImageResource(R.drawable.banner);
					RequestImageTask dTask = new RequestImageTask();
					dTask.execute(bannerUrl);
				}
			} else {
				ivBanner.setImageBitmap(bmp);
			}
			ivBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(mChannel.getFavLink())) {
						// The link must split on "|" into exactly six fields. Field 0 picks the
						// target, field 5 is the title, and fields 1 to 4 hold the id for targets
						// 1 to 4. For example, "3|a|b|42|c|T" opens WebviewActivity on host +
						// "client/enjory/item?id=42" with title T.
						String[] linkto = mChannel.getFavLink().split("\\|");
						if (linkto.length != 6) {
							return;
						}
						if ("1".equals(linkto[0])) {
							Intent intent = new Intent(getActivity(),
									GoodsSubCateActivity.class);
							intent.putExtra("title", linkto[5]);
							intent.putExtra("id", linkto[1]);
							getActivity().startActivity(intent);

						} else if ("2".equals(linkto[0])) {
							Intent intent = new Intent(getActivity(),
									DetailActivity.class);
							intent.putExtra("title", linkto[5]);
							intent.putExtra("id", linkto[2]);
							getActivity().startActivity(intent);
						} else if ("3".equals(linkto[0])) {
							Intent intent = new Intent(getActivity(),
									WebviewActivity.class);
							intent.putExtra("title", linkto[5]);
							intent.putExtra("url", DuoCommond
									.getHost(getActivity())
									+ "client/enjory/item?id=" + linkto[3]);
							getActivity().startActivity(intent);
						} else if ("4".equals(linkto[0])) {
							Intent intent = new Intent(getActivity(),
									MoreItemActivity.class);
							intent.putExtra("title", linkto[5]);
							intent.putExtra("url", DuoCommond
									.getHost(getActivity())
									+ "client/more/item?id=" + linkto[4]);
							getActivity().startActivity(intent);
						}
					}
				}
			});
			// The list is shown with animation only while the fragment is resumed.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSChannel> loader) {
		// Clears the tracked ids and the adapter data so rows from a discarded channel are not
		// shown.
		mIds.clear();
		mAdapter.setData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is null until onActivityCreated has run. The installed-app data is refreshed
		// before the adapter reloads so rows reflect current installs.
		if (mAdapter != null) {
			MarketCommond.initDBInstalledApp(getActivity());
			mAdapter.onReload();
		}
	}

	/**
	 * Downloads the banner into the BaseContent cache off the main thread and returns the URL.
	 * onPostExecute then reads the cached bitmap back by that URL. Failures are only printed.
	 */
	class RequestImageTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPostExecute(String result) {
			try {
				ivBanner
						.setImageBitmap(BaseContent.getInstance(getActivity())
								.getCacheBitmap(result, 0, 0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			try {
				BaseContent.getInstance(getActivity()).requestImage(
						getView().getContext(), url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return url;
		}
	}
}
