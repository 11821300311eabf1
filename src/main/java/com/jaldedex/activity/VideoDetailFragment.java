/*
 * Shows the details of one video, charges the user's coins, and then starts playback.
 * onActivityCreated starts a loader with the fragment arguments, and setParam switches the screen
 * to its loading state. onLoadFinished then either shows a retry panel or fills the view from the
 * first item, fetches missing bitmaps on plain threads and wires the play buttons. Those threads
 * and ChargeTask report back through updateHandler: message 1 swaps a cached bitmap into the view
 * tagged with its URL, and message 2 opens the player or shows the not-enough-coins dialog.
 * videoUrl and screenStyle are set when a charge starts, and the handler reads them when the
 * result arrives.
 */
package com.jaldedex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.torvonix.util.JSONParserGoods;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSVideo;
import org.telrivio.stealthp.rsslib.RSSVideoItem;

public class VideoDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<RSSVideo> {

	/**
	 * Item being shown; it stays null until a load succeeds and is read by the thumbnail listener,
	 * the play button and clearBitmap.
	 */
	RSSVideoItem mItem;

	// 兑换弹出对话框
	private AlertDialog alt_score_poor;
	/**
	 * Non-cancelable wait dialog shown while ChargeTask runs; onPostExecute cancels it and
	 * onDestroyView dismisses it.
	 */
	private AlertDialog alt_exchange;
	private AlertDialog alt_result;
	/**
	 * btn_play only forwards its click to btn_bofang, so both buttons run the same charge flow.
	 */
	private Button btn_play,btn_bofang;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	
	/**
	 * Set from the item just before the charge request, then passed to VideoPlayActivity when the
	 * result is "OK".
	 */
	private String videoUrl = "";
	private int screenStyle = 0;
	
