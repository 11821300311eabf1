/*
 * Backs a list of categories with a list that is replaced wholesale. setData swaps in the new list
 * and notifies the view, and getView writes each category's name into a reused or newly inflated
 * row from the chapter row layout.
 */
package android.abook.view.adapter;

import android.abook.entity.Category;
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
 * 分类列表适配器
 */
public class CategoryAdapter extends BaseAdapter {

	/**
	 * The list starts empty, not null, so getCount is 0 before any data arrives.
	 */
	private List<Category> data = new ArrayList<Category>();
	private Context context;

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Shows the list in place of the one shown. BookManager.loadCategory hands null when it has
	 * nothing new, which keeps the list shown.
	 */
	public void setData(List<Category> list) {
		if (list != null) {
			// The list is held as given, so a later change by the caller shows at the next redraw.
			data = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Category getItem(int position) {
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
		((TextView) convertView.findViewById(R.id.title)).setText(data.get(position).name);
		return convertView;
	}
}
