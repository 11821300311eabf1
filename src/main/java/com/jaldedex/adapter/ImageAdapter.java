/*
 * Shows images from an array of URLs; each image is clickable through one shared listener. A cache
 * hit is drawn at once. A miss draws a default image and starts an AsyncTask. The task fetches the
 * URL in the background, then back on the UI thread finds the ImageView tagged with that URL
 * inside mView and sets the cached bitmap.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

public class ImageAdapter extends BaseAdapter {

	String[] imgUrls;
	private LayoutInflater mInflater;
	Context mContext;
	View mView;
	View.OnClickListener mListener;
	public ImageAdapter(Context context,View v,View.OnClickListener listener) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		mView = v;
        mListener = listener;
	}
	public void setImages(String[] images) {
		this.imgUrls = images;
	}
	@Override
	public int getCount() {
		// Before setImages the adapter reports zero items, so getView is not asked for any
		// position.
		return imgUrls == null ? 0 : imgUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imgUrls == null ? null : imgUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.image_item, null);
		}
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.imageview);
		ivIcon.setClickable(true);
		ivIcon.setLongClickable(true);
		ivIcon.setOnClickListener(mListener);

		// No record of URLs in flight is kept here, so each bind that misses the cache starts
		// another fetch for the same URL.
		Bitmap bmp = BaseContent.getInstance(mContext).getCacheBitmap(imgUrls[position], 0, 0);
		if(bmp!=null){
			ivIcon.setImageBitmap(bmp);
		}else{
			ivIcon.setImageResource(R.drawable.snap_img_default);
			RequestImageTask dTask = new RequestImageTask();
			dTask.execute(imgUrls[position]);
		}

		// onPostExecute runs later on the UI thread, so this tag is already set when it searches.
		ivIcon.setTag(imgUrls[position]);
		return convertView;
	}
	
    class RequestImageTask extends AsyncTask<String, Integer, String> {
		
		protected void onPostExecute(String result) {
			// If the view was rebound to another URL meanwhile, no view carries this tag and the
			// result is dropped.
			ImageView iv = (ImageView)mView.findViewWithTag(result);
			if(iv!=null){
				iv.setImageBitmap(BaseContent.getInstance(mContext).getCacheBitmap(result, 0, 0));
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			BaseContent.getInstance(mContext).requestImage(mContext, url);
			return url;
		}
		
	}
}
