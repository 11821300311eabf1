/*
 * Shows a list of paired goods items that loads more pages as the user scrolls. The subclass is
 * expected to fill mGoods, mAdapter and mIds with the first page. When the scroll listener fires,
 * the callback starts a RequestNextTask for the current next link and shows a footer. The task
 * merges new items that are not already listed, stores the following next link and hides the
 * footer.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldedex.adapter.GoodsListAdapter;
import com.jaldedex.util.OnScrollListenerEx;
import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import java.util.ArrayList;

import org.telrivio.stealthp.rsslib.RSSGoods;
import org.telrivio.stealthp.rsslib.RSSGoodsItemDouble;

public class GoodsBaseListFragment extends Fragment
{
	TextView mEmptyView;
	View mPageView;
	
	GoodsListAdapter mAdapter;
	RSSGoods mGoods;
	/**
	 * Ids of every item already in the list, used to skip duplicates across pages.
	 */
	ArrayList<String> mIds = new ArrayList<String>();
	
    /**
     * Next-page links already requested, so the same page is never fetched twice.
     */
    public ArrayList<String> scrollUrls = new ArrayList<String>();
    View mFooterView;
	/**
     * 上拉加载更多
     */
    OnScrollListenerEx.AutoLoadCallBack callBack = new OnScrollListenerEx.AutoLoadCallBack()
    {
        @Override
        public void execute()
        {
            // Needs loaded goods, a non-empty next link and a link not yet requested. If the link
            // is recorded as "p2", a later scroll with the next link still "p2" does nothing.
            if(mGoods!=null&&!TextUtils.isEmpty(mGoods.getNextLink())&&!scrollUrls.contains(mGoods.getNextLink()))
            {
            	scrollUrls.add(mGoods.getNextLink());
            	showListFooterView(true);
            	new RequestNextTask().execute(mGoods.getNextLink());
            }
        }
    };
    
    public void onListItemClick(ListView l, View v, int position, long id) {
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// getListView reads mPageView, which onCreateView sets before this lifecycle callback
		// runs.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		OnScrollListenerEx autoLoadListener = new OnScrollListenerEx(callBack);
		getListView().setOnScrollListener(autoLoadListener);
		// Item clicks are passed on to onListItemClick, which subclasses can override; here it
		// does nothing.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				onListItemClick(getListView(), view, position, id);
			}
		});

	}

	public void setEmptyText(CharSequence text){
		// An empty or null text hides the label; any other text shows it.
		if(TextUtils.isEmpty(text)){
			mEmptyView.setVisibility(View.GONE);
		}else{
			mEmptyView.setVisibility(View.VISIBLE);
		}
		mEmptyView.setText(text);
	}
	public void setListShownNoAnimation(boolean shown){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater mLi=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPageView=mLi.inflate(R.layout.list, null,false);
		mEmptyView=(TextView)mPageView.findViewById(R.id.tv_empty);
		return mPageView;
	}
	
	public ListView getListView(){
		// The list is looked up again on every call rather than cached.
		return (ListView)mPageView.findViewById(R.id.listview);
	}
	
	public void  setListAdapter(GoodsListAdapter adapter){
		getListView().setAdapter(adapter);
	}
	public void setListShown(boolean isshow){
		getListView().setVisibility(isshow?View.VISIBLE:View.GONE);
	}
	
    /**
     * 加载列表的footerView
     */
    public void loadListFooterView(ListView listView){
        LayoutInflater mInflater = (LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = mInflater.inflate(R.layout.loading_foot,null);
        mFooterView.setVisibility(View.GONE);
        // The footer is added hidden and can't be selected. showListFooterView only changes its
        // visibility.
        listView.addFooterView(mFooterView,null,false);
    }
    /**
     * 隐藏/显示 listFooterView
     */
    public void showListFooterView(boolean isShow){
        // This does nothing until loadListFooterView has created the footer.
        if(mFooterView!=null){
            if(isShow){
                mFooterView.setVisibility(View.VISIBLE);
            }else{
                mFooterView.setVisibility(View.GONE);
            }
        }
    }
	public void hiddenLabel(){
		mEmptyView.setText(null);
	}
	/**
     * 加载下一页内容
     */
    class RequestNextTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPostExecute(String result) {
        	// If mGoods is null, the page is dropped but the footer is still hidden below.
        	if(mGoods != null){
        		RSSGoods rss = BaseContent.getInstance(getActivity()).getJSONExchange(result);
        		// An empty or missing page keeps the old next link, so no further loads are
        		// triggered.
        		if(rss==null||rss.getItems().size()==0){
        			showListFooterView(false);
        			return;
        		}
        		for (RSSGoodsItemDouble item : rss.getItemsDouble()) {
        			// A pair is skipped if either id is already known. With "a" and "b" seen, a
        			// pair (b, c) is dropped and "c" is not recorded.
        			if(!(mIds.contains(item.getId_0())||mIds.contains(item.getId_1()))){
        				mGoods.addItemDouble(item);
        				mAdapter.add(item);
        				mIds.add(item.getId_0());
        				mIds.add(item.getId_1());
        			}
        		}
        		// Storing the new link lets the next scroll request the following page.
        		mGoods.setNextLink(rss.getNextLink());
        		mAdapter.notifyDataSetChanged();
        	}
            showListFooterView(false);
        }

        @Override
        protected String doInBackground(String... params){
        	String url = params[0];
        	BaseContent.getInstance(getActivity()).requestChannel(url, false, null, null);
        	// The url is returned so that onPostExecute can pass it to getJSONExchange to get the
        	// parsed page.
        	return url;
        }
    }
}
