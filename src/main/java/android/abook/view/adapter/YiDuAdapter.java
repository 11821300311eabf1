/*
 * Feeds a list view of books, one row per entry in books, each showing a cover, the name with its
 * state, the category, the author and the summary. getView reuses row views through a Holder kept
 * in the view tag and asks BookManager for a cached cover. When no cover is cached, it shows the
 * default image and registers this adapter for the load. onCovertLoadOver then calls
 * notifyDataSetChanged, so the list redraws its rows and getView asks for the cover again.
 */
package android.abook.view.adapter;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.ImageUtil;
import android.abook.view.activity.ChapterMarkActivity;
import android.abook.view.activity.SummaryActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书列表适配器
 *
 */
public class YiDuAdapter extends BaseAdapter
		implements BookManager.OnCovertLoadOverListener {
	/**
	 * Public and replaceable by the two-argument constructor; getCount and getItem treat a null
	 * list as empty.
	 */
	public List<Book> books = new ArrayList<Book>();
	private Context context;

	/**
	 * Each click handler reads the book id from the clicked view's tag, so that tag must hold an
	 * Integer or the cast fails.
	 */
	private View.OnClickListener listener_read = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int book_id = (Integer) v.getTag();
			//打开章节书签
			Intent i = new Intent(context, ChapterMarkActivity.class);
			// Opens ChapterMarkActivity on its chapter view for that book.
			i.putExtra(ChapterMarkActivity.VIEW_WHICH, ChapterMarkActivity.VIEW_CHAPTER);
			i.putExtra("book_id", book_id);
			context.startActivity(i);
		}
	};

	private View.OnClickListener listener_summary = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int book_id = (Integer) v.getTag();
			//打开图书简介
			Intent i = new Intent(context, SummaryActivity.class);
			i.putExtra("book_id", book_id);
			context.startActivity(i);
		}
	};

	public YiDuAdapter(Context context) {
		this.context = context;
	}

	public YiDuAdapter(Context context,List<Book> bList) {
		this.context = context;
		// Keeps the caller's list itself, so later addBook calls add to that same list.
		this.books = bList;
	}

	/**
	 * 添加图书

	 */
	public void addBook(List<Book> list) {
		// A null argument is ignored and the list is not refreshed.
		if (list != null) {
			books.addAll(list);

			notifyDataSetChanged();
		}
	}

	/**
	 * 添加图书
	 *
	 */
	public void addBook(Book book) {
		if (book != null) {
			books.add(book);

			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Book getItem(int position) {
		return books == null ? null : books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates and looks up child views only for a new row; a recycled row brings back the
		// Holder set in its tag below.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.read_item_yidu_list, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.category = (TextView) convertView
					.findViewById(R.id.category);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.tvmessage = (TextView) convertView.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		Book b = books.get(position);
		Bitmap bit = BookManager.getInstance().getCover(b.id);
		if (bit == null) {
			BookManager.getInstance().loadCovert(this, b.id);
			holder.cover.setImageResource(R.drawable.cover_default);
		} else {
			bit.setDensity(Const.density);
			// Cached covers are scaled to 118 by 174 before display.
			holder.cover.setImageBitmap(ImageUtil.zoomBitmap(bit, 118, 174));
		}
		// A book named A with state B shows as A(B).
		holder.name.setText(b.name + "("
				+ b.state_name + ")");

		holder.category.setText(b.category_name);
		if (b.summary != null) {
			holder.tvmessage.setText(b.summary);
		} else {
			holder.tvmessage.setText("");
		}
		holder.author.setText(b.author);
		return convertView;
	}

	@Override
	public void onCovertLoadOver(int book_id, Bitmap b) {
		notifyDataSetChanged();
	}

	private class Holder {
		ImageView cover;
		TextView name;
		TextView category;
		TextView author;
		Button read;
		Button summary;
		TextView tvmessage;
	}
}
