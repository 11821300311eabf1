/*
 * List adapter for ranked books that renders rows like the category list plus a comments button,
 * but routes the read button through a charge request. A read click records the book id in
 * mBookId, shows a modal wait dialog and runs a ChargeTask against the charge URL. When the task
 * finishes, it closes that dialog and either shows a network-error dialog or posts the parsed
 * result to updateHandler. The handler opens the chapter page on "OK" and otherwise shows a
 * low-balance dialog with recharge, earn-coins and cancel buttons. The summary and comments
 * buttons open their pages directly.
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

public class ReadPaihangAdapter extends BaseAdapter implements BookManager.OnCovertLoadOverListener
{

	public List<Book> books = new ArrayList<Book>();
	private Context context;
	/**
	 * Wait dialog shown for the running charge request; each read click replaces it, and
	 * ChargeTask.onPostExecute cancels it.
	 */
	private AlertDialog alt_exchange;
	private AlertDialog alt_result;
	private AlertDialog alt_score_poor;
	/**
	 * Book id of the latest read click, read by updateHandler when the charge result is "OK"; a
	 * second click before the first result arrives overwrites it.
	 */
	private int mBookId = 0;

	public ReadPaihangAdapter(Context context)
	{
		this.context = context;
	}

	public ReadPaihangAdapter(Context context, List<Book> books)
	{
		this.context = context;
		this.books = books;
	}

	public void addBook(List<Book> list)
	{
		if (list != null)
		{
			books.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void addBook(Book book)
	{
		if (book != null)
		{
			books.add(book);
			notifyDataSetChanged();
		}
	}

	public int getCount()
	{
		return books == null ? 0 : books.size();
	}

	public Book getItem(int position)
	{
		return books == null ? null : books.get(position);
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null)
		{
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.read_item_paihangresult_list, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.read = (Button) convertView.findViewById(R.id.btn_read);
			holder.summary = (Button) convertView.findViewById(R.id.btn_summary);
			holder.comments = (Button) convertView.findViewById(R.id.btn_comments);

			holder.read.setOnClickListener(listener_read);
			holder.summary.setOnClickListener(listener_summary);
			holder.comments.setOnClickListener(listener_comments);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		Book book = books.get(position);

		// 显示封面
		Bitmap bitmap = BookManager.getInstance().getCover(book.id);
		if (bitmap == null)
		{
			BookManager.getInstance().loadCovert(this, book.id);
			holder.cover.setImageResource(R.drawable.cover_default);
		}
		else
		{
			bitmap.setDensity(Const.density);
			holder.cover.setImageBitmap(ImageUtil.zoomBitmap(bitmap, 118, 174));
		}

		holder.name.setText(book.name + "(" + book.state_name + ")");
		holder.category.setText(book.category_name);
		holder.author.setText(book.author);
		holder.read.setTag(book.id);
		holder.summary.setTag(book.id);
		// The comments button holds the whole Book because its listener needs both the id and the
		// name.
		holder.comments.setTag(book);

		return convertView;
	}

	private class Holder
	{
		ImageView cover;
		TextView name;
		TextView category;
		TextView author;
		Button read;
		Button summary;
		Button comments;
	}

	private View.OnClickListener listener_read = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int book_id;
			((Integer) v.getTag()).intValue();
			try
			{
				book_id = (Integer) v.getTag();
			}
			catch (Exception e)
			{
				return;
			}
			mBookId = book_id;
			// The user cannot dismiss this dialog; only onPostExecute closes it. Its content is
			// replaced with the alert_exchange layout after show().
			alt_exchange = new AlertDialog.Builder(context).setCancelable(false).create();
			alt_exchange.show();
			alt_exchange.getWindow().setContentView(R.layout.alert_exchange);

			// A new task is built per click, since one AsyncTask instance can run only once.
			ChargeTask cTask = new ChargeTask();
			// For book 42 the URL is the host string followed directly by
			// "client/read/charge?bookId=42".
			String exchangeUrl = DuoCommond.getHost(context) + "client/read/charge?" + "bookId=" + String.valueOf(book_id);
			cTask.execute(exchangeUrl);

		}
	};

	private View.OnClickListener listener_summary = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			int book_id = (Integer) v.getTag();

			Intent intent = new Intent(context, SummaryActivity.class);
			intent.putExtra("book_id", book_id);
			context.startActivity(intent);
		}
	};

	private View.OnClickListener listener_comments = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Passes the id as "book_id" and the name as "bookName".
			Book book = (Book) v.getTag();

			int book_id = book.id;
			String book_name = book.name;
			Intent intent = new Intent(context, ReadingCommentsActivity.class);
			intent.putExtra("book_id", book_id);
			intent.putExtra("bookName", book_name);
			context.startActivity(intent);
		}
	};

	public void onCovertLoadOver(int bookId, Bitmap bitmap)
	{
		notifyDataSetChanged();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, so charge
	 * results are handled on that thread.
	 */
	Handler updateHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 进行兑换结果处理
			case 2:

				String result = (String) msg.obj;
				// Only the exact string "OK" opens the chapter page; any other parsed result is
				// treated as too few coins.
				if (result.equals("OK"))
				{
					// 跳转到该小说下的章节页
					Intent intent = new Intent(context, ChapterMarkActivity.class);
					// Opens the chapter page for mBookId, the last clicked book, with view_which
					// 1.
					intent.putExtra("view_which", 1);
					intent.putExtra("book_id", mBookId);
					context.startActivity(intent);
				}
				else
				{
					// 弹出一个窗口，提醒余额不足
					alt_score_poor = new AlertDialog.Builder(context).setCancelable(true).create();
					alt_score_poor.show();
					alt_score_poor.getWindow().setContentView(R.layout.alert_score_poor);
					TextView tv_score_poor_info = (TextView) alt_score_poor.findViewById(R.id.tv_score_poor_info);
					tv_score_poor_info.setText("你现在拥有的金币不足，建议你进行以下操作！");

					Button btn_score_chongzhi = (Button) alt_score_poor.findViewById(R.id.btn_score_chongzhi);
					Button btn_score_get = (Button) alt_score_poor.findViewById(R.id.btn_score_get);
					Button btn_score_cancel = (Button) alt_score_poor.findViewById(R.id.btn_score_cancel);

					// 积分标志为"1"时才显示“领取金币”按钮
					String scoreFlag = BaseCommond.getUserInfo(context).getScoreFlag();

					// A null flag compares false, so the earn-coins button keeps the visibility
					// set in the alert_score_poor layout; it is never hidden here.
					if ("1".equals(scoreFlag))
					{
						btn_score_get.setVisibility(View.VISIBLE);
					}

					btn_score_chongzhi.setOnClickListener(new View.OnClickListener()
					{

						public void onClick(View v)
						{
							// Each choice closes the low-balance dialog before opening its page.
							alt_score_poor.cancel();
							// 跳转到充值页面
							Intent intent = new Intent(context, ChongZhiActivity.class);
							context.startActivity(intent);
						}
					});

					btn_score_get.setOnClickListener(new View.OnClickListener()
					{

						public void onClick(View v)
						{
							alt_score_poor.cancel();
							// 跳转到任务页面
							Intent intent = new Intent(context, SpaceActivityGroup.class);
							intent.putExtra("space_item", "panel_task");
							context.startActivity(intent);
						}
					});

					btn_score_cancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							alt_score_poor.cancel();

						}
					});

				}
				break;
			}
		}
	};

	class ChargeTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPostExecute(String result)
		{
			alt_exchange.cancel();
			// doInBackground returns this exact text whenever the download or the parse yields
			// null, so this equality catches both failures.
			if (result.equals("网络故障，请稍后再试！"))
			{
				// 弹出一个窗口，提示网络故障
				alt_result = new AlertDialog.Builder(context).setCancelable(true).setTitle("处理结果").setMessage(result).setPositiveButton("我知道了", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
				alt_result.show();
			}
			else
			{
				// Other results are queued on updateHandler with what 2, so the decision runs in
				// its handleMessage.
				Message msg = new Message();
				msg = new Message();
				msg.what = 2;
				msg.obj = result;
				updateHandler.sendMessage(msg);

			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Downloads the URL text through BaseContent and parses it; a null from either step
			// becomes the network-error text, so onPostExecute never receives null.
			String result = null;
			String url = params[0];
			String temp = BaseContent.getInstance(context).urlToString(url, null);
			if (temp != null)
			{
				result = JSONParserGoods.parserExchangeResult(temp);
			}
			if (result == null)
			{
				result = "网络故障，请稍后再试！";
			}
			return result;
		}
	}
}
