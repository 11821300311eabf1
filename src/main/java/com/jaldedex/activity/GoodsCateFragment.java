/*
 * Shows a goods category page with seven titled grids and a five-image banner flipper, filled by
 * background threads. onActivityCreated binds the views, then starts the work:
 * RequestRunnableCates requests the category list and posts message 0, and GetBannersTask loads
 * banner data and starts one RequestRunnable per image, each posting message 2. The Handler runs
 * on the main thread and does all view work. Message 0 splits items into the seven channels and
 * sizes the grids, message 1 starts the flipper, and message 2 sets a banner image. Grid and
 * banner clicks read the channels and banners that those messages fill, then open other
 * activities.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jaldedex.adapter.CateGridAdapter;
import com.jaldedex.util.DuoCommond;
import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSBanners;
import org.telrivio.stealthp.rsslib.RSSBannersItem;
import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

/**
 * Holds one tab label, description, grid, adapter and channel for each category slot from 1 to 7.
 * The numbered fields must stay in step, because the handler and the click listeners address them
 * by slot number.
 */
public class GoodsCateFragment extends Fragment {

	/**
	 * Written by the GetBannersTask thread and read by banner clicks, with no lock between them.
	 * It stays null until banner data loads, so a banner click before then does nothing.
	 */
	private RSSBanners banners;
    View mPageView;

	CateGridAdapter mAdapter1;
	CateGridAdapter mAdapter2;
	CateGridAdapter mAdapter3;
	CateGridAdapter mAdapter4;
	CateGridAdapter mAdapter5;
	CateGridAdapter mAdapter6;
    CateGridAdapter mAdapter7;
	GridView mGridView1;
	GridView mGridView2;
	GridView mGridView3;
	GridView mGridView4;
	GridView mGridView5;
	GridView mGridView6;
    GridView mGridView7;
	RSSChannel mChannel1;
	RSSChannel mChannel2;
	RSSChannel mChannel3;
	RSSChannel mChannel4;
	RSSChannel mChannel5;
	RSSChannel mChannel6;
    RSSChannel mChannel7;
	TextView tv_tab1;
	TextView tv_tab2;
	TextView tv_tab3;
	TextView tv_tab4;
	TextView tv_tab5;
	TextView tv_tab6;
    TextView tv_tab7;
	TextView tv_desc1;
	TextView tv_desc2;
	TextView tv_desc3;
	TextView tv_desc4;
	TextView tv_desc5;
	TextView tv_desc6;
    TextView tv_desc7;

	private Handler mHandler;
	/**
	 * Category list url, read by message 0 and by the refresh button. It is assigned in
	 * onActivityCreated before the first category request thread starts, so the handler always
	 * sees it set.
	 */
	String mUrl = null;
	private Context mContext = null;
    private Activity mActivity = null;

	// Banner views
	private ViewFlipper viewFlipper = null;
	/**
	 * Five banner slots. Index i pairs with mImageViewIds[i], banner item i, and the index carried
	 * in message 2, which the handler checks against 0 to 4.
	 */
	private ImageView mImageViews[] = new ImageView[5];
	private int mImageViewIds[] = { R.id.imgView0, R.id.imgView1,
			R.id.imgView2, R.id.imgView3, R.id.imgView4 };

