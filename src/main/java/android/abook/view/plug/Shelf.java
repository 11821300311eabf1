/*
 * Shows books as pages of three covers in a ScrollLayout, with one indicator dot per page in the
 * point row. addItem fills the next free slot, opening a new page and dot whenever the count is a
 * multiple of three, and keeps a copy of each book. Scroll callbacks move selectedPoint between
 * the first and last page and repaint the dots. Clicks and long clicks on a cover pass the book id
 * from its tag to the registered listeners. removeItems clears pages, dots, page index and books
 * together, so slot counting restarts from zero.
 */
package android.abook.view.plug;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.ImageUtil;
import android.abook.view.widget.ScrollLayout;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 */
public class Shelf extends LinearLayout implements View.OnClickListener,
		ScrollLayout.OnScrollListener,  View.OnLongClickListener{
	public interface OnItemClickListener {
		/**
		 * 当点击图书时被回调
		 * 
		 * @param book_id
		 *            图书编号
		 */
		public void onItemClick(int book_id);
	}

	/**
	 * Receives the book id stored in the cover's tag.
	 */
	public interface OnItemLongClickListener {
		/**
		 * 当长按图书时被回调
		 *
		 * @param book_id
		 *            图书编号
		 */
		public void onItemLongClick(int book_id);
	}

	private Context context;
	private ScrollLayout scrollLayout;
	private LinearLayout point;
	/**
	 * 当前第几页
	 */
	private int selectedPoint = 0;

	private OnItemClickListener itemClickListener;

	/**
	 * Copies of the added books; its size alone decides which slot and page the next addItem uses.
	 */
	private List<Book> books = new ArrayList<Book>();
	private OnItemLongClickListener onItemLongClickListener;

	public Shelf(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;

		init();
	}

	private void init() {
		// The inflated layout holds both the page container and the dot row, and is added as a
		// child of this LinearLayout.
		View root = inflate(context, R.layout.shelf, null);
		scrollLayout = (ScrollLayout) root.findViewById(R.id.shelf);
		scrollLayout.setOnScrollListener(this);

		point = (LinearLayout) root.findViewById(R.id.point);

		addView(root);
	}

	/**
	 * 添加图书
	 * 

	 */
	public synchronized void addItem(Book book) {
		RelativeLayout layout_img;
		TextView tv_name, tv_author;

		// The slot is size mod 3: with four books already shown, 4 % 3 == 1 fills the second slot
		// of the last page, and with six, a new page and dot are made for slot 0.
		if (books.size() % 3 == 0) {
			LinearLayout layout = (LinearLayout) inflate(context,
					R.layout.shelf_item, null);
			scrollLayout.addView(layout);
			addPoint();

			layout_img = (RelativeLayout) layout.findViewById(R.id.img0);
			tv_name = (TextView) layout.findViewById(R.id.book_name0);
			tv_author = (TextView) layout.findViewById(R.id.book_author0);

			layout.findViewById(R.id.layout0).setVisibility(View.VISIBLE);
		} else if (books.size() % 3 == 1) {
			View layout = scrollLayout.getChildAt(scrollLayout.getChildCount() - 1);
			layout_img = (RelativeLayout) layout.findViewById(R.id.img1);
			tv_name = (TextView) layout.findViewById(R.id.book_name1);
			tv_author = (TextView) layout.findViewById(R.id.book_author1);

			layout.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		} else {
			View layout = scrollLayout.getChildAt(scrollLayout.getChildCount() - 1);
			layout_img = (RelativeLayout) layout.findViewById(R.id.img2);
			tv_name = (TextView) layout.findViewById(R.id.book_name2);
			tv_author = (TextView) layout.findViewById(R.id.book_author2);

			layout.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
		}

		Book tmp = book.copy();
		books.add(tmp);

		tv_name.setText(book.name);
		tv_author.setText(book.author);
		initCover(layout_img, book);
		// onClick and onLongClick cast this boxed id back and hand it to the listeners.
		layout_img.setTag(Integer.valueOf(book.id));
		layout_img.setOnClickListener(this);
		layout_img.setOnLongClickListener(this);
		// addPoint adds dots unselected, so the highlight is reapplied after every add and stays
		// on the current page.
		setSelectedPoint(selectedPoint);
	}

	/**
	 * 初始化封面
	 * 

	 */
	private void initCover(final RelativeLayout layout_img, Book book) {
		// Uses a cached cover, scaled to 118 by 174, when BookManager has one. Otherwise it shows
		// the default cover and replaces it from the load callback, which skips a null bitmap and
		// leaves the default in place.
		Bitmap bit = BookManager.getInstance().getCover(book.id);

		if (bit != null) {
			bit.setDensity(Const.density);
			layout_img.setBackgroundDrawable(new BitmapDrawable(ImageUtil
					.zoomBitmap(bit, 118, 174)));
		} else {
			layout_img.setBackgroundResource(R.drawable.cover_default);
			BookManager.getInstance().loadCovert(new BookManager.OnCovertLoadOverListener() {
				@Override
				public void onCovertLoadOver(int book_id, Bitmap bitmap) {
					if (bitmap != null) {
						bitmap.setDensity(Const.density);
						layout_img.setBackgroundDrawable(new BitmapDrawable(
								ImageUtil.zoomBitmap(bitmap, 118, 174)));
					}
				}
			}, book.id);

		}
	}

	/**
	 * 添加导航点
	 */
	private void addPoint() {
		ImageView img = new ImageView(context);
		img.setBackgroundResource(R.drawable.flag_page);
		point.addView(img);
	}

	/**
	 * 设置当前页
	 * 
	 * @param selectedPoint
	 */
	private void setSelectedPoint(int selectedPoint) {
		// Resets every dot, then highlights the one at selectedPoint, which must be a valid dot
		// index.
		for (int i = 0; i < point.getChildCount(); i++) {
			point.getChildAt(i).setBackgroundResource(R.drawable.flag_page);
		}
		point.getChildAt(selectedPoint).setBackgroundResource(
				R.drawable.flag_page_selected);
	}

	/**
	 * 设置item点击监听器
	 * 

	 */
	public void setOnItemClickLitener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 设置图书长按监听器
	 * @param onItemLongClickListener
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	/**
	 * 点击图书
	 */
	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick((Integer) v.getTag());
		}
	}

	@Override
	public void onScrollRight() {
		selectedPoint++;
		// Clamps at the last page: with two pages, scrolling right from page 1 keeps the index at
		// 1.
		if (selectedPoint >= scrollLayout.getChildCount()) {
			selectedPoint = scrollLayout.getChildCount() - 1;
		}

		setSelectedPoint(selectedPoint);
	}

	@Override
	public void onScrollLeft() {
		selectedPoint--;
		// Clamps at the first page, so the index never goes below 0.
		if (selectedPoint <= 0) {
			selectedPoint = 0;
		}

		setSelectedPoint(selectedPoint);
	}

	@Override
	public boolean onLongClick(View view) {
		if (onItemLongClickListener != null) {
			onItemLongClickListener.onItemLongClick((Integer) view.getTag());
		}

		// Consumed, so that releasing does not also fire onClick (open the book).
		return true;
	}

	/**
	 * 清空所有图书
	 */
	public void removeItems() {
		scrollLayout.snapToScreen(0);
		scrollLayout.removeAllViews();
		point.removeAllViews();
		selectedPoint = 0;
		// With books empty, the next addItem sees size 0 and starts a fresh page and dot.
		books.clear();
	}
}
