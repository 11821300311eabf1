/*
 * Shows the comments for an item and lets the user post a new one with a star score. One loader,
 * id 103, does both jobs. onActivityCreated starts it with the fragment arguments, and the
 * dialog's OK button writes url, data and refresh into those arguments and restarts it, so the
 * reply to the post is loaded into the list. A single click listener serves the send button and
 * the dialog's five star buttons, and they share mScoreCount and mStarPanel.
 */
package com.jaldedex.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.jaldedex.adapter.CommentListAdapter;
import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

import java.net.URLEncoder;

import org.telrivio.stealthp.rsslib.RSSChannel;

public class CommentListFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<RSSChannel> {
	ListView mListView;
	CommentListAdapter mAdapter;
	RSSChannel mChannel;
	AppListLoader mLoader;
	/**
	 * The same id is used for initLoader and restartLoader, so a post replaces the existing loader
	 * rather than adding another.
	 */
	int loaderId = 103;
	String mId;
	String mUrl;
	View mStarPanel;
	Dialog inputDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starting state: the list and the empty text are hidden, and progress shows until the
		// first load finishes.
		mListView = (ListView) getView().findViewById(R.id.listview);
		mListView.setVisibility(View.GONE);
		getView().findViewById(R.id.empty_comment_text).setVisibility(View.GONE);
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		mId = getArguments().getString("id");
		mUrl = getArguments().getString("url");
		// Only the send button is wired here; the star buttons get the same listener when the
		// dialog is built.
		getView().findViewById(R.id.btn_send).setOnClickListener(listener);
		mAdapter = new CommentListAdapter(getActivity(), mListView);
		getLoaderManager().initLoader(loaderId, getArguments(), this);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each star toggles. Tapping the star equal to the score lowers it by one; any other
			// star sets the score to that star. Example: with score 3, tapping star 3 gives 2 and
			// tapping star 5 gives 5; star 1 on a score of 1 gives 0.
			case R.id.btn_star_1:
				if (mScoreCount == 1)
					mScoreCount = 0;
				else
					mScoreCount = 1;
				// mStarPanel points at the panel of the most recently built dialog.
				DuoCommond.setStars(mStarPanel, mScoreCount, true);
				break;
			case R.id.btn_star_2:
				if (mScoreCount == 2)
					mScoreCount = 1;
				else
					mScoreCount = 2;

				DuoCommond.setStars(mStarPanel, mScoreCount, true);
				break;
			case R.id.btn_star_3:
				if (mScoreCount == 3)
					mScoreCount = 2;
				else
					mScoreCount = 3;

				DuoCommond.setStars(mStarPanel, mScoreCount, true);
				break;
			case R.id.btn_star_4:
				if (mScoreCount == 4)
					mScoreCount = 3;
				else
					mScoreCount = 4;
				DuoCommond.setStars(mStarPanel, mScoreCount, true);
				break;
			case R.id.btn_star_5:
				if (mScoreCount == 5)
					mScoreCount = 4;
				else
					mScoreCount = 5;
				DuoCommond.setStars(mStarPanel, mScoreCount, true);
				break;
			case R.id.btn_send:
				// A new dialog is built per tap; dg is final so the button handlers below can
				// dismiss it and read its input.
				final Dialog dg = new Dialog(getActivity(), R.style.DuomeDialog);
				dg.setContentView(R.layout.comments_input);
				mStarPanel = dg.findViewById(R.id.ll_starpanel);
				dg.findViewById(R.id.btn_star_1).setOnClickListener(listener);
				dg.findViewById(R.id.btn_star_2).setOnClickListener(listener);
				dg.findViewById(R.id.btn_star_3).setOnClickListener(listener);
				dg.findViewById(R.id.btn_star_4).setOnClickListener(listener);
				dg.findViewById(R.id.btn_star_5).setOnClickListener(listener);
				View btnView = dg.findViewById(R.id.btn_cancel);
				btnView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dg.dismiss();

					}
				});
				btnView = dg.findViewById(R.id.btn_ok);
				btnView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dg.dismiss();
						// The input is still reachable after dismiss, since dg keeps its content
						// view.
						EditText et = (EditText) dg.findViewById(R.id.et_input);
						String input = et.getText().toString();

						if (TextUtils.isEmpty(input)) {
							Toast.makeText(getActivity(), R.string.no_input,
									Toast.LENGTH_SHORT).show();
						} else {
							// These keys are written into the fragment's own arguments bundle, so
							// they stay there after the post.
							getArguments().putString("url", mUrl);
							// mScoreCount is a float, so the body reads like
							// score=4.0&comment=..., with the comment URL encoded.
							getArguments().putString(
									"data",
									"score=" + mScoreCount + "&comment="
											+ URLEncoder.encode(input));
							getArguments().putBoolean("refresh", true);
							Loader<RSSChannel> loader = getLoaderManager()
									.getLoader(loaderId);
							// The existing loader gets the new parameters. restartLoader then
							// builds a fresh loader through onCreateLoader, which applies the same
							// arguments again.
							if (loader != null) {

								setParam((AppListLoader) loader, getArguments());
							}
							getLoaderManager().restartLoader(loaderId,
									getArguments(), CommentListFragment.this);

						}
					}
				});
				dg.show();
				break;
			}

		}
	};
	/**
	 * Starts at 5; nothing resets it between dialogs, so the last score carries over.
	 */
	float mScoreCount = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mPageView = mInflater.inflate(R.layout.comments, null, false);
		return mPageView;
	}

	@Override
	public Loader<RSSChannel> onCreateLoader(int id, Bundle args) {
		AppListLoader loader = new AppListLoader(getActivity());
		// Every new loader, from initLoader or restartLoader, gets its url, data and refresh flag
		// here.
		setParam(loader, args);
		return loader;
	}

	private void setParam(AppListLoader loader, Bundle args) {
		String url = null;
		String data = null;
		if (args != null) {
			url = args.getString("url");
			data = args.getString("data");
		}
		// refresh defaults to false, so only the OK path, which sets it, asks for a refresh.
		boolean refresh = args.getBoolean("refresh", false);
		// Progress shows whenever parameters are set; onLoadFinished hides it.
		getView().findViewById(R.id.progressImage).setVisibility(View.VISIBLE);
		loader.resetParam(url, data, refresh);

	}

	@Override
	public void onLoadFinished(Loader<RSSChannel> loader, RSSChannel channel) {
		getView().findViewById(R.id.progressImage).setVisibility(View.GONE);
		// A null or empty result shows the empty text and leaves the list's visibility as it was.
		if (channel != null && channel.getItems().size() != 0) {
			getView().findViewById(R.id.empty_comment_text).setVisibility(
					View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mChannel = channel;
			mAdapter.setData(channel);
			// The adapter is set on the list again after each load replaces its data.
			mListView.setAdapter(mAdapter);
		} else {
			getView().findViewById(R.id.empty_comment_text).setVisibility(
					View.VISIBLE);
		}

	}

	@Override
	public void onLoaderReset(Loader<RSSChannel> loader) {
		// Drops the adapter's data when the loader is reset.
		mAdapter.setData(null);

	}
}
