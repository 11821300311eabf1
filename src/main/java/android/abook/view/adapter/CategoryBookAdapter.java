/*
 * List adapter for books that shows each book's cover, name with its state, category and author,
 * plus read and summary buttons. Covers come from the BookManager cache. On a miss, the row shows
 * the default cover and asks BookManager to load it with this adapter as listener, and
 * onCovertLoadOver redraws the list so getView picks up the cached bitmap. Each button carries its
 * book's id as a tag, which the two shared click listeners read to open the chapter page or the
 * summary page with a "book_id" extra.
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

public class CategoryBookAdapter extends BaseAdapter implements BookManager.OnCovertLoadOverListener
{

	public List<Book> books = new ArrayList<Book>();
	private Context context;

	public CategoryBookAdapter(Context context)
	{
		this.context = context;
	}

	public CategoryBookAdapter(Context context, List<Book> books)
	{
		this.context = context;
		// Keeps the caller's list itself, so addBook and delBook change that list too.
		this.books = books;
	}

	public void addBook(List<Book> list)
	{
		if (list != null)
		{
			books.addAll(list);
			notifyDataSetChanged();
		}

	}

	/**
	 * Drops the last book; on an empty list the index is -1 and remove throws
	 * IndexOutOfBoundsException.
	 */
	public void delBook()
	{
		books.remove(books.size() - 1);
		notifyDataSetChanged();
	}

	public void addBook(Book book)
	{
		if (book != null)
		{
			books.add(book);
			notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		return books == null ? 0 : books.size();
	}

	public Book getItem(int position)
	{
		return books == null ? null : books.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.read_item_result_list, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.read = (Button) convertView.findViewById(R.id.btn_read);
			holder.summary = (Button) convertView.findViewById(R.id.btn_summary);

			// Listeners are bound once per inflated row and shared by all rows; the book they act
			// on comes from the tags rebound on each call below.
			holder.read.setOnClickListener(listener_read);
			holder.summary.setOnClickListener(listener_summary);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		Book book = books.get(position);

		// 显示封面
		Bitmap bitmap = BookManager.getInstance().getCover(book.id);
		// A miss asks for a load each time the row is bound, until the cover is cached.
		if (bitmap == null)
		{
			BookManager.getInstance().loadCovert(this, book.id);
			holder.cover.setImageResource(R.drawable.cover_default);
		}
		else
		{
			// The density is set before ImageUtil scales the cover to 118 by 174.
			bitmap.setDensity(Const.density);
			holder.cover.setImageBitmap(ImageUtil.zoomBitmap(bitmap, 118, 174));
		}

		// For name "Dune" and state_name "done" this shows "Dune(done)".
		holder.name.setText(book.name + "(" + book.state_name + ")");
		holder.category.setText(book.category_name);
		holder.author.setText(book.author);
		holder.read.setTag(book.id);
		holder.summary.setTag(book.id);

		return convertView;
	}

	private class Holder
	{
		ImageView cover;
		TextView name;
		TextView category;
		TextView author;
		Button read;
		Button summary;
	}

	private View.OnClickListener listener_read = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The tag is the boxed book.id set in getView.
			int book_id = (Integer) v.getTag();
			// 跳转到该小说下的章节页
			Intent intent = new Intent(context, ChapterMarkActivity.class);
			intent.putExtra(ChapterMarkActivity.VIEW_WHICH, ChapterMarkActivity.VIEW_CHAPTER);
			intent.putExtra("book_id", book_id);
			context.startActivity(intent);

		}
	};

	private View.OnClickListener listener_summary = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int book_id = (Integer) v.getTag();
			Intent intent = new Intent(context, SummaryActivity.class);
			intent.putExtra("book_id", book_id);
			context.startActivity(intent);
		}
	};

	/**
	 * The id and bitmap are ignored; redrawing all rows makes getView read the newly cached cover.
	 */
	@Override
	public void onCovertLoadOver(int bookId, Bitmap bitmap)
	{
		notifyDataSetChanged();
	}
}
