/*
 * Reading tab page with a single button that opens IndexActivity. The layout is inflated in
 * onCreateView and kept in mPageView, so onActivityCreated can find the button there.
 * onActivityCreated also calls Const.init with the hosting activity.
 */
package com.jaldedex.activity;

import android.abook.Const;
import android.abook.view.activity.IndexActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lansavio.android.R;

/**
 * ”阅读“页面
 */

public class ReadingFragment extends Fragment implements View.OnClickListener{
	View mPageView;
	SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button btn_read = (Button)mPageView.findViewById(R.id.btn_read);
		btn_read.setOnClickListener(this);
		
		// Const.init runs each time the fragment's activity is created, so it uses the current
		// activity.
		Const.init(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		LayoutInflater mLinInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mPageView = mLinInflater.inflate(R.layout.reading, null, false);
		
		return mPageView;
	}

	@Override
	public void onClick(View v) {
		// The button is the only view using this listener, so the click opens IndexActivity
		// without checking the id.
		Intent i = new Intent(getActivity(),IndexActivity.class);
		startActivity(i);
	}
}