	/**
	 * Host prefix used by GetBannersTask to build the banner url. It is filled in
	 * onActivityCreated before that task starts.
	 */
	private String sHost = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent, so no container layout params apply at inflate time. The view
		// is kept in mPageView because onActivityCreated finds every child through it.
		mPageView = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goods_catelist, null, false);
        return mPageView;
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The context is taken from the inflated view. The banner thread and the download and
        // launch calls later use it.
        mContext=mPageView.getContext();
        sHost = DuoCommond.getHost(mContext);

        // Hides the category panel and shows the progress image until message 0 arrives. That
        // message then chooses between the category panel and the network-status panel.
        mPageView.findViewById(R.id.cate_panel).setVisibility(View.GONE);
        mPageView.findViewById(R.id.progressImage).setVisibility(View.VISIBLE);

        // Each slot gets an empty channel now, so a click before data arrives sees size 0 and is
        // ignored.
        mChannel1 = new RSSChannel();
        tv_tab1 = (TextView) mPageView.findViewById(R.id.tv_tab1);
        tv_desc1 = (TextView) mPageView.findViewById(R.id.tv_desc1);
        mGridView1 = (GridView) mPageView.findViewById(R.id.gridview1);
        mAdapter1 = new CateGridAdapter(getActivity(), mGridView1);
        mGridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                // The position indexes mChannel1 directly, which holds because mAdapter1 is later
                // given this same channel. The title joins the tab text and the item title with a
                // dash, so tab "Shoes" and item "Boots" give "Shoes-Boots".
                if ((mChannel1 != null) && mChannel1.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab1.getText() + "-" + mChannel1.getItem(position).getTitle());
                    intent.putExtra("id", mChannel1.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        // Slots 2 to 7 repeat slot 1's wiring with their own numbered fields. A change to one
        // slot's click handling has to be copied to the others.
        mChannel2 = new RSSChannel();
        tv_tab2 = (TextView) mPageView.findViewById(R.id.tv_tab2);
        tv_desc2 = (TextView) mPageView.findViewById(R.id.tv_desc2);
        mGridView2 = (GridView) mPageView.findViewById(R.id.gridview2);
        mAdapter2 = new CateGridAdapter(getActivity(), mGridView2);
        mGridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                if ((mChannel2 != null) && mChannel2.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab2.getText() + "-" + mChannel2.getItem(position).getTitle());
                    intent.putExtra("id", mChannel2.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        mChannel3 = new RSSChannel();
        tv_tab3 = (TextView) mPageView.findViewById(R.id.tv_tab3);
        tv_desc3 = (TextView) mPageView.findViewById(R.id.tv_desc3);
        mGridView3 = (GridView) mPageView.findViewById(R.id.gridview3);
        mAdapter3 = new CateGridAdapter(getActivity(), mGridView3);
        mGridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                if ((mChannel3 != null) && mChannel3.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab3.getText() + "-" + mChannel3.getItem(position).getTitle());
                    intent.putExtra("id", mChannel3.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        mChannel4 = new RSSChannel();
        tv_tab4 = (TextView) mPageView.findViewById(R.id.tv_tab4);
        tv_desc4 = (TextView) mPageView.findViewById(R.id.tv_desc4);
        mGridView4 = (GridView) mPageView.findViewById(R.id.gridview4);
        mAdapter4 = new CateGridAdapter(getActivity(), mGridView4);
        mGridView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position,long id){
                if ((mChannel4 != null) && mChannel4.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab4.getText() + "-" + mChannel4.getItem(position).getTitle());
                    intent.putExtra("id", mChannel4.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        mChannel5 = new RSSChannel();
        tv_tab5 = (TextView) mPageView.findViewById(R.id.tv_tab5);
        tv_desc5 = (TextView) mPageView.findViewById(R.id.tv_desc5);
        mGridView5 = (GridView) mPageView.findViewById(R.id.gridview5);
        mAdapter5 = new CateGridAdapter(getActivity(), mGridView5);
        mGridView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                if ((mChannel5 != null) && mChannel5.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab5.getText() + "-" + mChannel5.getItem(position).getTitle());
                    intent.putExtra("id", mChannel5.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        mChannel6 = new RSSChannel();
        tv_tab6 = (TextView) mPageView.findViewById(R.id.tv_tab6);
        tv_desc6 = (TextView) mPageView.findViewById(R.id.tv_desc6);
        mGridView6 = (GridView) mPageView.findViewById(R.id.gridview6);
        mAdapter6 = new CateGridAdapter(getActivity(), mGridView6);
        mGridView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                if ((mChannel6 != null) && mChannel6.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab6.getText() + "-" + mChannel6.getItem(position).getTitle());
                    intent.putExtra("id", mChannel6.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

        mChannel7 = new RSSChannel();
        tv_tab7= (TextView) mPageView.findViewById(R.id.tv_tab7);
        tv_desc7 = (TextView) mPageView.findViewById(R.id.tv_desc7);
        mGridView7 = (GridView) mPageView.findViewById(R.id.gridview7);
        mAdapter7 = new CateGridAdapter(getActivity(), mGridView7);
        mGridView7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id){
                if ((mChannel7 != null) && mChannel7.getItems().size() != 0) {
                    Intent intent = new Intent(getActivity(), GoodsSubCateActivity.class);
                    intent.putExtra("title", tv_tab7.getText() + "-" + mChannel7.getItem(position).getTitle());
                    intent.putExtra("id", mChannel7.getItem(position).getId());
                    startActivity(intent);
                }
            }
        });

		viewFlipper = (ViewFlipper) mPageView.findViewById(R.id.vf_banners);

		// Binds each banner ImageView and gives it a click listener that opens a target chosen by
		// the banner item's type.
		for (int i = 0; i < mImageViews.length; i++) {
			mImageViews[i] = (ImageView)mPageView.findViewById(mImageViewIds[i]);
            mImageViews[i].setClickable(true);
            mImageViews[i].setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(android.view.View v) {
                    // The view's tag must be a numeric String: it is cast to String and parsed,
                    // and anything else throws inside the click.
                    int imgTag = Integer.valueOf((String)v.getTag());
                    //banner item
                    if (banners != null) {
                        // The tag value is the banner index. If banners has no item there, the
                        // click has no effect.
                        RSSBannersItem item = banners.getItem(imgTag);
                        if (item != null) {
                            Intent intent = null;
                            int typeId = item.getTypeId();
                            String[] linkFields = null;
                            // Extra parameters are packed into the web page url, separated by '|'
                            String webPageUrl = item.getWebPageUrl();
                            if(webPageUrl != null) {
                                // The regex escape makes '|' a literal separator, and trim drops
                                // surrounding whitespace. For "a|b|c", linkFields is
                                // ["a","b","c"], and type 4 would open "c".
                                linkFields = webPageUrl.trim().split("\\|");
                            }
                            // typeId picks the target: 1 sub-category, 2 goods detail, 3 more-item
                            // page, 4 web page, 5 app detail, 6 or 7 download, 8 launch an
                            // installed package, 9 AppOnlyOpenAndHiddenActivity. Any other value
                            // does nothing.
                            if(typeId==1){
                                intent = new Intent(mActivity, GoodsSubCateActivity.class);
                                intent.putExtra("title", item.getTitle());
                                // Numeric ids are turned into Strings before being put as extras.
                                intent.putExtra("id", String.valueOf(item.getGoodsCateId()));
                                mActivity.startActivity(intent);
                            }else if(typeId==2){
                                intent = new Intent(mActivity, GoodsDetailActivity.class);
                                intent.putExtra("id", String.valueOf(item.getGoodsId()));
                                mActivity.startActivity(intent);
                            }else if(typeId==3){
                                intent = new Intent(mActivity, MoreItemActivity.class);
                                intent.putExtra("title", item.getTitle());
                                // The url is the host plus the item's more id. A host "h/" and id
                                // 7 give "h/client/more/item?id=7".
                                String url=DuoCommond.getHost(mActivity)
                                        + "client/more/item?id=" + item.getMoreId();
                                intent.putExtra("url", url);
                                mActivity.startActivity(intent);
                            }else if(typeId==4){
                                // Web page link
                                if((linkFields != null)&&(linkFields.length >= 3)){
                                    intent = new Intent(mActivity, WebviewActivity.class);
                                    intent.putExtra("title", item.getTitle());
                                    // Field 2 is the page address. With fewer than three fields,
                                    // no page opens.
                                    intent.putExtra("url", linkFields[2]);
                                    mActivity.startActivity(intent);
                                }
                            }else if(typeId==5){
                                // App detail page
                                intent = new Intent(mActivity,DetailActivity.class);
                                intent.putExtra("title", item.getTitle());
                                intent.putExtra("id", String.valueOf(item.getApkId()));
                                mActivity.startActivity(intent);
                            }else if(typeId==6 || typeId==7){
                                // Download the apk
                                try {
                                    String name = item.getTitle();
                                    // Needs at least six fields: 2 is the url, 3 the package, 4
                                    // the version code and 5 the version name. A non-numeric field
                                    // 4 throws NumberFormatException, which is caught below, so
                                    // nothing downloads.
                                    if(linkFields != null && linkFields.length >= 6){
                                        String newUrl = linkFields[2];
                                        String pkg = linkFields[3];
                                        int vercode = Integer.valueOf(linkFields[4]);
                                        String vername = linkFields[5];
                                        MarketCommond.startDownThread(mContext, name, newUrl, 0, pkg, null, vercode, vername, null);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }else if(typeId==8){
                                // Launch an installed app by package name
                                try {
                                    // Field 4 is the package name, so at least five fields are
                                    // required.
                                    if((linkFields != null)&(linkFields.length >= 5)){
                                        String pkg = linkFields[4];
                                        MarketCommond.apkRunWithoutMsg(mContext, pkg);
                                    }
                                } catch (Exception e) {
                                }
                            }else if(typeId==9){
                                try {
                                    // Field 4 is passed as pkg, and fields 2 and 3 as hiddenFlag
                                    // and keepTime, all still as Strings.
                                    if((linkFields != null)&(linkFields.length >= 5)){
                                        String pkg = linkFields[4];
                                        intent = new Intent(mActivity,AppOnlyOpenAndHiddenActivity.class);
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

		// Created on the main thread in onActivityCreated, so handleMessage runs there. All view
		// changes go through it, and worker threads only post messages.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mPageView.findViewById(R.id.progressImage).
							setVisibility(View.GONE);

					// Parses the channel for mUrl through BaseContent after the worker's request
					// has finished. A null or empty result is treated as a failed load.
					RSSChannel channel = BaseContent.getInstance(getActivity()).
							getJSONChannel(mUrl);

					if (channel == null || channel.getItems().size() == 0) {
                        mPageView.findViewById(R.id.cate_panel).setVisibility(View.GONE);
                        mPageView.findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);

                        // The refresh button hides the error panel and runs the request again with
                        // isRefresh true, and that run posts message 0 again.
                        mPageView.findViewById(R.id.btn_refresh).
								setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
                                        mPageView.findViewById(R.id.net_status_panel).setVisibility(View.GONE);
										GoodsCateFragment.RequestRunnableCates runnable = new GoodsCateFragment.RequestRunnableCates(getActivity(), mUrl, true);
                                        Thread thread = new Thread(runnable);
                                        thread.start();
									}
								});
						// On failure, break skips the flipper start here. Message 1 from the
						// delayed thread still starts it.
						break;
					} else {
                        mPageView.findViewById(R.id.cate_panel).setVisibility(View.VISIBLE);
                        mPageView.findViewById(R.id.net_status_panel).setVisibility(View.GONE);

						tv_tab1.setText(channel.getCateName1());
						tv_tab2.setText(channel.getCateName2());
						tv_tab3.setText(channel.getCateName3());
						tv_tab4.setText(channel.getCateName4());
						tv_tab5.setText(channel.getCateName5());
						tv_tab6.setText(channel.getCateName6());
                        tv_tab7.setText(channel.getCateName7());
						tv_desc1.setText(channel.getCateDesc1());
						tv_desc2.setText(channel.getCateDesc2());
						tv_desc3.setText(channel.getCateDesc3());
						tv_desc4.setText(channel.getCateDesc4());
						tv_desc5.setText(channel.getCateDesc5());
						tv_desc6.setText(channel.getCateDesc6());
                        tv_desc7.setText(channel.getCateDesc7());

						// The item's date field holds the category number
						for(RSSItem item :channel.getItems()){
							// Items whose date is null or not "1" to "7" go into no grid. Calling
							// equals on the literal keeps a null date from throwing.
							if("1" .equals(item.getDate())){
								mChannel1.addItem(item);
							}else if("2".equals(item.getDate())){
								mChannel2.addItem(item);
							}else if("3".equals(item.getDate())){
								mChannel3.addItem(item);
							}else if("4".equals(item.getDate())){
								mChannel4.addItem(item);
							}else if("5".equals(item.getDate())){
								mChannel5.addItem(item);
							}else if("6".equals(item.getDate())){
								mChannel6.addItem(item);
							}else if("7".equals(item.getDate())){
								mChannel7.addItem(item);
							}
						}

						// Each grid's height is set before its adapter is attached, measured from
						// views the adapter builds from the new channel.
						mAdapter1.setData(mChannel1);
						setGridViewHeight(mGridView1, mAdapter1, mAdapter1.getCount());
						mGridView1.setAdapter(mAdapter1);
						mAdapter2.setData(mChannel2);
						setGridViewHeight(mGridView2, mAdapter2, mAdapter2.getCount());
						mGridView2.setAdapter(mAdapter2);
						mAdapter3.setData(mChannel3);
						setGridViewHeight(mGridView3, mAdapter3, mAdapter3.getCount());
						mGridView3.setAdapter(mAdapter3);
						mAdapter4.setData(mChannel4);
						setGridViewHeight(mGridView4, mAdapter4, mAdapter4.getCount());
						mGridView4.setAdapter(mAdapter4);
						mAdapter5.setData(mChannel5);
						setGridViewHeight(mGridView5, mAdapter5, mAdapter5.getCount());
						mGridView5.setAdapter(mAdapter5);
						mAdapter6.setData(mChannel6);
						setGridViewHeight(mGridView6, mAdapter6, mAdapter6.getCount());
						mGridView6.setAdapter(mAdapter6);

                        mAdapter7.setData(mChannel7);
                        setGridViewHeight(mGridView7, mAdapter7, mAdapter7.getCount());
                        mGridView7.setAdapter(mAdapter7);

                    }
					// falls through to start the banner flipper
				case 1:

					// Reached from message 1, and by falling through after a successful message 0.
					// The isFlipping check stops a second arrival from restarting a running
					// flipper. The flip interval is 3000 ms.
					viewFlipper.setAutoStart(true);
					viewFlipper.setFlipInterval(3000);
					if (viewFlipper.isAutoStart() && !viewFlipper.isFlipping()) {
						viewFlipper.startFlipping();
					}
					break;
				case 2: {
					// msg.obj is "<banner index>|<image url>"
					String[] parts = ((String)msg.obj).split("\\|");
					// index starts at -1, so an empty index part fails the range check below.
					int index = -1;
					// A url that itself contains '|' splits into more than two parts, and the
					// message is dropped.
					if(parts.length == 2){
                        if(parts[0].length() > 0){index = Integer.valueOf(parts[0]);}
                        String imgUrl = parts[1];
						if (!TextUtils.isEmpty(imgUrl)) {
                            Bitmap bmp = BaseContent.getInstance(mActivity).getCacheBitmap(imgUrl,0,0);
                            if (bmp != null) {
                                // For "3|u" with a cached bitmap, image 3 is set. An index of 7 is
                                // outside 0 to 4 and is ignored.
                                if((index > -1)&(index < 5)){
                                    mImageViews[index].setImageBitmap(bmp);
                                }
                            }
						}
					}
					break;
				}
				}
			}
		};

        // Banner loading starts before the category request. Both run on their own threads and
        // report only through mHandler, so their results can arrive in either order.
        GetBannersTask();

		mUrl = DuoCommond.getHost(getActivity()) +
				"client/goods/catelist";
		// The first load passes isRefresh false; the refresh button passes true.
		RequestRunnableCates runnable = new RequestRunnableCates(this.getActivity(), mUrl, false);
		Thread thread = new Thread(runnable);
		thread.start();

		// Start the banner flipper after a delay
		new Thread(new Runnable() {
			// Posts message 1 after five seconds, so the flipper starts even when the category
			// load fails.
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
	 * Sets the grid height from the measured height of every second item (two columns).
	 */
	private void setGridViewHeight (GridView view, BaseAdapter adapter, int count) {

		int totalHeight = 0;

        // Measures items 0, 2, 4 and so on with an unspecified size, one per two-column row, and
        // adds their heights. With 5 items it measures items 0, 2 and 4 for three rows; with 0
        // items the height is 0.
        for (int i = 0; i < count; i += 2) {
			View listItem = adapter.getView(i, null, view);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
		}

		// Relies on the grid already having layout params from the inflated layout; a null here
		// would throw.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = totalHeight;
		view.setLayoutParams(params);
	}

	// Loads the banner data and then the banner images
	private void GetBannersTask(){
		// Runs off the main thread. After a five-second wait it requests the banner data for
		// sHost, then parses it into banners.
		new Thread(){
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String urlBanners = sHost
						+ "client/banners/data?flag=1";
                // The banner url is requested first and then parsed from the same url on the next
                // line, so the two calls must keep this order.
                BaseContent.getInstance(mContext).requestChannel(urlBanners, null, null, null, false, null);

				banners = BaseContent.getInstance(mContext).getJSONBanners(urlBanners);

                if(banners != null){
                    // Loops over the five slot ids, so at most five images load. Each image gets
                    // its own thread carrying its slot index.
                    for(int i = 0; i < mImageViewIds.length; i++){
                        RSSBannersItem item = banners.getItem(i);
                        if (item != null) {
                            String imgUrl = item.getImgUrl();
                            // An empty image url skips that slot, and its ImageView keeps whatever
                            // the layout gave it.
                            if (!imgUrl.equals("")) {
                                RequestRunnable runnable = new RequestRunnable(mActivity, imgUrl, false, i);
                                Thread thread = new Thread(runnable);
                                thread.start();
                            }
                        }
                    }
                }

			}
		}.start();
	}

	/**
	 * Fetches one banner image through BaseContent, then posts message 2 so the main thread can
	 * place it in the slot given by mIndex.
	 */
	public class RequestRunnable implements Runnable {
		Context mContext;
		String mUrl;
		boolean mIsRefresh;
		int mIndex;

		public RequestRunnable(Context c, String url, boolean isRefresh, int index){
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
			mIndex = index;
		}

		public void run() {
			try {
				BaseContent.getInstance(mActivity).requestImage(mContext, mUrl);

				Message msg = new Message();
				msg.what = 2;
				// Packs the slot and url as "index|url", so index 2 and url u give "2|u". The
				// handler splits this on '|'.
				msg.obj = mIndex
						+ "|" + mUrl;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Requests the category list on a worker thread. The parsing and display happen later in
	 * message 0.
	 */
	public class RequestRunnableCates implements Runnable {
		Context mContext;
		String mUrl;
        boolean mIsRefresh;

		public RequestRunnableCates(Context c, String url, boolean isRefresh) {
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
		}

		public void run() {
			try {
                BaseContent.getInstance(mContext).requestChannel(mUrl, mIsRefresh, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even after an exception, so the handler always clears the progress image and
			// shows either the categories or the error panel.
			mHandler.sendEmptyMessage(0);
		}
	}

}
