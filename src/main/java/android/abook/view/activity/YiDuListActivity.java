/*
 * Lists the user's recently read books. onCreate stores the instance in ME, looks up views, then
 * initData builds a new adapter and asks BookManager to load recent reads, which arrive in
 * onRecentReadOver. jiazai repeats initData to reload. A long press asks for confirmation, then
 * removes the book's saved reading keys from the "abc_book" preferences, drops it from
 * BookManager's recents and removes the row. Back asks before finishing.
 */
package android.abook.view.activity;

import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.StringUtil;
import android.abook.view.adapter.YiDuAdapter;
import android.abook.view.widget.ProgressDialog;
import android.abook.view.widget.WarnDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.List;

/**
 * 显示最近阅读的书列表
 */

public class YiDuListActivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,
        DialogInterface.OnCancelListener,BookManager.OnRecentReadListener{
	/**
	 * Set to the newest instance in onCreate and not cleared in this class.
	 */
	public static YiDuListActivity ME = null;
	
	public static String KEY_KEY_WORD = "key_word";
	
	private ListView list_result;
	private TextView no_result;
	
	private ProgressDialog dialog;
	
	private YiDuAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_activity_read_result);
		ME = this;
		initView();
		initData();
	}
	/**
	 * Reloads by running initData, so a fresh adapter replaces the old rows before the list loads
	 * again.
	 */
	public void jiazai(){
		initData();
	}
	private void initView(){
		list_result = (ListView) findViewById(R.id.list_result);
		no_result = (TextView) findViewById(R.id.no_result);
		list_result.setOnItemLongClickListener(this);
	}
	
	private void initData(){
		/**
		 * 下面两行代码是一些简单的初始化
		 */
		adapter = new YiDuAdapter(this);
		list_result.setAdapter(adapter);
		
		/**
		 * 获取传过来的数据
		 */
		getIntent();
		/**
		 * 加载最近阅读的书籍列表
		 */
		BookManager.getInstance().loadRecentRead(this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling any dialog that reports to this listener closes the screen.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is marked handled so the system does not finish directly; only the confirm button
		// calls finish().
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this)
			.setTitle("确退出吗？")
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onRecentReadOver(List<Book> books) {
		// A null or empty list shows the no-books message and hides the list.
		if(StringUtil.isEmpty(books)){
			no_result.setText("您还没有已读书籍哟!");
			no_result.setVisibility(View.VISIBLE);
			list_result.setVisibility(View.GONE);
			return;
		}
		// addBook adds to the adapter that initData just created.
		adapter.addBook(books);
		no_result.setVisibility(View.GONE);
		list_result.setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long rowId) {
		WarnDialog wd = new WarnDialog(position,this,"确认删除吗?");
		wd.setOnOk(new WarnDialog.OnOkListener() {
			
			@Override
			public void onOk(int id) {
				// id is the row position that was given to the WarnDialog constructor.
				Book book = adapter.getItem(id);
				SharedPreferences.Editor e = getSharedPreferences("abc_book", MODE_PRIVATE).edit();
				// Keys in this handler end with the row position rather than the book id.
				e.remove("lat_book_id_"+id).commit();
				e.remove("lat_chapter_id_"+id);
				e.remove("lat_position_"+id);
				e.commit();
				BookManager.getInstance().removeRecent(book.id);
				adapter.books.remove(id);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancel(int id) {
			}
		});
		wd.show();
		
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long rowId) {
		WarnDialog wd = new WarnDialog(position,this,"确认删除吗?");
		wd.setOnOk(new WarnDialog.OnOkListener() {
			
			@Override
			public void onOk(int id) {
				Book book = adapter.getItem(id);
				SharedPreferences.Editor e = getSharedPreferences("abc_book", MODE_PRIVATE).edit();
				// Keys end with the book id; book 7 removes "lat_book_id_7", "lat_chapter_id_7"
				// and "lat_position_7".
				e.remove("lat_book_id_"+book.id).commit();
				e.remove("lat_chapter_id_"+book.id);
				e.remove("lat_position_"+book.id);
				e.commit();
				BookManager.getInstance().removeRecent(book.id);
				// The row is removed by position and the list redrawn.
				adapter.books.remove(id);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onCancel(int id) {
				
			}
		});
		wd.show();
		// The long press is reported as not consumed.
		return false;
	}
}
