/*
 * Lists a book's chapters in a pull-to-refresh list and opens a chapter's content on tap. The book
 * id arrives as an intent extra, and initData asks BookManager for chapters while showing a
 * progress dialog. BookManager answers through onChaptersLoadOver, which appends the chapters to
 * the adapter and shares that list with the Book. Pull-down clears the list and reloads from
 * chapter 0, while pull-up asks for the chapters after the last one shown; both go through the
 * handler after a delay. A tapped row starts ContentActivity with the chapter id, book id and row
 * position.
 */
package android.abook.view.activity;

import android.abook.entity.Book;
import android.abook.entity.Chapter;
import android.abook.logic.BookManager;
import android.abook.util.AndroidUtil;
import android.abook.util.L;
import android.abook.util.NetUtil;
import android.abook.util.StringUtil;
import android.abook.view.activity.view.PullToRefreshBase;
import android.abook.view.activity.view.PullToRefreshListView;
import android.abook.view.adapter.ChapterAdapter;
import android.abook.view.adapter.YiDuAdapter;
import android.abook.view.widget.ProgressDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterMarkActivity extends Activity implements BookManager.OnChaptersLoadOverListener, AdapterView.OnItemClickListener {



	private static final int REQUEST_INFOS = 10000;
	
	private static final int SETSELECTION = 1;
	
	private static final int REQUEST_REFRESH = 2;
	
	private static final int REMOVEVIEW = 3;
	
	private static final int ADDVIEWS = 4;
	
	private static final int REQUEST_NEXTPAGE = 5;
	
	/**
	 * Values for the VIEW_WHICH extra; ContentActivity sends VIEW_CHAPTER, which is also the
	 * default when the extra is missing.
	 */
	public static final int VIEW_CHAPTER=1;
	
	public static final int VIEW_MARK = 2;
	
	/**
	 * Intent extra keys that initData reads; callers such as ContentActivity must use these
	 * constants.
	 */
	public static final String VIEW_WHICH = "view_which";
	
	public static final String BOOK_ID = "book_id";
	

	private int book_id;

	private TextView title;
	private Button btn_back;
	private PullToRefreshListView list_chapter;
	private YiDuAdapter adapter;
	private ChapterAdapter adapter_chapter;
	
	Book book;
	
	private ProgressDialog dialog;
	
	/**
	 * The last value handed to initData; a pull-down resets it to 0.
	 */
	int after_chapter_id = 0;
	

	private Long updateTime = null;
	/**
	 * The last pull-up time for each book, keyed by the book id as a string; updateTime holds the
	 * value that was stored before the current pull.
	 */
	private Map<String, Long> updateTimeMap = new HashMap<String, Long>();
	
	/**
	 * Runs on the main thread: pull-down posts REQUEST_REFRESH and pull-up posts REQUEST_NEXTPAGE,
	 * both delayed so the refresh header stays visible briefly.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("handler","handle");
			switch (msg.what) {
			case REQUEST_REFRESH:
				// Pull-down: drop the loaded chapters and reload from the start
				Log.d("下拉刷新", "强制刷新");
				if (adapter_chapter.data != null) {
					// Cleared first because onChaptersLoadOver appends, so a reload without this
					// would list every chapter twice.
					adapter_chapter.data.clear();
				}
				after_chapter_id = 0;
				// A pull-up refused without a network is allowed again.
				list_chapter.setAllowBottomRefresh(true);
				initData(after_chapter_id);
				list_chapter.onRefreshComplete();
				
				if (adapter_chapter.data != null) {
					adapter_chapter.notifyDataSetChanged();
				}
				break;
			case REQUEST_NEXTPAGE:
				// Pull-up: load the chapters after the ones already shown
				if (adapter_chapter.data != null&&NetUtil.checkNetworkType(getApplicationContext())) {
					// chapternext answers the chapters after the one whose id it gets: the last
					// one shown (0, with none shown, asks for them all).
					after_chapter_id = adapter_chapter.data.isEmpty() ? 0 : adapter_chapter.data.get(adapter_chapter.data.size() - 1).id;
					
					initData(after_chapter_id);
				}else {
					list_chapter.onRefreshComplete();
					break;
				}
				
				list_chapter.onRefreshComplete();
				adapter_chapter.notifyDataSetChanged();
				break;
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_activity_chapter_mark);
		
		// Created before initData, which shows it.
		dialog = new ProgressDialog(this,"正在载入,请稍候!...");
		
		// Runs before initView so that book is already set when initView puts its name in the
		// title.
		initData(0);
		
		initView();
		
		list_chapter.getRefreshableView().setAdapter(adapter_chapter);
		
		list_chapter.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh() {
				handler.sendEmptyMessageDelayed(REQUEST_REFRESH,1000);
			}

			@Override
			public void onPullUpToRefresh() {
				// Without a network, bottom pulls are switched off and the spinner stops at once
				// instead of a message being posted.
				if (!NetUtil.checkNetworkType(getApplicationContext())) {
					list_chapter.setAllowBottomRefresh(false);
					list_chapter.onRefreshComplete();
					
				}else {
					handler.sendEmptyMessageDelayed(REQUEST_NEXTPAGE,500);
					
				}
				// Records the pull time for this book on every pull-up, with or without a network.
				setListRefreshTime();
				
			}

		});
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		list_chapter = (PullToRefreshListView) findViewById(R.id.list_chapter);
		adapter_chapter = new ChapterAdapter(this);
		list_chapter.getRefreshableView().setOnItemClickListener(this);
		
		if (book != null) {
			title.setText(book.name);
		}
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private int whichView = VIEW_CHAPTER;
	

	
	/**
	 * 0 loads every chapter; any other value is the id of the chapter after which the new ones are
	 * appended.
	 */
	private void initData(int after_chapter_id) {
		// The intent is read again on every call, so refresh and next-page loads use the same book
		// id and also call addRecentBook again.
		Intent intent = getIntent();
		whichView = intent.getIntExtra(VIEW_WHICH, VIEW_CHAPTER);
		book_id = intent.getIntExtra(BOOK_ID, -1);
		Log.i("TEST", "bookid = " + book_id);
		// A missing BOOK_ID extra ends the activity before any load starts or the dialog is shown.
		if (book_id == -1) {
			AndroidUtil.showToast("注意！书籍不存在。");
			finish();
			return;
		}
		book = BookManager.getInstance().getBook(book_id);
		BookManager.getInstance().addRecentBook(book_id);
		
		if(after_chapter_id==0)
			BookManager.getInstance().loadChapters(this, book_id, 0);
		else {
			BookManager.getInstance().loadChapters(this, book_id, after_chapter_id);

		}
		
		dialog.show();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pulls still waiting would load into a screen that is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onChaptersLoadOver(List<Chapter> chapters) {
		try {
			// A batch that StringUtil.isEmpty accepts adds nothing, but the dialog is still
			// dismissed.
			if(!StringUtil.isEmpty(chapters))
				adapter_chapter.addChapter(chapters);
			// book.chapters then refers to the adapter's own list, so ContentActivity steps
			// through the same chapters in the order shown here; any exception, such as one from a
			// null book, is only logged.
			book.chapters = adapter_chapter.data;

			dialog.dismiss();
		} catch (Exception e) {
			L.e(e.getMessage(), e);
		}
		
	}
	
	private void setListRefreshTime() {
		// Reads the previous time before replacing it with now.
		updateTime=updateTimeMap.get(book_id+"");
		Log.d("wj_update","get"+updateTime);
		Long tim=System.currentTimeMillis();
		Log.d("wj_update","put"+tim);
		updateTimeMap.put(book_id+"", tim);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position goes to ContentActivity as CHAPTER_POSITION, where it indexes
		// book.chapters for the title, the page count and the previous and next chapters.
		Chapter c = adapter_chapter.getItem(position);
		if (c != null) {
			Intent intent = new Intent(this,ContentActivity.class);
			intent.putExtra(ContentActivity.CHAPTER_ID, c.id);
			intent.putExtra(ContentActivity.BOOK_ID, book_id);
			intent.putExtra(ContentActivity.CHAPTER_POSITION, position);
			Log.i("TEST", "CCCCCCCCCCCC=" + c.id);
			Log.i("TEST", "CCCCCCCCCCC=" + position);
			startActivity(intent);
		}
	}
}
