/*
 * Home list screen: a banner header above the channel's items, loaded once through
 * EnjoryListLoader and then extended by the base class's paging. onActivityCreated builds the
 * header, adapter and footer, then starts the loader with the fragment arguments. onCreateLoader
 * passes those arguments on through setParam. onLoadFinished either shows a retry panel, or stores
 * the page in mEnjory and mIds for later paging, fills the adapter and sets up the banner image
 * and its tap target. Row taps open a web page for the tapped item.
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

import com.jaldedex.adapter.EnjoryListAdapter;
import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSEnjory;
import org.telrivio.stealthp.rsslib.RSSEnjoryItem;

public class EnjoryListFragment extends EnjoryBaseListFragment implements LoaderManager.LoaderCallbacks<RSSEnjory> {
	/**
	 * Key for the single loader; initLoader, getLoader and restartLoader must all use it to reach
	 * the same loader.
	 */
	int loaderId = 120;
	String mCurFilter;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	ImageView ivBanner;//广告横幅
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {//开始创建的时候进行的操作
		super.onActivityCreated(savedInstanceState);
		// The header must go in before the real adapter is set, because ListView before API 19
		// throws from addHeaderView once a plain adapter is attached.
		this.setListAdapter(null);
		View view = ((LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.home_banner, null, false);
		ivBanner = (ImageView)view.findViewById(R.id.iv_banner);
		ivBanner.setClickable(true);
		this.getListView().addHeaderView(view);//将横幅放入其布局中
		// The host activity must be a BaseFragmentActivity; its handler is given to the adapter.
		mAdapter = new EnjoryListAdapter(getActivity(),getListView(),((BaseFragmentActivity)getActivity()).handler);//新建一个适配器
		setListAdapter(mAdapter);//列表设置适配器
		setListShown(false);//默认不显示
		loadListFooterView(getListView());//加载页脚
				
		// The arguments must be non-null because setParam reads them directly; a missing "url"
		// makes the loader return null and the retry panel appear.
		getLoaderManager().initLoader(loaderId, getArguments(), this);//加载列表内容
	}
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if(mEnjory != null) {
			// Removes the banner header from the position: with one header, position 0 is the
			// banner and gives -1, which is ignored, while position 3 opens item 2.
			int curposition = position - l.getHeaderViewsCount();
			if(curposition >= 0) {
				Intent intent = new Intent(getActivity(), WebviewActivity.class);
				intent.putExtra("id", mEnjory.getItem(curposition).getId());
				intent.putExtra("url", mEnjory.getItem(curposition).getUrl());
				intent.putExtra("title", mEnjory.getItem(curposition).getName());

				getActivity().startActivity(intent);
			}
		}
	}

	@Override
	public Loader<RSSEnjory> onCreateLoader(int id, Bundle args) {//创建一个loader
		EnjoryListLoader loader = new EnjoryListLoader(this.getActivity());
		setParam(loader,args);
		return loader;
	}
	
	/**
	 *刷新设置参数
	 *网址、数据、状态等等
	 */
	private void setParam(EnjoryListLoader loader,Bundle deliveryValue) {
		String url = deliveryValue.getString("url");
		String data = deliveryValue.getString("data");
		// A missing "refresh" counts as false, so only after the retry button sets it does a load
		// force a fresh fetch.
		boolean refresh = deliveryValue.getBoolean("refresh",false);
		View pageView = getView();
		pageView.findViewById(R.id.net_status_panel).setVisibility(View.GONE);//隐藏无网络时的按钮与文字
		pageView.findViewById(R.id.progressImage).setVisibility(View.VISIBLE);//显示圆形进程
		loader.resetParam(url,data,refresh);	//根据传入的参数做出恰当的处理
	}

