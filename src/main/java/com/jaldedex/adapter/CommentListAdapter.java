/*
 * Shows comments from an RSS channel in a list, one row per item with author title, publish date,
 * text and a star rating taken from the item's favLink. setData replaces the whole content,
 * optionally dropping the leading items, and getView binds each row from the item at its position.
 */
package com.jaldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldedex.util.DuoCommond;
import com.lansavio.android.R;

import org.telrivio.stealthp.rsslib.RSSChannel;
import org.telrivio.stealthp.rsslib.RSSItem;

public class CommentListAdapter extends ArrayAdapter<RSSItem> {
	private final LayoutInflater mInflater;

	public CommentListAdapter(Context context, ListView listView) {
		super(context, R.layout.comments_item_icon_text);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(RSSChannel data) {
		clear();
		if (data != null) {
			for (RSSItem appEntry : data.getItems()) {
				add(appEntry);
			}
		}
	}

	/**
	 * Skips the first fromIndex items and keeps the rest, since i counts only skipped items. With
	 * five items and fromIndex 2, items 2 to 4 are added. Zero or a negative value keeps all of
	 * them, and a value past the end leaves the adapter empty.
	 */
	public void setData(RSSChannel data,int fromIndex) {
		clear();
		if (data != null) {
			int i = 0;
			for (RSSItem appEntry : data.getItems()) {
				if (i < fromIndex) {
					i++;
					continue;
				}
				add(appEntry);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list passes one, so rows are inflated only until the list
		// has enough to recycle.
		View view;
		if (convertView == null) {
			view = mInflater
					.inflate(R.layout.comments_item_icon_text, parent, false);
		} else {
			view = convertView;
		}

		// Title, date and text are set on every call, so a recycled row shows none of its previous
		// item's text.
		RSSItem item = getItem(position);
		((TextView) view.findViewById(R.id.name)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.date)).setText(item.getPubDate());
		((TextView) view.findViewById(R.id.content)).setText(item.getDescription());
		
		// favLink holds the rating as text; a missing or non-numeric one shows no stars.
		DuoCommond.setStars(view, item.getFavLink(),
				false);
		
		return view;
	}

}
