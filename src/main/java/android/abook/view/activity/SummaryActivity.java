/*
 * Shows one book's details (name with state, category, author, HTML summary and cover), looked up
 * through BookManager by the integer id passed in the intent. When the cover is not cached, a
 * default image is shown, loadCovert is started, and onCovertLoadOver swaps the real image in.
 * Pressing read shows a blocking dialog and runs ChargeTask, which fetches the charge URL in the
 * background and parses the reply. On the main thread the task either shows a network error or
 * passes the text to updateHandler, which opens ChapterMarkActivity on "OK" and otherwise offers
 * recharge, a task page or cancel. mContext is set in initData and used by every later step.
 */
package android.abook.view.activity;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.AndroidUtil;
import android.abook.util.ImageUtil;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldedex.activity.ChongZhiActivity;
import com.jaldedex.activity.ReadingCommentsActivity;
import com.jaldedex.activity.SpaceActivityGroup;
import com.jaldedex.util.DuoCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;
import com.torvonix.util.JSONParserGoods;
import com.lansavio.android.R;

/**
 * 概况界面
 */

public class SummaryActivity extends Activity implements View.OnClickListener,BookManager.OnCovertLoadOverListener {

	/**
	 * Extra key for the book id; read here in initData and also passed on to ChapterMarkActivity.
	 */
	public static final String BOOK_ID = "book_id";
	
