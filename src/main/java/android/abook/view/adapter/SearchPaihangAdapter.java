/*
 * Shows a ranking list of Book entries as rows with a cover, the name with its state, the
 * category, the author and read, summary and comments buttons. getView takes covers from the
 * BookManager cache and, on a miss, requests a load; the onCovertLoadOver callback then redraws
 * the list. A read click records the book id, shows a blocking wait dialog and runs ChargeTask.
 * ChargeTask's result becomes either a failure dialog or a what 2 message to updateHandler, which
 * opens the chapter screen or the low-coins dialog. mBookId and the dialog fields are shared among
 * these steps, so overlapping read clicks overwrite each other.
 */
package android.abook.view.adapter;

import android.abook.Const;
import android.abook.entity.Book;
import android.abook.logic.BookManager;
import android.abook.util.ImageUtil;
import android.abook.view.activity.ChapterMarkActivity;
import android.abook.view.activity.SummaryActivity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索排行adapter
 *
 */

public class SearchPaihangAdapter extends BaseAdapter implements BookManager.OnCovertLoadOverListener{
	private Context context;
	/**
	 * Changed in place by the addBook methods; with the two-argument constructor this is the
	 * caller's own list object.
	 */
	public List<Book> books = new ArrayList<Book>();
	/**
	 * Set on each read click and read later by the handler, so the chapter screen opens for the
	 * most recently clicked book.
	 */
	private int mBookId = 0;
	/**
	 * Blocking dialog created on a read click and cancelled by ChargeTask.onPostExecute.
	 */
	private AlertDialog alt_exchange;
	private AlertDialog alt_result;
	private AlertDialog alt_score_poor;
	public SearchPaihangAdapter(Context context){
		this.context = context;
	}
	
	public SearchPaihangAdapter(Context context,List<Book> books){
		this.context = context;
		this.books = books;
	}
	
	/**
	 * Null is ignored; an empty list still refreshes the view.
	 */
	public void addBook(List<Book> list){
		if(list != null){
			this.books.addAll(list);
			this.notifyDataSetChanged();
		}
	}
	
	public void addBook(Book book){
		if(book != null){
			this.books.add(book);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		// A null count only arises from passing null to the two-argument constructor.
		return books == null ? 0 : books.size();
	}

	@Override
	public Book getItem(int position) {
		return books == null ? null : books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	/**
	 * Row view cache kept in the row's tag, so a recycled row skips the view lookups.
	 */
	private class Holder{
		ImageView cover;
		TextView name;
		TextView category;
		TextView author;
		Button read;
		Button summary;
		Button comments;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			// Uses the ranking row layout; the rest of the binding uses the same view ids as the
			// plain result rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.read_item_paihangresult_list, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.read=(Button) convertView.findViewById(R.id.btn_read);
			holder.summary=(Button) convertView.findViewById(R.id.btn_summary);
			holder.comments=(Button) convertView.findViewById(R.id.btn_comments);
			// Attached only when a row is first inflated; the handlers rely on the per-bind tags,
			// not on captured positions.
			holder.read.setOnClickListener(listener_read);
			holder.summary.setOnClickListener(listener_summary);
			holder.comments.setOnClickListener(listener_comments);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		final Book book = books.get(position);
		// Missing covers trigger a load and show the default drawable until the callback refreshes
		// the list.
		Bitmap bitmap = BookManager.getInstance().getCover(book.id);
		if(bitmap == null){
			BookManager.getInstance().loadCovert(this, book.id);
			holder.cover.setImageResource(R.drawable.cover_default);
		}else{
			bitmap.setDensity(Const.density);
			// Scaled to 118 by 174 at each bind.
			holder.cover.setImageBitmap(ImageUtil.zoomBitmap(bitmap, 118, 174));
		}
		holder.name.setText(book.name + "(" + book.state_name + ")");
		holder.category.setText(book.category_name);
		holder.author.setText(book.author);
		// Integer id tags for read and summary; the Book itself for comments, whose screen also
		// needs the name.
		holder.read.setTag(book.id);
		holder.summary.setTag(book.id);
		holder.comments.setTag(book);
		return convertView;
	}
	
	private View.OnClickListener listener_read = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int book_id=(Integer) v.getTag();
			int book_id2;
			try{
				// If the tag is not an Integer, the click ends here without a request.
				book_id2 = (Integer) v.getTag();
			}catch (Exception e) {
				return;
			}
			mBookId = book_id2;
	        // Cannot be cancelled by the user; it stays until the charge result arrives.
	        alt_exchange = new AlertDialog.Builder(context).setCancelable(false).create();
			alt_exchange.show();
			alt_exchange.getWindow().setContentView(R.layout.alert_exchange); 
			ChargeTask cTask = new ChargeTask();
			//发送充值请求
			String exchangeUrl = DuoCommond.getHost(context)+"client/read/charge?bookId="+String.valueOf(book_id2);
			cTask.execute(exchangeUrl);
		}
	};
	
