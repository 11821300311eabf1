/*
 * Shows the books of one category in a pull-to-refresh list. onCreate reads the category id, asks
 * BookManager for page 0, and shows the progress dialog. BookManager answers through
 * onCategoryBooksLoadOver, which appends the books to the adapter and dismisses the dialog. Pull
 * gestures post delayed messages to handler. A pull down clears the list and reloads page 0; a
 * pull up, when a network is available, requests the next page.
 */
package android.abook.view.activity;

import android.abook.entity.Book;
import android.abook.entity.Category;
import android.abook.logic.BookManager;
import android.abook.util.NetUtil;
import android.abook.view.activity.view.PullToRefreshBase;
import android.abook.view.activity.view.PullToRefreshListView;
import android.abook.view.adapter.ResultAdapter;
import android.abook.view.widget.ProgressDialog;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansavio.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类书籍列表
 */
public class CategoryBookActivity extends Activity implements
		BookManager.OnCategoryBooksLoadOverListener{

	private static final int SETSELECTION = 1;
	private static final int REQUEST_REFRESH = 2;
	private static final int REMOVEVIEW = 3;
	private static final int ADDVIEWS = 4;
	private static final int REQUEST_NEXTPAGE= 5;
	private static final int REQUEST_INFOS = 1000*10;
	public static final String CATEGORY_ID = "category_id";
	public static String KEY_KEY_WORD = "key_word";
	private ResultAdapter adapter;// 显示结果集ListView
	private ProgressDialog dialog;
	private Button btn_back;
	private TextView title;

	/**
	 * Zero-based index of the last page requested. It is incremented on REQUEST_NEXTPAGE and reset
	 * to 0 on REQUEST_REFRESH.
	 */
	int page = 0;
	int category_id;
	List<Book> allListInfo = new ArrayList<Book>();// 所有数据源 
	private Long updateTime=null;
	private Map<String, Long> updateTimeMap=new HashMap<String, Long>();
	private PullToRefreshListView list_result;
	private TextView no_result;

	private Category category;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.read_activity_category_result);
		dialog = new ProgressDialog(CategoryBookActivity.this,"正在载入,请稍候!...");
		// -1 when the launching intent has no category id.
		category_id = getIntent().getIntExtra(CATEGORY_ID, -1);
		
		initData(page);
		initView();
		list_result.getRefreshableView().setAdapter(adapter);
		
		/**
		 * 上拉加载更多、下拉刷新
		 */
		list_result
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {
						// The reload itself happens one second later, in the REQUEST_REFRESH
						// branch of handler.
						handler.sendEmptyMessageDelayed(REQUEST_REFRESH, 1000);
					}

					@Override
					public void onPullUpToRefresh() {
						// 判断网络
						if (!NetUtil.checkNetworkType(getApplicationContext())) {
							// 设置不让加载更多
							list_result.setAllowBottomRefresh(false);
							// 取消加载更多
							list_result.onRefreshComplete();
						} else {
							handler.sendEmptyMessageDelayed(REQUEST_NEXTPAGE, 500);
						}

						// Runs on both branches, so the time is recorded even when no page is
						// requested.
						setListRefreshTime();

					}
				});

		
	}
	
	private void initView(){
		list_result = (PullToRefreshListView) this
				.findViewById(R.id.list_result);
		adapter = new ResultAdapter(this);
		no_result = (TextView) findViewById(R.id.no_result);
		
		title =(TextView)findViewById(R.id.title);
		// If no category is found for this id, the title keeps its layout text.
		category = BookManager.getInstance().getCategory(category_id);
		if(category!=null){
			title.setText(category.name);
		}
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {//返回按钮
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData(int page) {
		// 0 is the first page.
		if (page == 0) {
			BookManager.getInstance().loadCategoryBooks(this,category_id, 0);
		} else {
			BookManager.getInstance().loadCategoryBooks(this,category_id, page);
		}
		// The dialog is shown on every request, including page changes, and is hidden only when
		// onCategoryBooksLoadOver arrives.
		dialog.show();
	}
	
	public void resetFooterText(boolean result){
	}

	/**
	 * 处理刷新和加载下一页的消息
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("handler","handle");
			switch (msg.what) {
			case REQUEST_NEXTPAGE:
				// 判断网络
				if (adapter.books != null
						&& NetUtil.checkNetworkType(getApplicationContext())) {
					// The page counter advances before the request. The refresh indicator is
					// closed right away, without waiting for the new books.
					page++;
					initData(page);
					resetFooterText(true);
					list_result.onRefreshComplete();
					adapter.notifyDataSetChanged();
					break;
				}
				list_result.onRefreshComplete();
				break;
			case REQUEST_REFRESH:
				Log.d("下拉刷新","强制刷新");
				// Clearing here keeps page 0 from being appended after the rows already shown.
				adapter.books.clear();
				page=0;
				// A pull-up refused without a network is allowed again.
				list_result.setAllowBottomRefresh(true);
				initData(page);
				// 重设footer
				resetFooterText(true);
				list_result.onRefreshComplete();
				if (adapter.books != null)
					adapter.notifyDataSetChanged();
				break;
			case 100:
				// Message 100 only ends the refresh animation, without loading anything.
				list_result.onRefreshComplete();
				
				break;

			}

		}
	};

	@Override
	public void onCategoryBooksLoadOver(List<Book> list) {
		// Results are appended. A full reload therefore clears the list first, as REQUEST_REFRESH
		// does.
		adapter.addBook(list);
		dialog.dismiss();
	};
	/**
	 * 设置当前list的刷新时间
	 */
	private void setListRefreshTime(){
		// Reads the previous stamp for this category into updateTime, then stores the current
		// time. The map lives only as long as this activity.
		updateTime = updateTimeMap.get(category_id+"");
		Log.d("wj_update","get"+updateTime);
		long tim=System.currentTimeMillis();
		Log.d("wj_update","put"+tim);
		updateTimeMap.put(category_id+"", tim);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pulls still waiting would load into a screen that is gone.
		handler.removeCallbacksAndMessages(null);
	}

}