	private ImageView cover;
	private ImageView logo;
	private TextView name;
	private TextView author;
	private TextView category;
	private TextView summary;
	private Button btn_read;
	private Button btn_back;
	private Button btn_comments;
	private Book book;
    private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.read_activity_summary);
	 
		// initView must run first because initData writes into the views it looks up.
		initView();
		
		initData();
		
	}
	
	private void initView(){
		btn_read = (Button) findViewById(R.id.btn_read);
		btn_read.setOnClickListener(this);
        btn_comments = (Button)findViewById(R.id.btn_comments);
        btn_comments.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		cover = (ImageView) findViewById(R.id.cover);
		logo = (ImageView) findViewById(R.id.logo);
		name = (TextView) findViewById(R.id.name);
		author = (TextView) findViewById(R.id.author);
		category = (TextView) findViewById(R.id.category);
		summary = (TextView) findViewById(R.id.summary);
		
	}
	
	private void initData(){
        mContext = this;
		// -1 is the default when the extra is absent; the toast only warns, and the lookup below
		// still runs with -1.
		int book_id = getIntent().getIntExtra(BOOK_ID, -1);
		if(book_id == -1){
			AndroidUtil.showToast("你可是没有传book_id过来啊");
		}
		
		book = BookManager.getInstance().getBook(book_id);
		// A missing book closes the screen, and the return keeps the view filling below from
		// dereferencing null.
		if(book==null){
			finish();
			return;
		}
	
		name.setText(book.name+"("+book.state_name+")");
		category.setText(book.category_name);
		author.setText(book.author);
		// A null summary becomes an empty string before Html.fromHtml parses it.
		summary.setText(Html.fromHtml(book.summary == null ? "" : book.summary));
				
		Bitmap bitmap =  BookManager.getInstance().getCover(book.id);
		if(bitmap!=null){
			bitmap.setDensity(Const.density);
			cover.setImageBitmap(ImageUtil.zoomBitmap(bitmap,118,174));
		}else{
			// The default cover stays until onCovertLoadOver delivers a non-null bitmap.
			BookManager.getInstance().loadCovert(this, book.id);
			cover.setImageResource(R.drawable.cover_default);
		}
	
		
	} 
	 
	@Override
	public void onCovertLoadOver(int book_id, Bitmap bitmap) {
		// A null bitmap leaves the current image; book_id is not compared with this screen's book.
		if(bitmap!=null){
			bitmap.setDensity(Const.density);
			cover.setImageBitmap(ImageUtil.zoomBitmap(bitmap, 118,174));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_read:
			// Not cancelable, so the waiting dialog stays until onPostExecute cancels it; its
			// layout is set on the window after show().
			alt_exchange = new AlertDialog.Builder(mContext).setCancelable(false).create();
			alt_exchange.show();
			alt_exchange.getWindow().setContentView(R.layout.alert_exchange);
            ChargeTask cTask = new ChargeTask();
            // For example, book id 42 gives the host followed by "client/read/charge?bookId=42".
            String exchangeUrl = DuoCommond.getHost(mContext)+"client/read/charge?bookId="+String.valueOf(book.id);
            cTask.execute(exchangeUrl);
			break;
        case R.id.btn_comments:
            // The comments screen receives the id under "book_id" and the name under "bookName".
            int book_id = book.id;
            String book_name = book.name;
            Intent intent = new Intent(mContext,ReadingCommentsActivity.class);
            intent.putExtra("book_id",book_id);
            intent.putExtra("bookName", book_name);
            mContext.startActivity(intent);
            break;
		default:
			break;
		}
	}
	
	/**
	 * 充值或购买
	 * onPostExecute 后处理
	 */
	private AlertDialog alt_exchange;
	/**
	 * Kept in fields so the task, the handler and the button listeners can show or cancel the same
	 * dialogs.
	 */
	private AlertDialog alt_score_poor;
	private AlertDialog alt_result;
	/**
	 * doInBackground runs off the main thread; onPostExecute runs on it and may touch dialogs and
	 * views.
	 */
	class ChargeTask extends AsyncTask<String,Integer,String>{

		@Override
		protected void onPostExecute(String result) {
			// The waiting dialog is closed first, whatever the result.
			alt_exchange.cancel();
			// doInBackground returns exactly this text on every failure, so string equality
			// detects a failed fetch or parse.
			if(result.equals("网络故障，请稍后再试！")){
				alt_result = new AlertDialog.Builder(mContext)
				.setCancelable(true).setTitle("处理结果").setMessage(result)
				.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				alt_result.show();
			}else{
				// Any other result reaches updateHandler as message 2 with the text in obj.
				Message msgResult = new Message();
				msgResult.what = 2;
				msgResult.obj = result;
				updateHandler.sendMessage(msgResult);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String url = params[0];
			// A null return means the fetch produced nothing, and parsing is skipped.
			String temp = BaseContent.getInstance(mContext).urlToString(url, null);
			if(temp != null){
				result = JSONParserGoods.parserExchangeResult(temp);
			}
			// Both a failed fetch and a null parse become the error text, so onPostExecute always
			// receives a non-null string.
			if(result == null){
				result = "网络故障，请稍后再试！";
			}
			return result;
		}
	}
	
	/**
	 * 处理任务结果
	 */
	Handler updateHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
            // Only message 2 is handled; any other what is ignored.
            case 2: //购买结果处理
            	String result = (String) msg.obj;
            	// Only the exact text "OK" counts as success; it opens ChapterMarkActivity with
            	// view_which 1 and the book id.
            	if(result.equals("OK")){
        			Intent intent = new Intent(mContext,ChapterMarkActivity.class);
        			intent.putExtra("view_which",1);
        			intent.putExtra(BOOK_ID, book.id);
        			mContext.startActivity(intent);
            	}else{
                    // Every other text is treated as too few coins; the returned text itself is
                    // not shown.
                    alt_score_poor = new AlertDialog.Builder(mContext)
                    .setCancelable(true).create();
                    alt_score_poor.show();
                    alt_score_poor.getWindow().setContentView(R.layout.alert_score_poor);
                    TextView tv_info = (TextView) alt_score_poor.findViewById(R.id.tv_score_poor_info);
                    tv_info.setText("你现在拥有的金币不足，建议你进行以下操作！");
                    Button btn_score_chongzhi = (Button)alt_score_poor.findViewById(R.id.btn_score_chongzhi);
                    Button btn_score_get = (Button)alt_score_poor.findViewById(R.id.btn_score_get);
                    Button btn_score_cancel = (Button)alt_score_poor.findViewById(R.id.btn_score_cancel);
                    // The earn-coins button is made visible only when the user's score flag is
                    // "1"; otherwise it keeps the layout's visibility.
                    if("1".equals(BaseCommond.getUserInfo(mContext).getScoreFlag())){
    	                btn_score_get.setVisibility(View.VISIBLE);
                    }
                    
                    btn_score_chongzhi.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each button first closes the dialog, then navigates or does nothing.
							alt_score_poor.cancel();
							Intent intent = new Intent(mContext,ChongZhiActivity.class);
							mContext.startActivity(intent);
						}
					});
                    btn_score_get.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alt_score_poor.cancel();
							Intent intent = new Intent(mContext,SpaceActivityGroup.class);
							// Opens the space screen on its "panel_task" item.
							intent.putExtra("space_item", "panel_task");
							mContext.startActivity(intent);
						}
					});
                    btn_score_cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alt_score_poor.cancel();
						}
					});
            	}
                break;
            }
		}
	};
}
