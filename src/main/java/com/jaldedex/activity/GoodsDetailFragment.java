/*
 * Shows one goods item loaded through a loader and lets the user trade points for it, call a
 * hotline or open a feedback screen. onActivityCreated starts the loader with the fragment
 * arguments, and onCreateLoader passes them into a GoodsListLoader through setParam.
 * onLoadFinished then either shows a retry panel or fills the views from the first item and wires
 * up every dialog. Icons and thumbnails missing from the cache are fetched on plain threads by
 * RequestRunnable, which posts the URL to updateHandler so the matching tagged view can be
 * refreshed. The exchange form is sent by ExchangeTask, which reads its values straight from the
 * alt_score_full dialog.
 */
package com.jaldedex.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.torvonix.util.JSONParserGoods;
import com.lansavio.android.R;

import java.net.URLEncoder;

import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItem;

public class GoodsDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<RSSGoods> {
	/**
	 * One id is shared by initLoader, getLoader and restartLoader, so a retry acts on the same
	 * loader slot.
	 */
	int loaderId = 0x83;
	/**
	 * The dialogs are built on each successful load and reused by the click handlers, except
	 * alt_result, which is rebuilt for every exchange result.
	 */
	private AlertDialog alt_dh, alt_exchange, alt_result,
		alt_score_poor;
	private Dialog alt_score_full;
	private Button btn_exchange;
	private ImageButton ibtn_dh, ibtn_qq;
	private ArrayAdapter<String> adapter;
	private Spinner spinner;
	/**
	 * The first item of the last non-empty load; it stays null until such a load arrives, and the
	 * exchange button, ExchangeTask, the thumbnail listener and clearBitmap all read it.
	 */
	RSSGoodsItem mItem;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the view exists when onCreateLoader calls
		// setParam, which uses getView().
		getLoaderManager().initLoader(loaderId, getArguments(), this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with no parent and not attached; the fragment manager adds the returned view to
		// the container.
		View view = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.goods_detail_info, null, false);
		return view;
	}
	
	@Override
	public Loader<RSSGoods> onCreateLoader(int id, Bundle args) {
		GoodsListLoader loader = new GoodsListLoader(getActivity());
		// setParam also switches the screen to its loading state before the loader does any work.
		setParam(loader, args);
		return loader;
	}
	
	private void setParam(GoodsListLoader loader, Bundle args){
		String url = args.getString("url");
		String data = args.getString("data");
		boolean refresh = args.getBoolean("refresh", false);
		// Hiding the info panel and showing the progress image keeps old data off screen while a
		// load or reload runs.
		getView().findViewById(R.id.info_panel).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);
	}

	@Override
	public void onLoadFinished(Loader<RSSGoods> loader,RSSGoods exchange) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		// A null result or one with no items counts as a failure and shows the retry panel instead
		// of details.
		if (exchange == null || exchange.getItems().size() == 0) {
			getView().findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
					// The refresh flag is written into the arguments bundle itself, so it stays
					// true for this retry and for any later load built from these arguments.
					getArguments().putBoolean("refresh", true);
					Loader<RSSGoods> loader = getLoaderManager().getLoader(loaderId);
					if (loader != null) {
						// restartLoader also builds a new loader through onCreateLoader, which
						// applies the same arguments again through setParam.
						setParam((GoodsListLoader) loader, getArguments());
					}
					getLoaderManager().restartLoader(loaderId, getArguments(), GoodsDetailFragment.this);
				}
			});
		} else {
			getView().findViewById(R.id.net_status_panel).setVisibility(View.GONE);
			getView().findViewById(R.id.info_panel).setVisibility(View.VISIBLE);
			getView().setVisibility(View.VISIBLE);
			// Only the first item is shown, even if the result holds more.
			mItem = exchange.getItem(0);
			// 名称
			((TextView) getView().findViewById(R.id.tv_name)).setText(mItem.getName());
			// 面值
			((TextView) getView().findViewById(R.id.tv_facevalue)).setText(mItem.getFaceValue());
			// counts
			((TextView) getView().findViewById(R.id.tv_counts)).setText(String.valueOf(mItem.getCounts()));
			// 所需金币
			((TextView) getView().findViewById(R.id.tv_points)).setText(String.valueOf(mItem.getPoints()));
			// 说明
			((TextView) getView().findViewById(R.id.tv_desc)).setText(mItem.getDescription());
	
			// 型号
			spinner = (Spinner) getView().findViewById(R.id.sp_xinghao);
			//spinner绑定
			adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mItem.getXingHao());
			//下拉风格
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The listener does nothing; ExchangeTask reads the current spinner selection when the
			// form is sent.
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
	
			//评分
			DuoCommond.setStars(getView(), Float.parseFloat(mItem.getScore()), false);
	
			ImageView ivIcon = ((ImageView) getView().findViewById(R.id.icon));
			String iconUrl = mItem.getIcon();
			if(!TextUtils.isEmpty(iconUrl)) {
				// On a cache miss the placeholder stays visible until updateHandler swaps in the
				// downloaded bitmap.
				Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(iconUrl, 0, 0);
				if(bmp == null) {
					ivIcon.setImageResource(R.drawable.exchange_default);
					// The URL tag lets updateHandler find the icon once the download finishes.
					ivIcon.setTag(iconUrl);
					RequestRunnable runnable = new RequestRunnable(getActivity(), iconUrl, false);
					(new Thread(runnable)).start();
				} else {
					ivIcon.setImageBitmap(bmp);
				}
			}
	
			LinearLayout llpanel = ((LinearLayout) getView().findViewById(R.id.scroll_panel_1));
			String thumbUrl = mItem.getThumbs();
			if(!TextUtils.isEmpty(thumbUrl)) {
				// The pipe is escaped because split takes a regex. For "a.jpg||b.jpg" this gives
				// ["a.jpg","","b.jpg"]; the empty entry is skipped, but b.jpg keeps index 2, which
				// matches its place in the full string that the image viewer receives.
				String[] urls = thumbUrl.split("\\|");
				for(int i=0; i<urls.length; i++) {
					String url = urls[i];
					if(!TextUtils.isEmpty(url)) {
						ImageView iv = new ImageView(getActivity());
						iv.setScaleType(ScaleType.CENTER_INSIDE);
						iv.setClickable(true);
						iv.setOnClickListener(listener);
						iv.setBackgroundResource(R.drawable.snap_img_bg);
						// The URL tag lets updateHandler find this view, and the index stored
						// under the view's id key is read back with the same key by listener.
						iv.setTag(url);
						iv.setTag(iv.getId(), String.valueOf(i));
						// Width and height are converted from dp, but the 6 margins are raw
						// pixels. At density 2.0 each thumbnail is 244 by 364 px.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(iv.getContext(), 122), dip2px(iv.getContext(), 182));
						lp.leftMargin = 6;
						lp.rightMargin = 6;
						llpanel.addView(iv, lp);
						Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(url, 0, 0);
						if(bmp == null) {
							iv.setImageResource(R.drawable.snap_img_default);
							RequestRunnable runnable = new RequestRunnable(getActivity(), url, false);
							(new Thread(runnable)).start();
						} else {
							iv.setImageBitmap(bmp);
						}
					}
				}
			}
	
			//积分兑换
			btn_exchange = (Button) getView().findViewById(R.id.btn_exchange);
			// Not cancelable, so the progress dialog stays up until ExchangeTask.onPostExecute
			// cancels it.
			alt_exchange = new AlertDialog.Builder(getActivity()).setCancelable(false).create();
			alt_score_poor = new AlertDialog.Builder(getActivity()).setCancelable(true).create();
			alt_score_full = new Dialog(getActivity(), R.style.DuomeDialog);
			alt_score_full.setCancelable(true);
	
			btn_exchange.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItem != null) {
						// 判断积分是否够
						int goodsScore = mItem.getPoints();
						int userScore = BaseCommond.getUserInfo(getActivity()).getScore();
						// A user whose score equals the price can exchange. With a price of 500
						// and a score of 300, the poor dialog says 200 more is needed.
						if (goodsScore > userScore) {
							alt_score_poor.show();
							// The layout is set after show(), and the buttons are looked up
							// afterwards, so their listeners are bound again on each click.
							Window w_score_poor = alt_score_poor.getWindow();
							w_score_poor.setContentView(R.layout.alert_score_poor);
							TextView tv_score_poor_info = (TextView) alt_score_poor.findViewById(R.id.tv_score_poor_info);
							tv_score_poor_info.setText("你现在拥有的金币是 " + String.valueOf(userScore) + " , 还差 " + String.valueOf(goodsScore - userScore) + " , 建议你进行以下操作！");
	
							Button btn_score_chongzhi = (Button) alt_score_poor.findViewById(R.id.btn_score_chongzhi);
							Button btn_score_get = (Button) alt_score_poor.findViewById(R.id.btn_score_get);
							Button btn_score_cancel = (Button) alt_score_poor.findViewById(R.id.btn_score_cancel);
							// The earn-points button is made visible only when the score flag is
							// "1"; otherwise it keeps the visibility set by the layout.
							if ("1".equals(BaseCommond.getUserInfo(getActivity()).getScoreFlag())) {
								btn_score_get.setVisibility(View.VISIBLE);
							}
							// 充值
							btn_score_chongzhi
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {// 充值
											alt_score_poor.cancel();
											Intent intent = new Intent(getActivity(),
													ChongZhiActivity.class);
											startActivity(intent);
										}
									});
							// 赚取
							btn_score_get
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											alt_score_poor.cancel();
											Intent intent = new Intent(getActivity(),
													SpaceActivityGroup.class);
											intent.putExtra("space_item", "panel_task");// 标志位
											getActivity().startActivity(intent);
										}
									});
							// 取消
							btn_score_cancel
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {// 取消
											alt_score_poor.cancel();
										}
									});
						} else {
							//积分足够
							alt_score_full.show();
							Window w_score_full = alt_score_full.getWindow();
							// The contact fields are prefilled from the stored user info on every
							// opening, which replaces anything typed before.
							w_score_full.setContentView(R.layout.alert_score_full);
	
							final EditText et_contactor = (EditText) alt_score_full.findViewById(R.id.et_contactor);
							final EditText et_phone = (EditText) alt_score_full.findViewById(R.id.et_phone);
							final EditText et_address = (EditText) alt_score_full.findViewById(R.id.et_address);
							final EditText text = (EditText) alt_score_full.findViewById(R.id.et_remark);
							final CheckBox cb_hide_goods = (CheckBox) alt_score_full.findViewById(R.id.cb_hide_goods);
							et_contactor.setText(BaseCommond.getUserInfo(getActivity()).getContactor());
							et_phone.setText(BaseCommond.getUserInfo(getActivity()).getPhone());
							et_address.setText(BaseCommond.getUserInfo(getActivity()).getAddress());
	
							Button btn_score_full_ok = (Button) alt_score_full.findViewById(R.id.btn_score_full_ok);
							Button btn_score_full_cancel = (Button) alt_score_full.findViewById(R.id.btn_score_full_cancel);
							// 确认
							btn_score_full_ok.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									String u_contactor = et_contactor.getText().toString();
									String u_phone = et_phone.getText().toString();
									String u_address = et_address.getText().toString();
									cb_hide_goods.isChecked();
									// Only empty strings are rejected, so whitespace passes. The
									// remark may be empty.
									if("".equals(u_contactor) || "".equals(u_phone) || "".equals(u_address)){
										Toast.makeText(getActivity(), "除备注外，各项内容均不能为空！", Toast.LENGTH_SHORT).show();
									}else{
										//提交
										alt_exchange.show();
										alt_exchange.getWindow().setContentView(R.layout.alert_exchange);
										// 提交后台
										ExchangeTask eTask = new ExchangeTask();
										// The request is a POST-style body sent by ExchangeTask to
										// the host's goods process path.
										String exchangeUrl = DuoCommond.getHost(getActivity()) + "client/goods/process";
										eTask.execute(exchangeUrl);
									}
								}
							});
							// 取消
							btn_score_full_cancel.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {// 取消
									alt_score_full.cancel();
								}
							});
						}
	
					}
				}
			});
	
			//电话咨询
			View llt_dh = getView().findViewById(R.id.llt_dh);
			ibtn_dh = (ImageButton)getView().findViewById(R.id.ibtn_dh);
			alt_dh = new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setTitle(R.string.alt_dh_title)
			.setMessage(R.string.alt_dh_msg)
			.setIcon(R.drawable.product_detail_cs_nor)
			.setPositiveButton(R.string.btn_sure ,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// ACTION_CALL places the call directly instead of opening the dialer with the
					// number.
					Intent intent_dh = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + getString(R.string.alt_dh_num)));
					startActivity(intent_dh);
				}
			})
			.setNegativeButton(R.string.btn_cance ,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create();
			// The row and its icon button open the same confirmation dialog.
			llt_dh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alt_dh.show();
				}
			});
			ibtn_dh.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					alt_dh.show();
				}
			});

			//QQ咨询
			View llt_qq = getView().findViewById(R.id.llt_qq);
			ibtn_qq = (ImageButton)getView().findViewById(R.id.ibtn_qq);
			// One intent is built per load and started by both the QQ row and its button.
			final Intent intent_qq = new Intent(getActivity(),MoreFeedbackActivity.class);
			llt_qq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().startActivity(intent_qq);
				}
			});
			ibtn_qq.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().startActivity(intent_qq);
				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSGoods> loader) {
	}
	
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Sends the exchange order in the background; onPostExecute then closes the progress dialog
	 * and shows the server's message or the network failure text.
	 */
	class ExchangeTask extends AsyncTask<String, Integer, String> {

		protected void onPostExecute(String result) {

			alt_exchange.cancel();
			// Only this exact acceptance text closes the form. Any other reply, including the
			// network failure text, leaves the form open so the user can send it again.
			if (result.equals("系统已受理,请您稍后关注！")) {
				alt_score_full.cancel();
			}
			alt_result = new AlertDialog.Builder(getActivity())
					.setCancelable(true).setTitle("处理结果").setMessage(result)
					.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			alt_result.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// result stays null when the request returns nothing or the parser finds no message;
			// the fallback below ensures onPostExecute never gets null.
			String result = null;
			String url = params[0];
			String hidden = "0";
			// A goods without models has nothing selected and sends an empty model.
			String xingHao = spinner.getSelectedItem() == null ? "" : spinner.getSelectedItem().toString();
			CheckBox cb_hidden = (CheckBox) alt_score_full
					.findViewById(R.id.cb_hide_goods);
			if (cb_hidden.isChecked()) {
				hidden = "1";
			}
			// Every free-text field is URL-encoded, and id and hidden are sent as they are, giving
			// a body like id=7&contactor=...&xingHao=...&hidden=1.
			String data = "id="
					+ mItem.getId()
					+ "&contactor="
					+ URLEncoder.encode(((EditText) alt_score_full.findViewById(R.id.et_contactor))
							.getText().toString())
					+ "&phone="
					+ URLEncoder.encode(((EditText) alt_score_full.findViewById(R.id.et_phone))
							.getText().toString())
					+ "&address="
					+ URLEncoder.encode(((EditText) alt_score_full.findViewById(R.id.et_address))
							.getText().toString())
					+ "&remark="
					+ URLEncoder.encode(((EditText) alt_score_full.findViewById(R.id.et_remark))
							.getText().toString()) + "&xingHao=" + URLEncoder.encode(xingHao)
					+ "&hidden=" + hidden;
			// The body is sent to the exchange URL, and a null reply is treated as a network
			// failure.
			String temp = BaseContent.getInstance(getActivity()).urlToString(url, data);
			if (temp != null) {
				result = JSONParserGoods.parserExchangeResult(temp);
			}
			if (result == null) {
				result = "网络故障，请稍后再试！";
			}
			return result;
		}
	}

	/**
	 * Downloads one image into the shared cache on its own thread, then posts the URL to
	 * updateHandler so the view can be updated on the handler's thread.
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

		@Override
		public void run() {
			try {
				// If the download throws, the stack trace is printed and no message is sent, so
				// the view keeps its placeholder.
				BaseContent.getInstance(getActivity()).requestImage(mContext, mUrl);
				Bundle data = new Bundle();
				data.putString("url", mUrl);
				Message message = updateHandler.obtainMessage();
				message.setData(data);
				updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A Handler built with no Looper binds to the thread that constructs the fragment. Because
	 * handleMessage changes views, that must be the main thread.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (data != null) {
				String url = data.getString("url");
				// The view can be gone by the time a download finishes, so the lookup is skipped
				// then.
				if (!TextUtils.isEmpty(url) && getView() != null) {
					// findViewWithTag returns the first match only, so if two views share a URL,
					// only one is refreshed.
					ImageView iv = (ImageView) getView().findViewWithTag(url);
					if (iv != null) {
						iv.setImageBitmap(BaseContent.getInstance(getActivity()).getCacheBitmap(url, 0, 0));
					}
				}
			}
		};
	};
	
	OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), ImagesActivity.class);
			i.putExtra("images", mItem.getThumbs());
			// The index comes from the tag set when the thumbnail was created and tells
			// ImagesActivity which image to open first.
			int index = Integer.parseInt((String) v.getTag(v.getId()));
			i.putExtra("index", index);
			startActivity(i);
		}
	};
	
	/**
	 * Drops every thumbnail URL of the current item from the bitmap cache. The icon is not
	 * cleared, and nothing happens before an item has loaded.
	 */
	public void clearBitmap() {
		if (this.mItem != null) {
			String thumbUrl = mItem.getThumbs();
			if(!TextUtils.isEmpty(thumbUrl)) {
				String[] urls = thumbUrl.split("\\|");
				for(int i=0; i<urls.length; i++) {
					String url = urls[i];
					BaseContent.getInstance(getActivity()).clearCacheBitmap(url);
				}
			}
		}
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density 1.5
	 * gives 4.5 + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

}
