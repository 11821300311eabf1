/*
 * Builds the "More" tab page and sends each tap on one of its panels to the matching screen.
 * onCreateView inflates the layout and keeps it in mPageView, and onActivityCreated then finds the
 * panels in it, so the inflate step has to run first. Four of the panels open MoreItemActivity
 * with a title and a host-relative URL in the extras, and that activity loads and shows the page.
 * The version panel does not open a screen but runs an update check on a new thread.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.lansavio.android.R;

/**
 * ”更多“页面
 */

public class MoreFragment extends Fragment implements View.OnClickListener{
	View mPageView;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		View panelTask = mPageView.findViewById(R.id.panel_task);
		View panelShare = mPageView.findViewById(R.id.panel_share);
		View panelSpace = mPageView.findViewById(R.id.panel_space);
		
		View panelGongGao = mPageView.findViewById(R.id.panel_gonggao);
		View panelSetting = mPageView.findViewById(R.id.panel_setting);
		View panelHelper = mPageView.findViewById(R.id.panel_helper);
		View panelFeedBack = mPageView.findViewById(R.id.panel_feedback);
		View panelAbout = mPageView.findViewById(R.id.panel_about);
		View panelContact = mPageView.findViewById(R.id.panel_contact);
		View panelVersion = mPageView.findViewById(R.id.panel_version);
		
		// The task panel is made visible only when the user's score flag is "1"; in any other case
		// it keeps the visibility set by the layout.
		if ("1".equals(BaseCommond.getUserInfo(getActivity()).getScoreFlag())) {
			panelTask.setVisibility(View.VISIBLE);
		}
		
		// The listener is attached even when the task panel is not shown, and a hidden view gets
		// no taps.
		panelTask.setOnClickListener(this);
		panelShare.setOnClickListener(this);
		panelSpace.setOnClickListener(this);
		panelGongGao.setOnClickListener(this);
		panelSetting.setOnClickListener(this);
		panelHelper.setOnClickListener(this);
		panelFeedBack.setOnClickListener(this);
		panelAbout.setOnClickListener(this);
		panelContact.setOnClickListener(this);
		panelVersion.setOnClickListener(this);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		LayoutInflater mLinInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With a null parent the root's layout parameters from the XML are not applied, and the
		// fragment manager attaches the returned view itself.
		mPageView = mLinInflater.inflate(R.layout.more, null, false);
		
		return mPageView;
	}



	@Override
	public void onClick(View v) {
		Intent i;
		Bundle data;
		// Every panel shares this one listener, so the view id picks the action, and ids without a
		// case do nothing.
		switch (v.getId()) {
		case R.id.panel_task:
			i = new Intent(getActivity(),SpaceActivityGroup.class);
			// The "space_item" extra tells SpaceActivityGroup which item was chosen.
			i.putExtra("space_item", "panel_task");
			startActivity(i);
			break;
		case R.id.panel_space:
			i = new Intent(getActivity(),SpaceActivity.class);
			startActivity(i);
			break;
		case R.id.panel_share:
			i = new Intent(getActivity(),ShareActivity.class);
			startActivity(i);
			break;
		case R.id.panel_gonggao:
			i = new Intent(getActivity(),MoreItemActivity.class);
			data = new Bundle();
			// MoreItemActivity reads "title" and "url" from these extras, and its loader requests
			// the URL.
			data.putString("title", "系统公告");
			data.putString("url", DuoCommond.getHost(getActivity())+"client/more/gonggao");
			i.putExtras(data );
			
			startActivity(i);
			break;
		case R.id.panel_setting:
			i = new Intent(getActivity(),MoreSettingActivity.class);
			startActivity(i);
			break;
		case R.id.panel_helper:
			i = new Intent(getActivity(),MoreItemActivity.class);
			data = new Bundle();
			data.putString("title", "系统帮助");
			data.putString("url", DuoCommond.getHost(getActivity())+"client/more/helper");
			i.putExtras(data );
			startActivity(i);
			break;
		case R.id.panel_feedback:
			i = new Intent(getActivity(),MoreFeedbackActivity.class);
			startActivity(i);
			break;
		case R.id.panel_about:
			i = new Intent(getActivity(),MoreItemActivity.class);
			data = new Bundle();
			data.putString("title", "关于我们");
			data.putString("url", DuoCommond.getHost(getActivity())+"client/more/about" );
			i.putExtras(data );
			startActivity(i);
			break;
		case R.id.panel_contact:
			i = new Intent(getActivity(),MoreItemActivity.class);
			data = new Bundle();
			data.putString("title", "联系方式");
			data.putString("url", DuoCommond.getHost(getActivity())+"client/more/contact");
			i.putExtras(data );
			startActivity(i);
			break;
		case R.id.panel_version:
			// The update check runs on its own thread so the click returns at once, and results go
			// through the handler from DuoCommond.getUpdateHandler.
			Runnable runnable = new MainActivityGroup.UpdateRunnable(v.getContext(), DuoCommond.getUpdateHandler(v.getContext(),true), false);
	  		Thread thread = new Thread(runnable);
	  		thread.start();
			break;
		}
	}
}
