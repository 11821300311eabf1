/*
 * Shows a paged video list under a header of up to five flipping banner images, and turns taps on
 * banners and rows into screens or actions. onActivityCreated sets things up in order: it adds the
 * header before the adapter, starts the loader with the fragment arguments, then sets the banner
 * click handlers, the handler, the banner fetch and a delayed flip start. Loader results arrive in
 * onLoadFinished, which fills mVideo, mIds and the adapter; a null result shows the network panel
 * with a retry button. Banner data is fetched on background threads and kept in banners. Each
 * image that arrives is reported to mHandler as message 2 carrying "index|url", while message 1
 * starts the flipper.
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

import com.jaldedex.adapter.VideoListAdapter;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSBanners;
import org.telrivio.stealthp.rsslib.RSSBannersItem;
import org.telrivio.stealthp.rsslib.RSSVideo;
import org.telrivio.stealthp.rsslib.RSSVideoItem;

public class VideoListFragment extends VideoBaseListFragment implements LoaderManager.LoaderCallbacks<RSSVideo>{
	
    SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	View ivBanner;
	String mCurFilter;
	/**
	 * initLoader, restartLoader, reLoader and the retry button all use this same id, so they all
	 * act on one loader.
	 */
	int loaderId = 142;
	
	private Context mContext=null;
	private Activity mActivity=null;
	private ViewFlipper viewFlipper=null;
	/**
	 * Index i matches mImageViewIds[i] and banner item i, and message 2 only accepts indexes 0 to
	 * 4.
	 */
	private ImageView[] mImageViews = new ImageView[5];
	private int[] mImageViewIds = new int[] { R.id.imgView0, R.id.imgView1,R.id.imgView2,R.id.imgView3,R.id.imgView4 };
	/**
	 * The banner thread writes this and the click handlers read it on the UI thread; it stays null
	 * until that thread has parsed a response, so taps before then do nothing.
	 */
	private RSSBanners banners;
    private String sHost="";
    private Handler mHandler;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity=getActivity();
		mContext=mPageView.getContext();
		
		sHost=DuoCommond.getHost(mContext);
		
		//添加banner
		setListAdapter(null);
		// The adapter is cleared and the banner header added before mAdapter is set, because the
		// header must be in the list before setListAdapter for it to show.
		LayoutInflater inflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.banners, null,false);
		getListView().addHeaderView(view);
		mAdapter = new VideoListAdapter(getActivity(),getListView(),((BaseFragmentActivity)getActivity()).handler);
		setListAdapter(mAdapter);
		setListShown(false);
		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		loadListFooterView(getListView());
        // Reconnects to an existing loader with this id, or creates one through onCreateLoader
        // with the fragment arguments.
        getLoaderManager().initLoader(loaderId, getArguments(), this);
		
		viewFlipper=(ViewFlipper) view.findViewById(R.id.vf_banners);
		
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i] = (ImageView) view.findViewById(mImageViewIds[i]);
			mImageViews[i].setClickable(true);
			mImageViews[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The view tag must be a numeric string; it picks the banner item by index, so
					// a tag of "2" opens banners.getItem(2).
					int imgTag=Integer.valueOf((String)v.getTag());
					if (banners!=null) {
						RSSBannersItem item = banners.getItem(imgTag);
						if (item!=null) {
							int typeId=item.getTypeId();
					        String webPageUrl=item.getWebPageUrl();
					        String []linkFields=null;
					        if (webPageUrl!=null) {
					        	// Link fields are pipe-separated; for example "a|b|c" gives three
					        	// fields, which is enough for type 4 to open "c" but too few for
					        	// types 6 to 9, so those are skipped.
					        	linkFields=webPageUrl.trim().split("\\|");
							}
							// typeId 0 and any value not listed below do nothing.
							if (typeId==1) {//0.没有跳转页面
								//1.商品分类跳转
								Intent intent=new Intent(mActivity,GoodsSubCateActivity.class);
								intent.putExtra("title", item.getTitle());
								intent.putExtra("id", String.valueOf(item.getGoodsCateId()));
								mActivity.startActivity(intent);	
							}else if (typeId==2) {//2.商品详细
								//商品详细
								Intent intent=new Intent(mActivity,GoodsDetailActivity.class);
								intent.putExtra("id", String.valueOf(item.getGoodsId()));
								mActivity.startActivity(intent);
							}else if (typeId==3) {//3.more列表
								//more列表
								Intent intent =new Intent(mActivity,MoreItemActivity.class);
								intent.putExtra("title", item.getTitle());
								intent.putExtra("url", DuoCommond.getHost(mActivity)+"client/more/item"+"?id="+String.valueOf(item.getMoreId()));
								mActivity.startActivity(intent);
							}else if  (typeId==4) {//4.webviewActivit
								//webviewActivit
								if (linkFields!=null&&linkFields.length>=3) {
									Intent intent =new Intent(mActivity,WebviewActivity.class);
									intent.putExtra("title", item.getTitle());
									intent.putExtra("url", linkFields[2]);
									mActivity.startActivity(intent);
								}
							}else if (typeId==5) {//5.单个app内容
								//单个app内容
								Intent intent =new Intent(mActivity,DetailActivity.class);
								intent.putExtra("title", item.getTitle());
								intent.putExtra("id", String.valueOf(item.getApkId()));
								mActivity.startActivity(intent);
							}else if (typeId==6||typeId==7) {//6.URL下载
								//URL下载
								try{
									String name=item.getTitle();
									// Types 6 and 7 need six fields: download URL at 2, package at
									// 3, version code at 4 and version name at 5; if the version
									// code is not numeric, the exception is caught and no download
									// starts.
									if (linkFields!=null&&linkFields.length>=6) {
									String newUrl=linkFields[2];
									String pkg=linkFields[3];
									int vercode=Integer.valueOf(linkFields[4]);
									String vername=linkFields[5];
									MarketCommond.startDownThread(mContext,name, newUrl, 0L, pkg, null, vercode, vername, null);
									}
								}catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}else if (typeId==8) {//8.运行应用
								try{
									// Field 4 holds the package to launch, so at least five fields
									// are needed; any failure is swallowed.
									if (linkFields!=null&linkFields.length>=5) {
									String pkg=linkFields[4];
									MarketCommond.apkRunWithoutMsg(mContext, pkg);
									}
								}catch (Exception e) {
								}
							}else if (typeId==9) {//9.内嵌运行
								try{
									// Type 9 also passes fields 2 and 3 to the opened screen as
									// hiddenFlag and keepTime.
									if (linkFields!=null&linkFields.length>=5) {
									String pkg=linkFields[4];
									Intent intent=new Intent(mActivity,AppOnlyOpenAndHiddenActivity.class);
									intent.putExtra("pkg", pkg);
									intent.putExtra("hiddenFlag",linkFields[2]);
									intent.putExtra("keepTime", linkFields[3]);
									mActivity.startActivity(intent);
									}
								}catch (Exception e) {
								}
							}
						}
					}
					
				}});
		}
		
		
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the UI thread that created it, so the banner threads send their view
				// updates through here.
				switch (msg.what) {
				case 1:
					viewFlipper.setAutoStart(true);
					viewFlipper.setFlipInterval(3000);
					if (viewFlipper.isAutoStart()&& !viewFlipper.isFlipping()) {
						viewFlipper.startFlipping();
					}
					break;
				case 2:
					// obj is "index|url" from RequestRunnable; a URL that contains a pipe splits
					// into more than two parts and its image is dropped, and an empty index leaves
					// bannerIndex at -1, which the range check rejects.
					String [] parts=((String)msg.obj).split("\\|");
					int bannerIndex = -1;
					if (parts.length == 2) {
						if (parts[0].length() > 0)
							bannerIndex = Integer.valueOf(parts[0]);
						String imgUrl = parts[1];
						
						Bitmap bmp = null;
						if (!TextUtils.isEmpty(imgUrl)) {
							// The bitmap is read back from the BaseContent cache that requestImage
							// filled, and it is only set for indexes 0 to 4.
							if ((bmp = BaseContent.getInstance(mActivity).getCacheBitmap(imgUrl, 0, 0)) != null &&(bannerIndex > -1) && (bannerIndex < 5)) {
								mImageViews[bannerIndex].setImageBitmap(bmp);
							}
						}
					}
					break;
				}
			}			
		};
		GetBannersTask();
		
		// After a 5 second delay, message 1 starts the flipper, which then moves on every 3000 ms.
		new Thread(new Runnable() {			 
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			    Message msg = new Message();
			    msg.what = 1;
			    msg.obj = null;
			    mHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Runs the load again with the current fragment arguments.
	 */
	public void reLoader() {
        getLoaderManager().restartLoader(loaderId, getArguments(), this);
	}
	
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
    	if(mVideo!=null){
    		// Header rows come first, so with one header, position 3 maps to item 2, and a tap on
    		// the banner header gives -1 and is ignored.
    		int clickPos=position-l.getHeaderViewsCount();
    		if(clickPos >=0){
	    		Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
	    		intent.putExtra("id",mVideo.getItem(clickPos).getId());
	    		getActivity().startActivity(intent);
    		}
    	}
    }
    
	@Override
	public Loader<RSSVideo> onCreateLoader(int id, Bundle args) {
		VideoListLoader loader=new VideoListLoader(getActivity());
		setParam(loader,args);
		return loader;
	}
	/**
	 * Reads url, data and refresh from args, so args must be non-null; it also puts the panels
	 * back into the loading state before each load.
	 */
	private void setParam(VideoListLoader loader,Bundle args){
		String url=args.getString("url");
		String data=args.getString("data");
		boolean refresh= args.getBoolean("refresh");
		getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url,data,refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSVideo> loader, RSSVideo rssVideo) {
		  getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		  setListShown(true);
		  // A null result means loadInBackground had no URL or got nothing it could parse; the
		  // retry button forces a refresh.
		  if(null == rssVideo){
			  getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);	
			  getView().findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// refresh is written into the shared arguments, so later loads also ask
						// for a refresh.
						getArguments().putBoolean("refresh", true);
						Loader<RSSVideo> loader = getLoaderManager().getLoader(loaderId);
						if(null != loader){
							setParam((VideoListLoader)loader,getArguments());
						}
						// restartLoader builds a new loader through onCreateLoader, which applies
						// the same arguments again.
						getLoaderManager().restartLoader(loaderId, getArguments(), VideoListFragment.this);
					}
				});
		  }else{
			  getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
			// Set the new data in the adapter.
			mVideo = rssVideo;	
			// A first page, also one loaded again, starts the paging over: its ids are the ones
			// shown, and no next link has been asked for yet.
			mIds.clear();
			scrollUrls.clear();
			for (RSSVideoItem item : rssVideo.getItems()) {
				mIds.add(item.getId());
			}
			// An empty list shows the no-items text instead of a blank list.
			if(mVideo.getItems().size()==0)setEmptyText(getActivity().getText(R.string.no_applications));
			mAdapter.setData(rssVideo);
			// The list should now be shown.
	        if (isResumed()) {
	            setListShown(true);
	        } else {
	            setListShownNoAnimation(true);
	        }
		  }
	}

	@Override
	public void onLoaderReset(Loader<RSSVideo> loader) {
		// Drops the ids and the adapter data so nothing still points to the discarded result.
		mIds.clear();
		mAdapter.setData(null);
	}
	
    public void onResume() {
        super.onResume();
        if(mAdapter!=null)mAdapter.onReload();
    }
    //获取banners
    private void GetBannersTask(){
    	new Thread(){
			@Override
			public void run() {
				// Runs the banner request and parse off the UI thread; it uses at most the first
				// five items, starts one image thread for each, and skips empty image URLs.
				String urlBanners=sHost+"client/banners/data?flag=2";
				BaseContent.getInstance(mContext).requestChannel(urlBanners, null, null, null, false, null);
				banners = BaseContent.getInstance(mContext).getJSONBanners(urlBanners);
				if(banners!=null){
					for (int i = 0; i < 5; i++) {
						 RSSBannersItem  item= banners.getItem(i);
						 if(item!=null){							
							 String imgUrl = item.getImgUrl();
							 // getImgUrl must not return null here, since equals is called on it.
							 if (!imgUrl.equals("")) {
								 RequestRunnable runnable= new RequestRunnable(mActivity, imgUrl, false, i);
								 Thread thread=new Thread(runnable);
								 thread.start();
							 }
						 }
					}
				}	
			}
    	}.start();
	}
    
	/**
	 * Downloads one banner image, then reports it to mHandler as message 2 with "index|url", and
	 * the handler takes the bitmap from the cache; on failure the stack trace is printed and no
	 * message is sent.
	 */
	public class RequestRunnable implements Runnable {
		Context mContext=null;
		String mUrl=null;
		boolean mIsRefresh=false;
		int mIndex=-1;
		public RequestRunnable(Context c, String url, boolean isRefresh,int index) {
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
			mIndex=index;
		}

		@Override
		public void run() {
			try {
				BaseContent.getInstance(mActivity).requestImage(mContext, mUrl);
				 Message msg = new Message();
				 msg.what = 2;
				 msg.obj = String.valueOf(mIndex)+'|'+mUrl;
				 mHandler.sendMessage(msg);
				} catch (Exception e) {
				   e.printStackTrace();
			}
		}
	}	
}
