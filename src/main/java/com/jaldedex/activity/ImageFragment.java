/*
 * Shows one full image whose URL arrives as the "url" argument. A cached bitmap is shown at once.
 * Otherwise RequestImageTask downloads it into the BaseContent cache off the main thread; in
 * onPostExecute it finds the image view by its URL tag, sets the cached bitmap and hides the
 * progress image.
 */
package com.jaldedex.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvonix.util.BaseContent;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSItem;

public class ImageFragment extends Fragment {
	RSSItem mItem;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater inflaterView = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflaterView.inflate(R.layout.image, null, false);
		ImageView iv = (ImageView) view.findViewById(R.id.iv);
		String imageUrl = getArguments().getString("url");
		// The URL tag lets RequestImageTask find the image view once the download finishes.
		iv.setTag(imageUrl);
		// With an empty URL nothing is requested and the view keeps its inflated state.
		if (!TextUtils.isEmpty(imageUrl)) {
			Bitmap bmp = BaseContent.getInstance(getActivity()).getCacheBitmap(
					imageUrl, 0, 0);
			if (bmp == null) {
				RequestImageTask dTask = new RequestImageTask();
				dTask.execute(imageUrl);
			} else {
				view.findViewById(R.id.iv).setVisibility(View.VISIBLE);
				view.findViewById(R.id.progressImage).setVisibility(View.GONE);
			}
			// When nothing is cached yet, this sets a null bitmap, so the view stays blank until
			// the download completes.
			iv.setImageBitmap(bmp);
		}
		return view;
	}
	
	class RequestImageTask extends AsyncTask<String, Integer, String> {
		// Taken on the main thread: by the time the download runs, the view may be gone.
		Context mContext = getActivity();

		@Override
		protected void onPostExecute(String result) {
			// getView is null when the fragment's view was destroyed before the download ended;
			// nothing is updated then.
			if (getView() != null) {
				getView().findViewById(R.id.iv).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.progressImage).setVisibility(
						View.GONE);
				ImageView iv = (ImageView) getView().findViewWithTag(result);
				if (iv != null) {
					iv.setImageBitmap(BaseContent.getInstance(getActivity())
							.getCacheBitmap(result, 0, 0));
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			BaseContent.getInstance(mContext).requestImage(mContext, url);
			// Returns the URL so onPostExecute can both find the tagged view and read the bitmap
			// from the cache.
			return url;
		}
	}
}
