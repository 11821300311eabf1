/*
 * Shows a list of images full screen in a swipeable flow with a circle indicator. The images
 * arrive as one "images" extra of '|'-separated URLs, and the "index" extra sets the first page
 * shown. The activity is passed to the adapter as its click listener, so any click on an image
 * finishes it.
 */
package com.jaldedex.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jaldedex.adapter.ImageAdapter;
import com.jaldedex.widget.CircleFlowIndicator;
import com.jaldedex.widget.ViewFlow;
import com.lansavio.android.R;

public class ImagesActivity extends Activity implements View.OnClickListener {
	Context mContext;

	ViewFlow viewFlowBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Window features must be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		String images = getIntent().getStringExtra("images");
		// Without any image URLs there is nothing to show, so the activity closes at once.
		if (TextUtils.isEmpty(images)) {
			ImagesActivity.this.finish();
		} else {
			int selectIndex = getIntent().getIntExtra("index", 0);
			setContentView(R.layout.images);
			viewFlowBanner = (ViewFlow) findViewById(R.id.viewflow);
			// e.g. "a|b|c" gives three pages, and an index extra of 2 opens on the third.
			String[] imgUrls = images.split("\\|");
			ImageAdapter adapter = new ImageAdapter(this, viewFlowBanner, this);
			adapter.setImages(imgUrls);
			viewFlowBanner.setAdapter(adapter, 0);
			viewFlowBanner.setSelection(selectIndex);
			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.top_viewflowindic);
			viewFlowBanner.setFlowIndicator(indic);
			indic.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		ImagesActivity.this.finish();
	}
}
