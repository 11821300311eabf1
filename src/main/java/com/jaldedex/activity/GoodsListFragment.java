/*
 * Shows a list of goods loaded through a GoodsListLoader, with a header of up to five banner
 * images above it. onActivityCreated inflates the banner header, attaches the adapter and starts
 * the loader. setParam copies the "url", "data" and "refresh" entries of the fragment's arguments
 * into the loader. GetBannersTask fetches the banners on a background thread and starts one
 * RequestRunnable per image; each RequestRunnable posts "index|url" to mHandler, which sets the
 * cached bitmap on the main thread, while a separate thread posts a start-flipping message after
 * five seconds. Tapping a banner switches on its type id to open another screen, start a download
 * or launch an app.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.jaldedex.adapter.GoodsListAdapter;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSBanners;
import org.telrivio.stealthp.rsslib.RSSBannersItem;
import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItem;

public class GoodsListFragment extends GoodsBaseListFragment implements
		LoaderManager.LoaderCallbacks<RSSGoods> {

	String mCurFilter;
	/**
	 * Id under which the goods loader is registered; reLoader and the retry button both find and
	 * restart the loader by this same id.
	 */
	int loaderId = 142;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	View ivBanner;
	
	// for banner
	private Context mContext = null;
	private Activity mActivity = null;
	private RSSBanners banners;
	private ViewFlipper viewFlipper = null;
	//banner image view
	private ImageView[] mImageViews = new ImageView[5];
	/**
	 * Matched by index to mImageViews, so banner i is shown in the view with the i-th id; both
	 * arrays hold five entries, the same bound used when fetching and placing banner images.
	 */
	private int[] mImageViewIds = { R.id.imgView0, R.id.imgView1, R.id.imgView2, R.id.imgView3, R.id.imgView4 };
    private Handler mHandler;
	/**
	 * Server base address, read once in onActivityCreated; the banner request URL is built by
	 * appending a path to it.
	 */
	private String sHost="";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setListAdapter(null);
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.banners, null, false);
		// Context used later by the banner threads and downloads; the header was inflated with the
		// activity's inflater, so this is the activity's context.
		mContext = view.getContext();
		mActivity = this.getActivity();
		sHost = DuoCommond.getHost(mContext);
		//Add banner header to ListView
		getListView().addHeaderView(view);
		
		// The adapter is attached only after the banner header is added, since older ListView
		// versions reject addHeaderView once an adapter is set.
		mAdapter = new GoodsListAdapter(getActivity(), getListView(),((BaseFragmentActivity) getActivity()).handler);
		setListAdapter(mAdapter);
		// The list stays hidden behind its progress display until onLoadFinished shows it.
		setListShown(false);
		this.loadListFooterView(getListView());
		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(loaderId, getArguments(), this);		
		
		// banner
		viewFlipper = (ViewFlipper)view.findViewById(R.id.vf_banners);
		for(int i=0; i<mImageViews.length; i++) {
			mImageViews[i] = (ImageView)view.findViewById(mImageViewIds[i]);
			mImageViews[i].setClickable(true);
			mImageViews[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The view's tag must be a numeric string naming the banner index, e.g. tag
					// "2" selects banners.getItem(2).
					int imgTag = Integer.valueOf((String) v.getTag());
					if (GoodsListFragment.this.banners != null) {
						RSSBannersItem item = GoodsListFragment.this.banners
								.getItem(imgTag);
						if (item != null) {
							int typeId = item.getTypeId();
							String webPageUrl = item.getWebPageUrl();
							String[] linkFields = null;
							if (webPageUrl != null) {
								// The link is a '|'-separated record whose fields depend on the
								// type: with six fields f0..f5, types 6 and 7 read f2 as download
								// URL, f3 as package, f4 as version code and f5 as version name.
								linkFields = webPageUrl.trim().split("\\|");
							}
							// Type 1 opens the goods sub-category screen for the item's category
							// id, passed as a string like every id extra here.
							if (typeId == 1) {
								Intent intent = new Intent(mActivity,
										GoodsSubCateActivity.class);
								intent.putExtra("title", item.getTitle());
								intent.putExtra("id", String.valueOf(item
										.getGoodsCateId()));
								mActivity.startActivity(intent);
							} else if (typeId == 2) {
								Intent intent = new Intent(mActivity,
										GoodsDetailActivity.class);
								intent.putExtra("id", String.valueOf(item.getGoodsId()));
								mActivity.startActivity(intent);
							} else if (typeId == 3) {// more
								// The page URL is the host followed by client/more/item?id= and
								// the more id, e.g. more id 7 ends in "?id=7".
								Intent intent = new Intent(mActivity,
										MoreItemActivity.class);
								intent.putExtra("title", item.getTitle());
								intent.putExtra("url", new StringBuilder(
										String.valueOf(DuoCommond.getHost(mActivity)))
										.append("client/more/item?id=")
										.append(String.valueOf(item.getMoreId()))
										.toString());
								mActivity.startActivity(intent);
							} else if (typeId == 4) {// html
								// Needs at least three fields, field 2 being the page URL; a
								// shorter record makes the tap do nothing.
								if (linkFields != null && linkFields.length >= 3) {
									Intent intent = new Intent(mActivity, WebviewActivity.class);
									intent.putExtra("title", item.getTitle());
									intent.putExtra("url", linkFields[2]);
									mActivity.startActivity(intent);
								}
							} else if (typeId == 5) {// app 详情
								Intent intent = new Intent(mActivity,
										DetailActivity.class);
								intent.putExtra("title", item.getTitle());
								intent.putExtra("id", String.valueOf(item
										.getApkId()));
								mActivity.startActivity(intent);
							} else if (typeId == 6 || typeId == 7) {// 下载安装
								try {
									String name = item.getTitle();
									// All six fields must be present; a non-numeric version code
									// throws NumberFormatException, which is only printed, so
									// nothing is downloaded.
									if (linkFields != null && linkFields.length >= 6) {
										String newUrl = linkFields[2];
										String pkg = linkFields[3];
										int vercode = Integer.valueOf(linkFields[4]);
										String vername = linkFields[5];
										MarketCommond.startDownThread(mContext, name, newUrl, 0L, pkg, null, vercode, vername, null);
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							} else if (typeId == 8) {// 启动应用
								try {
									// Field 4 names the package to launch; any failure is
									// swallowed and the tap has no effect.
									if (linkFields != null && linkFields.length >= 5) {
										String pkg = linkFields[4];
										MarketCommond
												.apkRunWithoutMsg(mContext, pkg);
									}
								} catch (Exception e) {
								}
							} else if (typeId == 9) {// 启动应用并隐藏应用
								try {
									if (linkFields != null && linkFields.length >= 5) {
										String pkg = linkFields[4];
										// Passes field 4 as the package, field 2 as hiddenFlag and
										// field 3 as keepTime, all as strings.
										Intent intent = new Intent(mActivity,
										AppOnlyOpenAndHiddenActivity.class);
										intent.putExtra("pkg", pkg);
										intent.putExtra("hiddenFlag", linkFields[2]);
										intent.putExtra("keepTime", linkFields[3]);

										mActivity.startActivity(intent);
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			});
		}
		
		// Created on the main thread, so it runs there; worker threads send it messages rather
		// than touching views. what 1 starts flipping; what 2 carries "index|url" of a downloaded
		// banner image.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 启动flipping
					viewFlipper.setAutoStart(true);
					viewFlipper.setFlipInterval(3000);
					// The isFlipping check keeps a repeated message 1 from restarting a flipper
					// that is already running.
					if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
						viewFlipper.startFlipping();
					}
					break;
				case 2:
					String str = (String) msg.obj;
					// "3|url" gives index 3 and the URL; an empty index leaves -1, so no view is
					// set; a string that does not split into exactly two parts, such as a URL that
					// itself contains '|', is ignored.
					String[] parts = str.split("\\|");
					int bannerIndex = -1;
					if (parts.length == 2) {
						if (parts[0].length() > 0) {
							bannerIndex = Integer.valueOf(parts[0]);
						}

						String imgUrl = parts[1];
						if (TextUtils.isEmpty(imgUrl))
							return;
						// RequestRunnable stores the image in the BaseContent cache before sending
						// this message, so the bitmap is read from that cache.
						Bitmap bmp = BaseContent.getInstance(mActivity)
								.getCacheBitmap(imgUrl, 0, 0);
						// set image
						if (bmp != null && bannerIndex > -1 && bannerIndex < 5) {
							mImageViews[bannerIndex].setImageBitmap(bmp);
						}
					}
					break;
				}
			}
		};
		//request banners, once the handler that shows them is set
		GetBannersTask();

		// Waits five seconds off the main thread, then sends message 1; an interrupt is only
		// printed and the message is still sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msgOut = new Message();
				msgOut.what = 1;
				msgOut.obj = null;
				mHandler.sendMessage(msgOut);
			}
		}).start();
		
	}
	
	/**
	 * Restarting makes the LoaderManager call onCreateLoader again, so setParam reads the current
	 * arguments afresh.
	 */
	public void reLoader() {
		getLoaderManager().restartLoader(loaderId, getArguments(), this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public Loader<RSSGoods> onCreateLoader(int id, Bundle args) {
		GoodsListLoader loader = new GoodsListLoader(getActivity());
		setParam(loader, args);
		return loader;
	}

	/**
	 * The bundle must be non-null and the fragment's view must exist. Each call hides the error
	 * panel and shows the progress image before the load begins.
	 */
	private void setParam(GoodsListLoader loader, Bundle bundle) {
		String url = bundle.getString("url");
		String data = bundle.getString("data");
		boolean refresh = bundle.getBoolean("refresh", false);
		getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSGoods> loader, RSSGoods channel) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		setListShown(true);
		// A null result, e.g. from an empty URL or a failed fetch, shows the retry panel instead
		// of the list.
		if (channel == null) {
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.btn_refresh).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// refresh is written into the shared arguments bundle, so both the
							// existing loader and the one restartLoader builds through
							// onCreateLoader request with refresh true.
							getArguments().putBoolean("refresh", true);
							Loader<RSSGoods> loader = getLoaderManager()
									.getLoader(loaderId);
							if (loader != null)
								setParam((GoodsListLoader) loader, getArguments());
							getLoaderManager().restartLoader(loaderId,
									getArguments(), GoodsListFragment.this);
						}
					});
		} else {
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.GONE);
			mGoods = channel;
			// A first page, also one loaded again, starts the paging over: its ids are the ones
			// shown, and no next link has been asked for yet.
			mIds.clear();
			scrollUrls.clear();
			for (RSSGoodsItem item : channel.getItems()) {
				mIds.add(item.getId());
			}
			// An empty page shows the no_applications text instead of a blank list.
			if (mGoods.getItems().size() == 0) {
				setEmptyText(getActivity().getText(R.string.no_applications));
			}
			mAdapter.setData(channel);
			// Animates the list in only when the fragment is resumed and visible; otherwise it
			// appears without animation.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSGoods> loader) {
		// The loader's data is being discarded, so the ids and adapter contents built from it are
		// dropped too.
		mIds.clear();
		mAdapter.setData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// mAdapter is assigned only in onActivityCreated, so it is checked before use.
		if (mAdapter != null) {
			mAdapter.onReload();
		}
	}

	/**
	 * Runs on its own thread: it requests the banner channel at sHost +
	 * "client/banners/data?flag=0", then reads the parsed banners for that same URL. For each of
	 * the first five items with a non-empty image URL, it starts one RequestRunnable thread.
	 * mHandler is set before this is called because those threads send to it.
	 */
	private void GetBannersTask(){
		new Thread(){
            public void run() {
            	String urlBanners = sHost + "client/banners/data?flag=0";
            	BaseContent.getInstance(mContext).requestChannel(urlBanners, null,null, null,  false, null);
            	banners = BaseContent.getInstance(mContext).getJSONBanners(urlBanners);
            	if (banners != null) {
					for (int i = 0; i < 5; i++) {
						RSSBannersItem item = banners.getItem(i);
						if (item != null) {
							String imgUrl = item.getImgUrl();
							if (!imgUrl.equals("")) {
								RequestRunnable runnable = new RequestRunnable(
										mActivity, imgUrl, false, i);
								Thread thread = new Thread(runnable);
								thread.start();
							}
						}
					}
				}
            };
        }.start();
	}
	
	/**
	 * Downloads one banner image into the BaseContent cache, then sends message 2 so mHandler
	 * places it in the view at mIndex; if the download throws, the exception is printed and no
	 * message is sent.
	 */
	public class RequestRunnable implements Runnable {
		Context mContext;
		String mUrl;
		boolean mIsRefresh;
		int mIndex;
		
		public RequestRunnable(Context c, String url, boolean isRefresh, int index) {
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
			mIndex = index;
		}
		
		public void run() {
			try {
				BaseContent.getInstance(mActivity).requestImage(mContext, mUrl);
				Message msgOut = new Message();
				msgOut.what = 2;
				// e.g. index 1 gives "1|" followed by the image URL, which the handler splits back
				// on '|'.
				msgOut.obj = mIndex + "|" + mUrl;
				mHandler.sendMessage(msgOut);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
