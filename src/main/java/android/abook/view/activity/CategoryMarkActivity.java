/*
 * Lists the book categories and opens the chosen one. onCreate builds the views and the exit
 * dialog first, then attaches the adapter, asks BookManager for the categories and shows the
 * progress dialog. The answer arrives in onCategoryOver, which fills the adapter and hides the
 * dialog. Cancelling the progress dialog closes the screen. Tapping a row starts
 * CategoryBookActivity with that category's id.
 */
package android.abook.view.activity;

import android.abook.entity.Category;
import android.abook.logic.BookManager;
import android.abook.util.L;
import android.abook.view.adapter.CategoryAdapter;
import android.abook.view.widget.ProgressDialog;
import android.abook.view.widget.WarnDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  分类列表
 */
public class CategoryMarkActivity extends Activity implements
		BookManager.OnCategoryListener, DialogInterface.OnCancelListener,
		AdapterView.OnItemClickListener, WarnDialog.OnOkListener {

	public static final int VIEW_CHAPTER = 0x01;
	public static final int VIEW_MARK = 0x02;

	private static final int SETSELECTION = 1;
	private static final int REQUEST_REFRESH = 2;
	private static final int REMOVEVIEW = 3;
	private static final int ADDVIEWS = 4;
	private static final int REQUEST_NEXTPAGE = 5;
	private static final int REQUEST_INFOS = 10000;

	public static final String VIEW_WHICH = "view_which";
	public static final String BOOK_ID = "book_id";
	private ProgressDialog dialog;

	private TextView title;
	private ListView list_category;
	private CategoryAdapter adapter_category;
	private int category_id;
	private int book_id;
	int flag = 0;
	private Long updateTime = null;
	private Map<String, Long> updateTimeMap = new HashMap<String, Long>();
	private int whichView = VIEW_CHAPTER;
	WarnDialog dialog_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_activity_category_mark);
		dialog = new ProgressDialog(this,"正在载入,请稍候!...");
		// Cancelling the progress dialog, for example with back while loading, ends the activity
		// through onCancel(DialogInterface).
		dialog.setOnCancelListener(this);
		// initView must run first, because initData attaches the adapter to list_category.
		initView();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		list_category = (ListView) findViewById(R.id.list_chapter);
		list_category.setOnItemClickListener(this);
		// Request code 200; onOk ignores the code and finishes the activity.
		dialog_exit = new WarnDialog(200, this, "确认退出吗?");
		dialog_exit.setOnOk(this);
	}

	private void initData() {

		adapter_category = new CategoryAdapter(CategoryMarkActivity.this);
		list_category.setAdapter(adapter_category);
		getIntent();
		BookManager.getInstance().loadCategory(this);
		dialog.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCategoryOver(List<Category> listInfos) {
		try {
			// If setData throws, the dismiss is skipped and only a log entry is written, so the
			// progress dialog stays until cancelled.
			adapter_category.setData(listInfos);
			dialog.dismiss();
		} catch (Exception e) {
			L.e(e.getMessage(), e);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Category c = adapter_category.getItem(position);
		category_id = c.id;
		if (c != null) {
			Intent intent = new Intent(CategoryMarkActivity.this,
					CategoryBookActivity.class);
			// CategoryBookActivity reads this key in onCreate and falls back to -1 when it is
			// missing.
			intent.putExtra(CategoryBookActivity.CATEGORY_ID, category_id);
			this.startActivity(intent);
		}
	}

	@Override
	public void onOk(int requestCode) {
		// Any confirmation from the warn dialog closes the screen.
		finish();
	}

	@Override
	public void onCancel(int requestCode) {

	}

	/**
	 * 设置当前list的刷新时间
	 */
	private void setListRefreshTime() {
		// Same pattern as the list screen: the previous stamp for the key goes into updateTime,
		// then the current time replaces it.
		updateTime = updateTimeMap.get(book_id + "");
		Log.d("wj_update", "get" + updateTime);
		long tim = System.currentTimeMillis();
		Log.d("wj_update", "put" + tim);
		updateTimeMap.put(book_id + "", tim);
	}

}