	 /**
	  * The same id is used by initLoader, getLoader and restartLoader, so the retry button reaches
	  * this loader.
	  */
	 int loaderId = 0xa1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		 // Kept across a configuration change, so that a charge still running reports to the
		 // recreated screen.
		 setRetainInstance(true);
		 // initLoader can call onCreateLoader, whose setParam uses getView(); this runs after
		 // onCreateView, so the view already exists.
		 getLoaderManager().initLoader(loaderId, getArguments(), this);

	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The root is not attached to container; the fragment manager adds the returned view
		// itself.
		View view = inflate.inflate(R.layout.video_detail_info, null, false);
		return view;
	}

  
	/**
	 * Opens the gallery with the full thumbnail string and the index stored under the key used
	 * when each thumbnail was created.
	 */
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i=new Intent(v.getContext(),ImagesActivity.class);		
			i.putExtra("images", mItem.getThumbs());
			// The keyed tag holds the split position as a string, e.g. "2" for the third slot, and
			// is parsed back to 2.
			int index=Integer.parseInt((String) v.getTag(v.getId()));
			i.putExtra("index", index);
			startActivity(i);
			
		}
	};

   
	/**
	 * Runs on a plain thread: it downloads one image into the BaseContent cache, then hands the
	 * URL to updateHandler so the view is changed on the UI thread.
	 */
	public class RequestRunnable implements Runnable {
		Context mContext;
		String mUrl;
		boolean mIsRefresh;

		public RequestRunnable(Context c, String url, boolean isRefresh) {
			mContext = c;
			mUrl = url;
			mIsRefresh = isRefresh;
		}

		public void run() {
			try {
				// If this throws, the trace is printed and no message is sent, so the placeholder
				// image stays.
				BaseContent.getInstance(getActivity()).requestImage(mContext,
						mUrl);
				Bundle data = new Bundle();
				data.putString("url", mUrl);
				// what 1 marks an image that is now in the cache.
				Message message = updateHandler.obtainMessage();
				message.what = 1;
				message.setData(data);
				// 调用Handler来更新UI
				updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 多线程更新图标
	Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				if (data != null) {
					String url = data.getString("url");
					if (!TextUtils.isEmpty(url)) {
						// The view may be gone by the time a download ends; the message is then
						// dropped.
						if (getView() != null) {

							// Thumbnails carry their URL as the plain tag; if no view's tag equals
							// the URL, nothing changes.
							ImageView iv = (ImageView) getView().findViewWithTag(
									url);
							if (iv != null) {
								iv.setImageBitmap(BaseContent.getInstance(
										getActivity()).getCacheBitmap(url, 0, 0));
							}
						}
					}
				}
				break;
			case 2:
				// obj is the parsed charge result: "OK" starts playback, and any other string
				// shows the not-enough-coins dialog.
				if (((String) msg.obj).equals("OK")) {
					// 跳转到视频播放
					Intent intent = new Intent(getActivity(),
							VideoPlayActivity.class);
					intent.putExtra("videoUrl", videoUrl);
					intent.putExtra("screenStyle", screenStyle);
					getActivity().startActivity(intent);
				} else {
					alt_score_poor = new AlertDialog.Builder(getActivity())
					.setCancelable(true).create();
					alt_score_poor.show();
					alt_score_poor.getWindow().setContentView(
							R.layout.alert_score_poor);
					TextView tv_score_poor_info = (TextView) alt_score_poor
							.findViewById(R.id.tv_score_poor_info);
					tv_score_poor_info.setText("你现在拥有的金币不足，建议你进行以下操作！");
					Button btn_score_chongzhi = (Button) alt_score_poor
							.findViewById(R.id.btn_score_chongzhi);
					Button btn_score_get = (Button) alt_score_poor
							.findViewById(R.id.btn_score_get);
					Button btn_score_cancel = (Button) alt_score_poor
							.findViewById(R.id.btn_score_cancel);
					// The earn-coins button is made visible only when the user's score flag is
					// "1"; otherwise it keeps the visibility the layout gives it.
					if("1".equals(BaseCommond.getUserInfo(getActivity()).getScoreFlag()))
						{
						btn_score_get.setVisibility(View.VISIBLE);
						}
					btn_score_chongzhi
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alt_score_poor.cancel();
									Intent intent = new Intent(getActivity(),
											ChongZhiActivity.class);
									startActivity(intent);
								}
							});

					btn_score_get
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alt_score_poor.cancel();
									Intent intent = new Intent(getActivity(),
											SpaceActivityGroup.class);
									intent.putExtra("space_item", "panel_task");
									getActivity().startActivity(intent);
								}
							});

					btn_score_cancel
							.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									alt_score_poor.cancel();
								}
							});
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * doInBackground fetches and parses the charge URL off the UI thread; onPostExecute closes the
	 * wait dialog and either reports a network error or forwards the result as message 2.
	 */
	class ChargeTask extends AsyncTask<String, Integer, String> {
		/**
		 * 关闭兑换对话框，显示兑换结果
		 */
		protected void onPostExecute(String result) {
			// Cancelled before the activity check, so the wait dialog is closed even when the
			// screen is gone.
			alt_exchange.cancel();
			// The screen has gone for good while the request ran.
			if (getActivity() == null) {
				return;
			}
			// This equals the fallback string set in doInBackground, so it catches both a failed
			// fetch and an unparsable reply.
			if (result.equals("网络故障，请稍后再试！")) {
				alt_result = new AlertDialog.Builder(getActivity()).setCancelable(
						true).setTitle("处理结果").setMessage(result)
						.setPositiveButton("我知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
				alt_result.show();
			} 
			else
			{
				Message message = new Message();

				message.what = 2;
				message.obj=result;
				// 调用Handler来更新UI
				updateHandler.sendMessage(message);	
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String url = params[0];
			// A null reply means the fetch failed, and parsing is skipped.
			String temp = BaseContent.getInstance(getActivity()).urlToString(url,
					null);
			if (temp != null) {
				result = JSONParserGoods.parserExchangeResult(temp);
			}
			// A failed fetch and a null parse both end as the same network-failure message.
			if (result == null) {
				result = "网络故障，请稍后再试！";
			}
			return result;
		}

	}

	@Override
	public Loader<RSSVideo> onCreateLoader(int id, Bundle args) {
		// A new loader is created for each create call, and setParam gives it the fragment
		// arguments.
		VideoListLoader loader=new VideoListLoader(getActivity());
		setParam(loader,args);
		return loader;
		 
	}
	
	/**
	 * Reads "url", "data" and "refresh" from the bundle and puts the screen into its loading
	 * state; it is called on create and on retry, and needs the view to exist.
	 */
	private void setParam(VideoListLoader loader,Bundle args){
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args
				.getBoolean("refresh", false);
		getView().findViewById(R.id.info_panel)
		.setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage)
		.setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSVideo> loader, RSSVideo exchange) {
		getView().findViewById(R.id.progressImage)
		.setVisibility(View.GONE);
		    
		// A null result and an empty item list are both treated as a failed load.
		if (exchange == null || exchange.getItems().size() == 0) {
			// 网络未连接或者网络连接失败
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.VISIBLE);
			getView()
			.findViewById(R.id.btn_refresh)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);				
					// This changes the fragment's own arguments bundle, so refresh stays true for
					// every later load.
					getArguments().putBoolean("refresh", true);	
					// The existing loader gets the new parameters, and restartLoader then builds a
					// fresh one through onCreateLoader with the same bundle.
					Loader<RSSVideo> loader=getLoaderManager().getLoader(loaderId);
					if(loader!=null){
						VideoListLoader videoLoader=(VideoListLoader) loader;
						setParam(videoLoader,getArguments());
					}
					getLoaderManager().restartLoader(loaderId, getArguments(), VideoDetailFragment.this);	//强制更新
				}
			});
		} else {
			getView().findViewById(R.id.net_status_panel).setVisibility(
					View.GONE);
			getView().findViewById(R.id.info_panel).setVisibility(
					View.VISIBLE);
			
				getView().setVisibility(View.VISIBLE); 	
				
				
				// Only the first item is shown.
				mItem = exchange.getItem(0);
				((TextView) getView().findViewById(
						R.id.tv_video_name))
						.setText(mItem.getName());
				((TextView) getView().findViewById(
						R.id.tv_video_time))
						.setText(mItem.getInsertTime());
				((TextView) getView().findViewById(
						R.id.tv_video_length))
						.setText(mItem.getFileLength());
				((TextView) getView().findViewById(
						R.id.tv_video_size))
						.setText(mItem.getFileSize());
				((TextView) getView().findViewById(
						R.id.tv_video_point))
						.setText(String.valueOf(mItem.getPoints()));
				((TextView) getView().findViewById(
						R.id.tv_video_keywords))
						.setText(mItem.getKeyWords());
				((TextView) getView().findViewById(
						R.id.tv_desc))
						.setText(mItem.getDescription());
				
				// 设置评分星级
				if (!TextUtils.isEmpty(mItem.getScore())) {
					// A score that is not a number makes parseFloat throw here.
					DuoCommond.setStars(getView(),Float.parseFloat(mItem.getScore()),false);
				}
				
				ImageView ivIcon = (ImageView) getView().findViewById(R.id.icon);
				String iconUrl = mItem.getIcon();
				if (!TextUtils.isEmpty(iconUrl)) {
					Bitmap bmp = BaseContent.getInstance(getActivity())
							.getCacheBitmap(iconUrl, 0, 0);
					// On a cache miss a placeholder is shown and a thread fetches the bitmap; the
					// handler replaces it only if some view carries iconUrl as its tag.
					if (bmp == null) {
						ivIcon.setImageResource(R.drawable.video_pic);
						RequestRunnable runnable = new RequestRunnable(
								getActivity(), iconUrl, false);
						Thread thread = new Thread(runnable);
						thread.start();
					} else {
						ivIcon.setImageBitmap(bmp);
					}
				}
				// 设置缩略图
				LinearLayout llpanel = (LinearLayout) getView().findViewById(
						R.id.scroll_panel_1);
				
				String thumbUrl = mItem.getThumbs();
				if (!TextUtils.isEmpty(thumbUrl)) {
					// The pipe is escaped because split takes a regex; "a.jpg||b.jpg" gives
					// ["a.jpg","","b.jpg"].
					String[] urls = thumbUrl.split("\\|");
					for (int i = 0; i < urls.length; i++) {
						String url = urls[i];
						// Empty pieces are skipped but still count toward i, so in that example
						// b.jpg gets index 2.
						if (!TextUtils.isEmpty(url)) {
							ImageView iv = new ImageView(getActivity());
							iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							iv.setClickable(true);
							iv.setOnClickListener(listener);
							iv.setBackgroundResource(R.drawable.snap_img_bg);
							// 设置图片地址和序号
							iv.setTag(url);
							iv.setTag(iv.getId(), String.valueOf(i));
							// The size is converted from dp, 122 by 182, but the margins below are
							// 6 raw pixels.
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									dip2px(iv.getContext(), 122),
									dip2px(iv.getContext(), 182));
							lp.leftMargin=6;
							lp.rightMargin=6;
							llpanel.addView(iv, lp);
							Bitmap bmp = BaseContent.getInstance(getActivity())
									.getCacheBitmap(url, 0, 0);
							if (bmp == null) {
								iv.setImageResource(R.drawable.snap_img_default);

								RequestRunnable runnable = new RequestRunnable(
										getActivity(), url, false);

								Thread thread = new Thread(runnable);
								thread.start();
							} else {
								iv.setImageBitmap(bmp);
							}
						}
					}
				}
				btn_play = (Button) getView().findViewById(R.id.btn_play);
				btn_bofang = (Button) getView().findViewById(R.id.btn_bofang);
				btn_play.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// performClick runs btn_bofang's listener, so the check and the charge
						// live in one place.
						btn_bofang.performClick();						
					}
				});				
				// 设置播放事件
				btn_bofang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mItem != null) {
							int goodsScore = mItem.getPoints();
							int userScore = BaseCommond.getUserInfo(getActivity()).getScore();
							// The points are checked locally before any request; e.g. price 50 and
							// balance 30 gives a dialog saying the user is 20 short.
							if (goodsScore > userScore) {
								alt_score_poor = new AlertDialog.Builder(getActivity())
										.setCancelable(true).create();
								alt_score_poor.show();
								alt_score_poor.getWindow().setContentView(
										R.layout.alert_score_poor);
								TextView tv_score_poor_info = (TextView) alt_score_poor
										.findViewById(R.id.tv_score_poor_info);
								tv_score_poor_info.setText("你现在拥有的金币是 "
										+ String.valueOf(userScore) + " , 还差 "
										+ String.valueOf(goodsScore - userScore)
										+ " , 建议你进行以下操作！");
								Button btn_score_chongzhi = (Button) alt_score_poor
										.findViewById(R.id.btn_score_chongzhi);
								Button btn_score_get = (Button) alt_score_poor
										.findViewById(R.id.btn_score_get);
								Button btn_score_cancel = (Button) alt_score_poor
										.findViewById(R.id.btn_score_cancel);
								if("1".equals(BaseCommond.getUserInfo(getActivity()).getScoreFlag())){
									btn_score_get.setVisibility(View.VISIBLE);
								}
								btn_score_chongzhi
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alt_score_poor.cancel();
												Intent intent = new Intent(
														getActivity(),
														ChongZhiActivity.class);
												startActivity(intent);
											}
										});

								btn_score_get
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alt_score_poor.cancel();
												Intent intent = new Intent(
														getActivity(),
														SpaceActivityGroup.class);
												intent.putExtra("space_item",
														"panel_task");
												getActivity().startActivity(
														intent);
											}
										});

								btn_score_cancel
										.setOnClickListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alt_score_poor.cancel();
											}
										});
							} else {
								
									// Made non-cancelable so the user cannot close it while the
									// request runs.
									alt_exchange = new AlertDialog.Builder(getActivity())
									.setCancelable(false).create();
									alt_exchange.show();
									alt_exchange.getWindow().setContentView(
										R.layout.alert_exchange);	
									
									// Saved now because updateHandler reads them only after the
									// charge result comes back.
									videoUrl = mItem.getFileName();
									screenStyle = mItem.getScreenStyle();
									
									
											
										ChargeTask cTask = new ChargeTask();
										// The charge URL carries the video id and its point price
										// as query parameters after the host.
										String url = DuoCommond.getHost(getActivity())
												+ "client/video/charge?videoId=" + mItem.getId()
												+ "&points=" + mItem.getPoints();
										cTask.execute(url);
									}

						}
					}
				});

				}

	}

	/**
	 * 清除缩略图的缓存图片
	 */
	
	public  void clearBitmap(){
		// Nothing is cleared before the first successful load.
		if(mItem!=null){
			String thumbUrl = mItem.getThumbs();
			if (!TextUtils.isEmpty(thumbUrl)) {
				String[] urls = thumbUrl.split("\\|");
				for (int i = 0; i < urls.length; i++) {
					String url = urls[i];
					// Every split piece is passed on, including empty ones between doubled pipes.
					BaseContent.getInstance(getActivity()).clearCacheBitmap(url);		
				}
			}
		}
		
	}

	/**
	 * Rounds to the nearest pixel: 122 dp at density 1.5 gives 183 + 0.5, truncated to 183.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	@Override
	public void onLoaderReset(Loader<RSSVideo> loader) {
		
	}
	
@Override
public void onResume() {
	super.onResume();
}

@Override
public void onDestroyView() {
	// If ChargeTask ends later, its cancel call reaches a dialog that is already dismissed.
	super.onDestroyView();
	// The charge dialog belongs to the window that goes with this view.
	if (alt_exchange != null) {
		alt_exchange.dismiss();
	}
}

}
