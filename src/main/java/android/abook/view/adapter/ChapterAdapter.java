/*
 * Backs the chapter list with a list that only grows. addChapter appends a batch and notifies the
 * view, and getView shows each chapter's title in the chapter row layout.
 */
package android.abook.view.adapter;

import android.abook.entity.Chapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表适配器
 */
public class ChapterAdapter extends BaseAdapter {

	/**
	 * ChapterMarkActivity clears this list and hands it to the book as its chapters.
	 */
	public List<Chapter> data = new ArrayList<Chapter>();
	private Context context;

	public ChapterAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 添加章节
	 */
	public void addChapter(List<Chapter> list) {
		// Appends rather than replaces, so batches accumulate in load order. An empty list still
		// notifies the view, and a null list makes addAll throw.
		data.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Chapter getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.read_item_chapter, parent, false);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(data.get(position).title);
		return convertView;
	}
}