	private View.OnClickListener listener_summary = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int book_id=(Integer) v.getTag();
			Intent intent = new Intent(context,SummaryActivity.class);
			intent.putExtra("book_id", book_id);
			context.startActivity(intent);
		}
	};
	
	private View.OnClickListener listener_comments = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Uses the Book stored as the tag in getView to pass id and name.
			final Book book = (Book) v.getTag();
			final int book_id=book.id;
			String book_name = book.name;
			Intent intent = new Intent(context,ReadingCommentsActivity.class);
			intent.putExtra("book_id", book_id);
			intent.putExtra("bookName", book_name);
			context.startActivity(intent);
		}
	};
	
	//处理异步任务的handler
	Handler updateHandler=new Handler(){
		    	@Override
		    	public void handleMessage(Message msg){
					// Handles only code 2 from ChargeTask; other codes fall through. Runs on the
					// looper of the thread that constructed the adapter.
					switch (msg.what) {
						case 2://充值结果
							String charge_result=(String)msg.obj;
							// Only the exact text "OK" counts as success and opens the chapter
							// list for mBookId; any other text opens the low-coins dialog.
							if(charge_result.equals("OK")){
	        					Intent intent = new Intent(context,ChapterMarkActivity.class);
	        					intent.putExtra("view_which", 1);
	        					intent.putExtra("book_id",mBookId);
	        					context.startActivity(intent);
	        				}else{
	        		            alt_score_poor = new AlertDialog.Builder(context).setCancelable(true).create();
	        		            alt_score_poor.show();
	        		            // The views are looked up only after this call, because the layout
	        		            // exists only once it is set on the shown dialog's window.
	        		            alt_score_poor.getWindow().setContentView(R.layout.alert_score_poor); 
	        		            TextView tv_score_poor_info=(TextView) alt_score_poor.findViewById(R.id.tv_score_poor_info);
	        		            tv_score_poor_info.setText("你现在拥有的金币不足，建议你进行以下操作！");
	        		        	Button btn_score_chongzhi = (Button)alt_score_poor.findViewById(R.id.btn_score_chongzhi);
	        		        	Button btn_score_get = (Button)alt_score_poor.findViewById(R.id.btn_score_get);
	        		        	Button btn_score_cancel = (Button)alt_score_poor.findViewById(R.id.btn_score_cancel);	        		
	        		        	// The get-coins option appears only when the user info's score
	        		        	// flag equals "1".
	        		        	if("1".equals(BaseCommond.getUserInfo(context).getScoreFlag())){
	        		        		btn_score_get.setVisibility(View.VISIBLE);
	        		        	}
	        		        	// Each option cancels the dialog before starting its screen, so
	        		        	// the dialog is not left open behind it.
	        		        	btn_score_chongzhi.setOnClickListener(new View.OnClickListener(){
	        		        		@Override
	        		        		public void onClick(View v){
	        		        			alt_score_poor.cancel();
	        		        			Intent intent = new Intent(context,ChongZhiActivity.class);
	        		        			context.startActivity(intent);
	        		        		}
	        		        	});
	        		        	btn_score_get.setOnClickListener(new View.OnClickListener(){
	        		        		@Override
	        		        		public void onClick(View v){
	        		        			alt_score_poor.cancel();
	        		        			Intent intent = new Intent(context,SpaceActivityGroup.class);
	        		        			intent.putExtra("space_item", "panel_task");
	        		        			context.startActivity(intent);
	        		        		}
	        		        	});
	        		        	btn_score_cancel.setOnClickListener(new View.OnClickListener(){
	        		        		@Override
	        		        		public void onClick(View v){
	        		        			alt_score_poor.cancel();

	        		        		}
	        		        	});
	        				}
							break;
					}
		    	}
		    };
	    
	    // 充值异步任务
	    class ChargeTask extends AsyncTask<String, Integer, String>{
			@Override
			protected String doInBackground(String... params){
				// Null download or parse output is replaced by the fixed network-failure message,
				// so the result is never null.
				String result = null;
				String url = params[0];
				String jsonStr=BaseContent.getInstance(context).urlToString(url,null);
				if(jsonStr!=null){
					result=JSONParserGoods.parserExchangeResult(jsonStr);
				}
				if(result==null){
					result="网络故障，请稍后再试！";
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result){
				alt_exchange.cancel();
				// The same literal as the fallback marks failure; it gets a simple dismissible
				// dialog instead of the handler path.
				if(result.equals("网络故障，请稍后再试！")){
					alt_result = new AlertDialog.Builder(context).setCancelable(true).setTitle("处理结果").setMessage(result).setPositiveButton("我知道了", new DialogInterface.OnClickListener()
			        {
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create();
					alt_result.show();
				}else{
					// Forwards the server text to updateHandler as what 2.
					Message msg=new Message();
					msg = new Message();
					msg.what=2;
					StringBuffer sb=new StringBuffer();
					sb.append(result);
					msg.obj=sb.toString();
					updateHandler.sendMessage(msg);
				}
			}
			
	    }	
	    
	@Override
	public void onCovertLoadOver(int bookId, Bitmap bitmap) {
		// Refreshes every row so the newly cached cover is drawn on the next bind.
		this.notifyDataSetChanged();
	}
}
