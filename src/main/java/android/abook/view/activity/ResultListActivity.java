/*
 * Shows paged search results for a keyword passed in the launching Intent under KEY_KEY_WORD.
 * onCreate requests the first page, and onSearchOver appends each returned page to a
 * ResultAdapter. Tapping a row opens SummaryActivity with that book's id. Pull-down and pull-up
 * gestures post delayed messages to one handler, which resets or advances the page counter and
 * searches again. Cancelling the progress dialog finishes the activity.
 */
package android.abook.view.activity;

import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.NetUtil;
import android.abook.util.StringUtil;
import android.abook.view.activity.view.PullToRefreshBase;
import android.abook.view.activity.view.PullToRefreshListView;
import android.abook.view.adapter.ResultAdapter;
import android.abook.view.widget.ProgressDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultListActivity extends Activity implements
		BookManager.OnSearchOverListener, DialogInterface.OnCancelListener {
	private PullToRefreshListView list_result;
	private ResultAdapter adapter;
	private ProgressDialog dialog;
	private TextView no_result;
	private final static int REQUEST_INFOS = 10000;
	private final static int SETSELECTION = 1;
	private final static int REQUEST_REFRESH = 2;
	private final static int REMOVEVIEW = 3;
	private final static int ADDVIEWS = 4;
	private final static int REQUEST_NEXTPAGE = 5;
	String keyWord;
	/**
	 * Starts at 1 even though the first request is sent with 0. A pull-down sets it back to 1.
	 */
	int page = 1;

	private Long updateTime = null;// 刷新时间
	private Map<String, Long> updateTimeMap = new HashMap<String, Long>();

	/**
	 * The Intent extra key that callers use to pass the search keyword.
	 */
	public static String KEY_KEY_WORD = "key_word";

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.read_activity_search_result);

		dialog = new ProgressDialog(this, "正在查询，请稍候!...");
		// Cancelling the progress dialog ends the whole screen through onCancel.
		dialog.setOnCancelListener(this);
		initData(0);

		initView();
		list_result.getRefreshableView().setAdapter(adapter);
		list_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh() {
						handler.sendEmptyMessageDelayed(REQUEST_REFRESH, 1000);
					}

					@Override
					public void onPullUpToRefresh() {

						if (!NetUtil.checkNetworkType(getApplicationContext())) {
							list_result.setAllowBottomRefresh(false);
							list_result.onRefreshComplete();
						} else {
							handler.sendEmptyMessageDelayed(REQUEST_NEXTPAGE, 500);
						}
						setListRefreshTime();
					}
				});

	}

	private void initView() {
		list_result = (PullToRefreshListView) findViewById(R.id.list_result);

		adapter = new ResultAdapter(this);

		// The tapped row's Book id goes to SummaryActivity as the int extra "book_id".
		list_result.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						Book book = adapter.getItem(position);
						int book_id = book.id;
						Intent intent = new Intent(ResultListActivity.this,
								SummaryActivity.class);
						intent.putExtra("book_id", book_id);
						startActivity(intent);

					}

				});

		no_result = (TextView) findViewById(R.id.no_result);
	}

	private void initData(int pageNumber) {
		// The keyword is read again from the Intent on every call, so each page searches the same
		// keyword.
		Intent intent = getIntent();
		// 搜索关键字
		keyWord = intent.getStringExtra(KEY_KEY_WORD);
		// Page 1 is sent as 0, so the initial call with 0 and a refresh with page 1 both request
		// page 0.
		if (pageNumber == 1) {
			BookManager.getInstance().search(this, keyWord, 0);
		} else {
			BookManager.getInstance().search(this, keyWord, pageNumber);
		}
		dialog.show();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("handler", "handle");
			switch (msg.what) {
			case REQUEST_REFRESH:
				Log.d("下拉刷新", "强制刷新");
				adapter.books.clear();
				page = 1;
				// A pull-up refused without a network is allowed again.
				list_result.setAllowBottomRefresh(true);
				// With page 1 this searches page 0, the same request onCreate made.
				initData(page);
				list_result.onRefreshComplete();
				if (adapter.books != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			// 上拉加载更多
			case REQUEST_NEXTPAGE:
				// page only advances when a request is sent. Without a network the spinner just
				// stops.
				if (adapter.books != null
						&& NetUtil.checkNetworkType(getApplicationContext())) {
					// After onCreate page is 1, so the first pull-up makes it 2 and searches page
					// 2.
					page += 1;
					initData(page);
					list_result.onRefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				}
				list_result.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Keeps one pull-up time per keyword. The previous value is read into updateTime and then
	 * replaced with the current time.
	 */
	private void setListRefreshTime() {
		updateTime = updateTimeMap.get(keyWord);
		Log.d("wj_update", "get" + updateTime);
		Long tim = System.currentTimeMillis();
		Log.d("wj_update", "put" + tim);
		updateTimeMap.put(keyWord + "", tim);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public void onSearchOver(List<Book> list, String keyWord) {
		// An empty result with nothing shown hides the list and shows the message; past the last
		// page the list stays. A non-empty result appends and shows the list again.
		if (StringUtil.isEmpty(list) && adapter.getCount() == 0) {
			no_result.setText("抱歉,没有找到您要的搜索结果!");
			no_result.setVisibility(View.VISIBLE);
			list_result.setVisibility(View.GONE);
		} else {
			adapter.addBook(list);
			no_result.setVisibility(View.GONE);
			list_result.setVisibility(View.VISIBLE);
		}
		// Each search shows the dialog, and every result, empty or not, dismisses it.
		dialog.dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pulls still waiting would search for a screen that is gone.
		handler.removeCallbacksAndMessages(null);
	}

}