//该部分完成广告横幅的加载与鉴别
	@Override
	public void onLoadFinished(Loader<RSSEnjory> loader, RSSEnjory enjory) {
		View pageView = getView();
		pageView.findViewById(R.id.progressImage).setVisibility(View.GONE);
		setListShown(true);
		// A null result, including the one an empty url produces, shows the retry panel in place
		// of the list contents.
		if(enjory == null){
			pageView.findViewById(R.id.net_status_panel).setVisibility(View.VISIBLE);

			pageView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener(){//如果无网络链接的话，显示刷新按钮
				@Override
				public void onClick(View v) {
					// Writes into the fragment's own arguments, so this and every later load run
					// with refresh true; restartLoader then builds a new loader through
					// onCreateLoader with the same bundle.
					getArguments().putBoolean("refresh", true);//强制重新加载
					Loader<RSSEnjory> loader = getLoaderManager().getLoader(loaderId);
					if(loader != null) {
						setParam((EnjoryListLoader)loader,getArguments());
					}
					getLoaderManager().restartLoader(loaderId, getArguments(), EnjoryListFragment.this);
				}
			});
		}else{
			pageView.findViewById(R.id.net_status_panel).setVisibility(View.GONE);
			mEnjory = enjory;
			// The first page's ids, so a later page that repeats its items adds no duplicates.
			for (RSSEnjoryItem item : enjory.getItems()) {
				mIds.add(item.getId());
			}

			if(mEnjory.getItems().size() == 0) {
				setEmptyText(getActivity().getText(R.string.no_applications));//无项显示提示“无应用”
			}		
			mAdapter.setData(enjory);
			
			// The feed's feedback field holds the banner image url: a cached bitmap is shown at
			// once, an empty url hides the banner, and otherwise a placeholder shows while
			// RequestImageTask fetches the image.
			String bannerUrl = enjory.getFeedback();
			Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(bannerUrl,0,0);
			if(bmp == null){
				if(bannerUrl.equals("") == true) {
					ivBanner.setVisibility(View.GONE);
				} else{
					ivBanner.setImageResource(R.drawable.banner);
					RequestImageTask dTask = new RequestImageTask();
					dTask.execute(bannerUrl);
				}
			}else{
				ivBanner.setImageBitmap(bmp);
			}
			ivBanner.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(TextUtils.isEmpty(mEnjory.getLinkto()) == false)
					{
						// split takes a regex, so the bar is escaped. Exactly six fields are
						// needed: field 0 picks the target, field 5 is the title, and fields 1 to
						// 4 hold the id for types 1 to 4 in turn. For example "3|0|0|42|0|Offers"
						// opens client/enjory/item?id=42 on the host. Any other type does nothing.
						// String.split drops trailing empty fields, so an empty title leaves fewer
						// than six and the tap is ignored.
						String[] linkto = mEnjory.getLinkto().split("\\|");
						if(linkto.length !=6){
							return;
						}
						else
						{
							if("1".equals(linkto[0]))//广告横幅分类
							{
								Intent intent = new Intent(getActivity(),GoodsSubCateActivity.class);
								intent.putExtra("title", linkto[5]);
								intent.putExtra("id", linkto[1]);
								getActivity().startActivity(intent);
							}else if("2".equals(linkto[0])){
								Intent intent = new Intent(getActivity(),DetailActivity.class);
								intent.putExtra("title", linkto[5]);
								intent.putExtra("id", linkto[2]);
								getActivity().startActivity(intent);
							}else if("3".equals(linkto[0])){
								Intent intent = new Intent(getActivity(),WebviewActivity.class);
								intent.putExtra("title", linkto[5]);
								intent.putExtra("url",DuoCommond.getHost(getActivity()) + "client/enjory/item?id=" + linkto[3]);
								getActivity().startActivity(intent);	
							}else if("4".equals(linkto[0])){
								Intent intent = new Intent(getActivity(),MoreItemActivity.class);
								intent.putExtra("title", linkto[5]);
								intent.putExtra("url",DuoCommond.getHost(getActivity()) + "client/more/item?id=" + linkto[4]);
								getActivity().startActivity(intent);
							}
						}
					}

				}
			});	
			
			// setListShown(true) already ran above and setListShownNoAnimation has no body in the
			// base class, so the list stays visible on either branch.
			if (isResumed()) {
			    setListShown(true);
			} else {
			    setListShownNoAnimation(true);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RSSEnjory> arg0) {
		// Clears the ids with the data so paging after the next load is not filtered against the
		// old page's ids.
		mIds.clear();
		mAdapter.setData(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mAdapter != null) {
			mAdapter.onReload();
		}
	}
	/**
	 * Downloads the banner into BaseContent's cache in the background and returns the url;
	 * onPostExecute then reads the cached bitmap by that url, and exceptions on either side are
	 * only printed.
	 */
	class RequestImageTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPostExecute(String result) {
			try{
				ivBanner.setImageBitmap(BaseContent.getInstance(getActivity()).getCacheBitmap(result, 0, 0));
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			try{
				BaseContent.getInstance(getActivity()).requestImage(getView().getContext(), url);
			}catch(Exception e){
				e.printStackTrace();
			}
			return url;
		}
	}
}
