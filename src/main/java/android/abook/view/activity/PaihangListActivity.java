/*
 * Shows two paged book rankings, read and search, on one screen and switches between them with two
 * tab buttons. onCreate asks BookManager for page 0 of each list. Results come back through
 * onReadListOver and onSearchListOver, which append them to the matching adapter. A pull-down
 * posts a delayed REQUEST_REFRESH to that list's handler, which clears the list, resets its page
 * counter and requests page 0 again. A pull-up posts REQUEST_NEXTPAGE, which requests the next
 * page. The back key opens an exit confirmation, and only its OK finishes the activity.
 */
package android.abook.view.activity;

import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.NetUtil;
import android.abook.util.StringUtil;
import android.abook.view.activity.view.PullToRefreshBase;
import android.abook.view.activity.view.PullToRefreshListView;
import android.abook.view.adapter.ReadPaihangAdapter;
import android.abook.view.adapter.SearchPaihangAdapter;
import android.abook.view.widget.ProgressDialog;
import android.abook.view.widget.WarnDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读排行和搜索排行
 */
public class PaihangListActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnCancelListener, BookManager.OnReadListOverListener,
		BookManager.OnSearchListOverListener, WarnDialog.OnOkListener {

	/**
	 * The read-ranking and search-ranking lists are kept apart: each has its own adapter, list
	 * view, page counter (readPage / searchPage) and handler.
	 */
	private ReadPaihangAdapter readadapter;
	private SearchPaihangAdapter searchadapter;
	private PullToRefreshListView readlist_result;
	private PullToRefreshListView searchlist_result;

	/**
	 * One message view serves both lists, so whichever result callback runs last decides whether
	 * it is shown.
	 */
	private TextView no_result;
	private final static int REQUEST_INFOS = 10000;
	private final static int SETSELECTION = 1;
	private final static int REQUEST_REFRESH = 2;
	private final static int REMOVEVIEW = 3;
	private final static int ADDVIEWS = 4;
	private final static int REQUEST_NEXTPAGE = 5;
	WarnDialog dialog_exit;
	/**
	 * Both counters start at 0, the page the first requests use. A pull-up adds one, and a
	 * pull-down sets the counter back to 0.
	 */
	int readPage = 0;
	int searchPage = 0;
	List<Book> allListInfo = new ArrayList<Book>();
	/**
	 * Each request, for either list, shows this single dialog, and each result callback dismisses
	 * it.
	 */
	private ProgressDialog dialog;

	/**
	 * Set by setListRefreshTime to the time stored by the previous pull-up, or null on the first
	 * one.
	 */
	private Long updateTime = null;// 刷新时间
	private Map<String, Long> updateTimeMap = new HashMap<String, Long>();
	private ImageButton readlistBtn;
	private ImageButton searchlistBtn;
	RelativeLayout readLayout;
	RelativeLayout searchLayout;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.read_activity_paihang_result);

		// The dialog must be created before the two init calls, because each of them shows it.
		dialog = new ProgressDialog(this, "正在载入,请稍候!...");
		initReadData(0);
		initSearchData(0);

		initView();
		// The adapters are created inside initView, so they can only be attached after it has run.
		readlist_result.getRefreshableView().setAdapter(readadapter);
		readlist_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						// Delayed by one second and handled on the main thread by readListHandler.
						readListHandler.sendEmptyMessageDelayed(REQUEST_REFRESH, 1000);
					}

					@Override
					public void onPullUpToRefresh() {

						// With no network the list stops offering pull-up loading. Only a
						// pull-down turns it back on.
						if (!NetUtil.checkNetworkType(getApplicationContext())) {
							readlist_result.setAllowBottomRefresh(false);
							readlist_result.onRefreshComplete();
						} else {
							readListHandler.sendEmptyMessageDelayed(REQUEST_NEXTPAGE, 500);
						}
						setListRefreshTime();
					}
				});
		searchlist_result.getRefreshableView().setAdapter(searchadapter);
		searchlist_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						searchListHandler.sendEmptyMessageDelayed(REQUEST_REFRESH, 1000);
					}

					@Override
					public void onPullUpToRefresh() {

						if (!NetUtil.checkNetworkType(getApplicationContext())) {
							searchlist_result.setAllowBottomRefresh(false);
							searchlist_result.onRefreshComplete();
						} else {
							searchListHandler.sendEmptyMessageDelayed(REQUEST_NEXTPAGE, 500);
						}
						setListRefreshTime();
					}
				});

	}

	private void initView() {

		readLayout = (RelativeLayout) findViewById(R.id.readpaihang_content);
		searchLayout = (RelativeLayout) findViewById(R.id.searchpaihang_content);

		readlist_result = (PullToRefreshListView) findViewById(R.id.read_list);
		searchlist_result = (PullToRefreshListView) findViewById(R.id.search_list);
		readadapter = new ReadPaihangAdapter(this);
		searchadapter = new SearchPaihangAdapter(this);

		no_result = (TextView) findViewById(R.id.no_result);
		
		readlistBtn = (ImageButton) findViewById(R.id.readlist_manage);
		readlistBtn.setOnClickListener(this);
		
		searchlistBtn = (ImageButton) findViewById(R.id.searchlist_manage);
		searchlistBtn.setOnClickListener(this);

		dialog_exit = new WarnDialog(200, this, "确认退出吗?");
		dialog_exit.setOnOk(this);
	}

	/**
	 * Requests one read-ranking page from BookManager, passing this activity as the listener, and
	 * shows the progress dialog until onReadListOver dismisses it.
	 */
	private void initReadData(int page) {

		getIntent();

		// Both branches pass the same value, so the page sent always equals the one given.
		if (page == 0) {
			BookManager.getInstance().loadReadList(this, 0);
		} else {
			BookManager.getInstance().loadReadList(this, page);
		}
		dialog.show();
	}

	private void initSearchData(int page) {

		getIntent();

		if (page == 0) {
			BookManager.getInstance().loadSearchList(this, 0);
		} else {
			BookManager.getInstance().loadSearchList(this, page);
		}
		dialog.show();
	}

	/**
	 * Runs on the main thread and handles the refresh and next-page messages posted by the read
	 * list's pull listener.
	 */
	Handler readListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("handler", "handle");
			switch (msg.what) {
			case REQUEST_REFRESH:
				Log.d("下拉刷新", "强制刷新");
				readadapter.books.clear();
				readPage = 0;
				// A pull-up refused without a network is allowed again.
				readlist_result.setAllowBottomRefresh(true);
				initReadData(readPage);
				// The spinner is stopped right away. New rows appear later, when onReadListOver
				// appends them.
				readlist_result.onRefreshComplete();
				if (readadapter.books != null) {
					readadapter.notifyDataSetChanged();
				}
				break;

			// 上拉加载更多
			case REQUEST_NEXTPAGE:
				// The counter only advances when a request is actually sent. Otherwise the spinner
				// just stops and readPage keeps its value.
				if (readadapter.books != null
						&& NetUtil.checkNetworkType(getApplicationContext())) {
					// For example, after two pull-ups readPage is 2 and page 2 has been requested.
					// A pull-down then resets it to 0.
					readPage += 1;
					initReadData(readPage);
					readlist_result.onRefreshComplete();
					readadapter.notifyDataSetChanged();
					break;
				}
				readlist_result.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * The same logic as readListHandler, but for the search list and its searchPage counter.
	 */
	Handler searchListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("handler", "handle");
			switch (msg.what) {
			case REQUEST_REFRESH:
				Log.d("下拉刷新", "强制刷新");
				searchadapter.books.clear();
				searchPage = 0;
				searchlist_result.setAllowBottomRefresh(true);
				initSearchData(searchPage);
				searchlist_result.onRefreshComplete();
				if (searchadapter.books != null) {
					searchadapter.notifyDataSetChanged();
				}
				break;

			// 上拉加载更多
			case REQUEST_NEXTPAGE:
				if (searchadapter.books != null
						&& NetUtil.checkNetworkType(getApplicationContext())) {
					searchPage += 1;
					initSearchData(searchPage);
					searchlist_result.onRefreshComplete();
					searchadapter.notifyDataSetChanged();
					break;
				}
				searchlist_result.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Reads the time saved under the fixed key "aaaa" into updateTime, then stores the current
	 * time under that key. Both lists share this one entry.
	 */
	private void setListRefreshTime() {
		updateTime = updateTimeMap.get("aaaa");
		Log.d("wj_update", "get" + updateTime);
		Long tim = System.currentTimeMillis();
		Log.d("wj_update", "put" + tim);
		updateTimeMap.put("aaaa", tim);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pulls still waiting would load into a screen that is gone.
		readListHandler.removeCallbacksAndMessages(null);
		searchListHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed by returning true, so the activity stays open behind the exit dialog.
		// Other keys get the default handling.
		boolean zhixing = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dialog_exit.show();
			zhixing = true;
			break;
		default:
			zhixing = super.onKeyDown(keyCode, event);
			break;
		}

		return zhixing;
	}

	@Override
	public void onReadListOver(List<Book> list) {
		// An empty result leaves the adapter unchanged and shows the no-result text. A non-empty
		// one appends its books and hides that text.
		if (StringUtil.isEmpty(list)) {
			no_result.setVisibility(View.VISIBLE);
		} else {
			readadapter.addBook(list);
			no_result.setVisibility(View.GONE);
		}
		dialog.dismiss();
	}

	@Override
	public void onSearchListOver(List<Book> list) {
		if (StringUtil.isEmpty(list)) {
			no_result.setVisibility(View.VISIBLE);
		} else {
			searchadapter.addBook(list);
			no_result.setVisibility(View.GONE);
		}
		dialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		// Each tab shows its own layout and hides the other, and both buttons get drawables that
		// mark the selected tab.
		switch (v.getId()) {
		case R.id.readlist_manage:
			readlistBtn.setBackgroundResource(R.drawable.downloadding_top_active);
			searchlistBtn.setBackgroundResource(R.drawable.downloaded_top);
			readLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			break;
		case R.id.searchlist_manage:
			readlistBtn.setBackgroundResource(R.drawable.downloadding_top_active2);
			searchlistBtn.setBackgroundResource(R.drawable.downloaded_top2);
			readLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			break;
		}

	}

	@Override
	public void onOk(int id) {
		finish();
	}

	@Override
	public void onCancel(int id) {
	}
}
