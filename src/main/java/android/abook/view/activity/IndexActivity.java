/*
 * Shows the main tabbed screen: the "tuijian" and "yidu" tabs show lists in this layout, and the
 * other two tabs host PaihangListActivity and CategoryMarkActivity. The search box (Enter key) and
 * the search button both open ResultListActivity with the typed keyword. onCreate builds the tabs,
 * attaches both adapters and asks BookManager for the recommend list, and a progress dialog stays
 * up until onRecommendOver arrives. Each onResume reloads the recent-read list through
 * onRecentReadOver. Tapping a recent book opens its summary or resumes reading from positions kept
 * in the "abc_book" preferences, and a long press deletes that record.
 */
package android.abook.view.activity;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.AndroidUtil;
import android.abook.util.StringUtil;
import android.abook.view.adapter.ResultAdapter;
import android.abook.view.adapter.YiDuAdapter;
import android.abook.view.plug.Shelf;
import android.abook.view.widget.ProgressDialog;
import android.abook.view.widget.WarnDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lansavio.android.R;

import java.util.List;

public class IndexActivity extends TabActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener, BookManager.OnRecommendOverListener,
		BookManager.OnRecentReadListener {
	LinearLayout mainLayout;
	/** Items entry of the view */
	ListView list_tuijian;
	/**
	 * Backed by yiduAdapter, which onRecentReadOver refills; its click and long-click handlers are
	 * this activity.
	 */
	ListView list_yidu;
	/** Views relevant to the search box */
	EditText key_word;
	int flag = 0;
	View btn_search;
	TabHost tabs;
	private ResultAdapter adapter;
	private YiDuAdapter yiduAdapter;
	/**
	 * A handler to handle the the data that relevant to in the purpose of no
	 * dead waiting
	 */
	Handler handler = new Handler();

	private Shelf category_recommend;
	private Shelf category_recent_read;
	/**
	 * Shown in initData and dismissed by the BookManager callbacks.
	 */
	private ProgressDialog dialog;
	private TextView no_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init constant variable.
		Const.init(this);
		// 点击文本编辑框,默认输入法不弹出问题
		getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.read_activity_index);
		dialog = new ProgressDialog(this, "正在载入,请稍候!...");
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		// initView must run first, because initData attaches adapters to the list views that
		// initView looks up.
		initView();
		initData();
	}

	ImageView btn_cate;

	/**
	 * Initializing view
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_search = findViewById(R.id.btn_search);
		key_word = (EditText) findViewById(R.id.key_word);
		no_result = (TextView) findViewById(R.id.no_result);
		// Enter is consumed on both key-down and key-up, so it never reaches the EditText, but a
		// search only starts on ACTION_UP, so one press searches once. The empty check trims, but
		// the untrimmed text is passed on: "  ab " is searched as "  ab ".
		key_word.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					Log.d("edit", "完成输入");

					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (!"".equals((key_word.getText().toString().trim()))) {
							search(key_word.getText().toString());
						} else {
							Toast.makeText(IndexActivity.this, "输入为空", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					flag = false;
					break;
				}
				return flag;
			}
		});
		btn_search.setOnClickListener(this);
		list_tuijian = (ListView) findViewById(R.id.tuijian_list);
		list_yidu = (ListView) findViewById(R.id.list_yidu);
		list_yidu.setOnItemClickListener(this);
		list_yidu.setOnItemLongClickListener(this);

		// Tabs get indexes 0 to 3 in the order they are added, and onItemSelect and the drawable
		// arrays rely on that order. The tag strings are not read anywhere here.
		tabs = this.getTabHost();
		TabHost.TabSpec spec = tabs.newTabSpec("tuijian");
		spec.setContent(R.id.tuijian);
		View tuijianIndicator = getTabView(1);
		spec.setIndicator(tuijianIndicator);
		tabs.addTab(spec);

		spec = tabs.newTabSpec("yidu");
		spec.setContent(R.id.yidu);
		View yiduIndicator = getTabView(2);
		spec.setIndicator(yiduIndicator);
		tabs.addTab(spec);

		spec = tabs.newTabSpec("fenlei");
		Intent paihangIntent = new Intent(this, PaihangListActivity.class);
		spec.setContent(paihangIntent);
		View paihangIndicator = getTabView(3);
		spec.setIndicator(paihangIndicator);
		tabs.addTab(spec);

		spec = tabs.newTabSpec("paihang");
		Intent categoryIntent = new Intent(IndexActivity.this,
				CategoryMarkActivity.class);
		spec.setContent(categoryIntent);
		View fenleiIndicator = getTabView(4);
		spec.setIndicator(fenleiIndicator);
		tabs.addTab(spec);

		// The change listener is attached only after this, so the first tab is styled by the
		// explicit onItemSelect(0) call.
		tabs.setCurrentTab(0);
		onItemSelect(0);
		tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int which = tabs.getCurrentTab();
				onItemSelect(which);
			}
		});
	}

	/**
	 * Initializing data
	 */
	private void initData() {
		// The adapters must exist before loadRecommend, because its callback writes into
		// adapter.books.
		adapter = new ResultAdapter(this);
		list_tuijian.setAdapter(adapter);
		yiduAdapter = new YiDuAdapter(this);
		list_yidu.setAdapter(yiduAdapter);

		BookManager manager = BookManager.getInstance();
		manager.loadRecommend(this);
		dialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the activity comes to the front, for example after returning from a
		// book, so the recent list shows the latest reading. Each reload clears the old rows
		// first.
		BookManager.getInstance().loadRecentRead(this);
	}

	// to get the tablabel view with the tabhost
	@SuppressWarnings("deprecation")
	private View getTabView(int itemFlag) {
		View tab = View.inflate(this, R.layout.read_index_tab, null);
		ImageView btnImg = (ImageView) tab.findViewById(R.id.tab_icon);
		TextView btnText = (TextView) tab.findViewById(R.id.tab_text);
		Drawable drawable;
		switch (itemFlag) {
		case 1:
			drawable = getResources().getDrawable(
					R.drawable.btn_todayvideo_active);
			btnImg.setBackgroundDrawable(drawable);
			btnText.setText("推荐");
			btnText.setTextSize(10);
			break;
		case 2:
			drawable = getResources().getDrawable(R.drawable.btn_allvideo);
			btnImg.setBackgroundDrawable(drawable);
			btnText.setText("已读");
			btnText.setTextSize(10);
			break;
		case 3:
			drawable = getResources().getDrawable(R.drawable.btn_favorvideo);
			btnImg.setBackgroundDrawable(drawable);
			btnText.setText("排行");
			btnText.setTextSize(10);
			break;
		case 4:
			drawable = getResources().getDrawable(R.drawable.btn_download);
			btnImg.setBackgroundDrawable(drawable);
			btnText.setText("分类");
			btnText.setTextSize(10);
			break;
		default:
			tab = null;
			break;
		}
		return tab;

	}

	// to set the click
	@SuppressWarnings("deprecation")
	private void onItemSelect(int itemflag) {
		// itemflag is the 0-based tab index, and index 1 is the "yidu" tab, so switching to it
		// reloads the recent-read list.
		if (itemflag == 1) {
			onResume();
		}
		Drawable[] drawable_actives = {
				getResources().getDrawable(R.drawable.btn_todayvideo_active),
				getResources().getDrawable(R.drawable.btn_allvideo_active),
				getResources().getDrawable(R.drawable.btn_favorvideo_active),
				getResources().getDrawable(R.drawable.btn_download_active), };
		Drawable[] drawable_inactives = {
				getResources().getDrawable(R.drawable.btn_todayvideo),
				getResources().getDrawable(R.drawable.btn_allvideo),
				getResources().getDrawable(R.drawable.btn_favorvideo),
				getResources().getDrawable(R.drawable.btn_download), };
		if (tabs != null) {
			RelativeLayout relativeLayout;
			LinearLayout linearLayout;
			ImageView indicator;
			TextView title;
			// Assumes exactly four tabs, each built from read_index_tab: a RelativeLayout whose
			// first child is a LinearLayout holding the icon (child 0) and the label (child 1).
			// For itemflag 2, tab 2 gets tab_front_bg, the orange 0xffe47535 text and
			// drawable_actives[2], and the other three get tab_back_bg, 0xffb89685 text and their
			// inactive icons.
			for (int index = 0; index < 4; index++) {
				if (index == itemflag) {
					relativeLayout = (RelativeLayout) tabs.getTabWidget()
							.getChildAt(index);
					linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
					Drawable drawable = this.getResources().getDrawable(
							R.drawable.tab_front_bg);
					linearLayout.setBackgroundDrawable(drawable);
					indicator = (ImageView) linearLayout.getChildAt(0);
					title = (TextView) linearLayout.getChildAt(1);
					title.setTextColor(0xffe47535);
					drawable = drawable_actives[itemflag];
					indicator.setBackgroundDrawable(drawable);
				} else {
					relativeLayout = (RelativeLayout) tabs.getTabWidget()
							.getChildAt(index);
					linearLayout = (LinearLayout) relativeLayout.getChildAt(0);
					Drawable drawable = this.getResources().getDrawable(
							R.drawable.tab_back_bg);
					linearLayout.setBackgroundDrawable(drawable);
					indicator = (ImageView) linearLayout.getChildAt(0);
					title = (TextView) linearLayout.getChildAt(1);
					title.setTextColor(0xffb89685);
					drawable = drawable_inactives[index];
					indicator.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	// to set the button click action
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			/**
			 * to search button click event
			 */
			if (StringUtil.isEmpty(key_word.getText().toString())) {
				AndroidUtil.showToast("输入为空");
			} else {
				search(key_word.getText().toString());
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	private ImageView btn_back;

	/**
	 * to search the keyword the key_word
	 */
	private void search(String key_word) {
		Intent intent = new Intent(this, ResultListActivity.class);
		intent.putExtra(ResultListActivity.KEY_KEY_WORD, key_word);
		startActivity(intent);
	}

	private void openLoadUrl() {
		Intent intent = new Intent(this, LoadUrlActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRecommendOver(final List<Book> list) {
		// The adapter is changed only inside handler.post, so it runs on the handler's thread, not
		// the spawned one. A later list (the network's, when it differs from the stored one)
		// replaces the one shown.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing first replaces the shown list instead of adding to it.
						adapter.books.clear();
						adapter.addBook(list);
					}
				});
			}
		}).start();
		// The dialog is dismissed at once on the calling thread, without waiting for the posted
		// update to run.
		dialog.dismiss();
	}

	@Override
	public void onRecentReadOver(final List<Book> list) {
		// Clearing and notifying first stops rows from an earlier load staying on screen, or being
		// listed twice, since every onResume calls this again.
		yiduAdapter.books.clear();
		yiduAdapter.notifyDataSetChanged();
		// An empty result shows the no_result label in place of the list.
		if (StringUtil.isEmpty(list)) {
			no_result.setVisibility(View.VISIBLE);
		} else {
			no_result.setVisibility(View.GONE);
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							yiduAdapter.addBook(list);
						}
					});

				}
			}).start();
			dialog.dismiss();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long rowId) {
		// The row position is given to WarnDialog as its id and comes back as id in onOk, where it
		// is used as the adapter index.
		WarnDialog dialog = new WarnDialog(position, IndexActivity.this, "确认删除吗?");
		dialog.setOnOk(new WarnDialog.OnOkListener() {

			@Override
			public void onOk(int id) {
				// Removes the book's "lat_book_id_", "lat_chapter_id_" and "lat_position_" keys
				// and drops it from BookManager's recent list, so the next load does not bring it
				// back. Then the row is removed locally.
				Book book = yiduAdapter.getItem(id);
				SharedPreferences sp = getSharedPreferences("abc_book", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("lat_book_id_" + book.id).commit();
				editor.remove("lat_chapter_id_" + book.id);
				editor.remove("lat_position_" + book.id);
				editor.commit();
				BookManager.getInstance().removeRecent(book.id);
				yiduAdapter.books.remove(id);
				yiduAdapter.notifyDataSetChanged();

			}

			@Override
			public void onCancel(int id) {

			}
		});
		dialog.show();
		// Consumed, so that letting go does not also click (open) the book.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// bookid is used inside the anonymous listener below, so it must stay effectively final.
		Book book = yiduAdapter.getItem(position);
		int bookid = book.id;
		// Ids of zero or below go straight to the summary and are not recorded as recent.
		if (bookid <= 0) {
			Intent intent = new Intent(IndexActivity.this, SummaryActivity.class);
			intent.putExtra("book_id", bookid);
			startActivity(intent);
		} else {
			// Records the book as recent before branching. The "lat_book_id_<id>" flag then
			// decides whether to offer resuming: for book 7, a true "lat_book_id_7" shows the
			// dialog.
			BookManager.getInstance().addRecentBook(bookid);
			boolean readed = getSharedPreferences("abc_book", MODE_PRIVATE).getBoolean(
					"lat_book_id_" + bookid, false);
			if (readed) {
				// 如果之前有阅读记录
				WarnDialog dialog = new WarnDialog(-1, this, "您之前阅读过,是否继续阅读?");
				dialog.setOnOk(new WarnDialog.OnOkListener() {

					@Override
					public void onOk(int id) {
						// Missing keys fall back to chapter -1, position 0 and scroll 0, which are
						// passed on to ContentActivity as they are.
						int chapter_id = getSharedPreferences("abc_book", MODE_PRIVATE)
								.getInt("lat_chapter_id_" + bookid, -1);
						int chapter_position = getSharedPreferences("abc_book", MODE_PRIVATE)
								.getInt("lat_position_" + bookid, 0);
						int scrollY = getSharedPreferences("abc_book", MODE_PRIVATE)
								.getInt("lat_scroll_" + bookid, 0);

						Intent intent = new Intent(IndexActivity.this,
								ContentActivity.class);
						intent.putExtra("book_id", bookid);
						intent.putExtra("chapter_id", chapter_id);
						intent.putExtra("chapter_position", chapter_position);
						intent.putExtra("scrollY", scrollY);
						startActivity(intent);

					}

					@Override
					public void onCancel(int id) {
						Intent intent = new Intent(IndexActivity.this,
								SummaryActivity.class);
						intent.putExtra("book_id", bookid);
						startActivity(intent);
					}
				});

				dialog.show();

			} else {
				Intent intent = new Intent(IndexActivity.this,
						SummaryActivity.class);
				intent.putExtra("book_id", bookid);
				startActivity(intent);
			}

		}

	}

}
