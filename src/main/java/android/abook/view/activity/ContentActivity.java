/*
 * Shows one chapter's text as HTML, with buttons to move between chapters, change the font size
 * and go back to the chapter list or the index screen. initData takes the book id, chapter id and
 * list position from the intent. loadChapter asks BookManager for the content and shows a progress
 * dialog, and BookManager answers through onContentLoadOver. Moving between chapters relies on
 * chapter_position indexing book.chapters, the list that ChapterMarkActivity filled, and
 * chapter_id is kept in step with it so the header and the saved place match the chapter shown.
 * Text size and the last place in each book are kept in the abc_book preferences.
 */
package android.abook.view.activity;

import android.abook.entity.Book;
import android.abook.entity.Chapter;
import android.abook.logic.BookManager;
import android.abook.util.AndroidUtil;
import android.abook.util.StringUtil;
import android.abook.view.widget.ProgressDialog;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansavio.android.R;

public class ContentActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener, BookManager.OnContentLoadOverListener {

	public static final String CHAPTER_ID = "chapter_id";

	public static final String CHAPTER_POSITION = "chapter_position";

	public static final String BOOK_ID = "book_id";

	public static final String SCROLLY = "scrollY";
	
	private Button btn_chapter;

	private Button btn_index;

	private Button btn_chapter_pre;

	private Button btn_chapter_next;

	private TextView tv_content;
	
	private TextView page;

	private ScrollView scroll_content;
	
	private Button btn_max;

	private Button btn_min;
	
	private TextView title;
	
	private TextView channel;

	private Book book;

	/**
	 * Size in sp; 18 is also the fallback when no size has been saved.
	 */
	private int text_size = 18;

	private ProgressDialog dialog;


	private int chapter_id;

	private int chapter_position;

	private int scrollY;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.read_activity_content);
		initView();
		initData();

	}

	private void initView() {
		// Read before tv_content is set up so that the saved size applies to the first chapter.
		text_size = getSharedPreferences("abc_book", Context.MODE_PRIVATE).getInt("text_size", 18);

		btn_chapter = (Button) this.findViewById(R.id.btn_chapter);
		btn_chapter.setOnClickListener(this);

		btn_index = (Button) this.findViewById(R.id.btn_index);
		btn_index.setOnClickListener(this);

		btn_chapter_pre = (Button) this.findViewById(R.id.btn_chapter_pre);
		btn_chapter_pre.setOnClickListener(this);

		btn_chapter_next = (Button) this.findViewById(R.id.btn_chapter_next);
		btn_chapter_next.setOnClickListener(this);
		
		scroll_content = (ScrollView) this.findViewById(R.id.scroll_content);

		tv_content = (TextView) this.findViewById(R.id.tv_content);
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		
		page = (TextView) this.findViewById(R.id.page);
		title = (TextView) this.findViewById(R.id.title);
		channel = (TextView) this.findViewById(R.id.channel);
		
		btn_max = (Button) findViewById(R.id.max);
		btn_max.setOnClickListener(this);

		btn_min = (Button) findViewById(R.id.min);
		btn_min.setOnClickListener(this);

		dialog = new ProgressDialog(this,"正在载入,请稍候!...");
		// Cancelling the loading dialog finishes the activity through onCancel.
		dialog.setOnCancelListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		int book_id = intent.getIntExtra(BOOK_ID, -1);
		this.chapter_id = intent.getIntExtra(CHAPTER_ID, -1);
		// Both ids are required; chapter_position defaults to 0 when its extra is absent.
		if (book_id != -1 && chapter_id != -1) {
			book = BookManager.getInstance().getBook(book_id);
			chapter_position = intent.getIntExtra(CHAPTER_POSITION, 0);
			// Scroll offset to restore once the first chapter's content has loaded; 0 means the top.
			scrollY = intent.getIntExtra(SCROLLY, 0);
			loadChapter(chapter_id);
		} else {
			AndroidUtil.showToast("章节内容不存在!-_-");
			finish();
		}

	}

	private void loadChapter(int chapter_id) {
		// The dialog stays up until onContentLoadOver dismisses it, or until it is cancelled,
		// which closes the screen.
		BookManager.getInstance().loadContent(this, chapter_id);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_index:
			back2Index();
			break;
		case R.id.btn_chapter:
			toChapterListActivity();
			break;
		case R.id.btn_chapter_pre:
			// chapter_position and chapter_id are moved before the load so that onContentLoadOver
			// titles the new chapter and onStop saves it; at position 0 a toast is shown instead.
			if (chapter_position - 1 >= 0) {
				previousChapter = book.chapters.get(chapter_position - 1);
				chapter_position--;
				chapter_id = previousChapter.id;
				loadChapter(previousChapter.id);
			} else {
				AndroidUtil.showToast("嗨哥们！已经在最前面了,再往前就是悬崖了!", Gravity.TOP);
			}
			break;
		case R.id.btn_chapter_next:
			// With 12 chapters, position 11 is the last one: 12 < 12 fails and a toast is shown.
			if (chapter_position + 1 < book.chapters.size()) {
				nextChapter = book.chapters.get(chapter_position + 1);
				chapter_position++;
				chapter_id = nextChapter.id;
				loadChapter(nextChapter.id);
			} else {
				AndroidUtil.showToast("嗨哥们！到最后一页了,再后面是深沟了！", Gravity.TOP);
			}
			break;
		case R.id.max:
			fontBig();
			break;
		case R.id.min:
			fontSmall();
			break;
		}
	}

	private void toChapterListActivity() {
		 Intent intent = new Intent(this,ChapterMarkActivity.class);
		 // FLAG_ACTIVITY_CLEAR_TOP reuses a ChapterMarkActivity already in the task and closes the
		 // screens above it; this one also finishes.
		 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtra(ChapterMarkActivity.VIEW_WHICH, ChapterMarkActivity.VIEW_CHAPTER);
		 intent.putExtra(ChapterMarkActivity.BOOK_ID, book.id);
		 startActivity(intent);
		 finish();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu.FIRST shrinks the text and Menu.FIRST + 1 enlarges it, matching the checks in
		// onOptionsItemSelected.
		menu.add(Menu.FIRST, Menu.FIRST, 1, "缩小字体");
		menu.add(Menu.FIRST, Menu.FIRST + 1, 2, "放大字体");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			fontSmall();
		}
		if (item.getItemId() == Menu.FIRST + 1) {
			fontBig();
		}
		return super.onOptionsItemSelected(item);
	}

	private void fontBig() {
		// Each step is 2 sp, so the default 18 becomes 20; the new size is saved at once, and
		// initView reads it again next time.
		text_size = text_size + 2;
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		getSharedPreferences("abc_book", Context.MODE_PRIVATE).edit().putInt("text_size", text_size).commit();
	}

	private void fontSmall() {
		// Mirrors fontBig: 18 becomes 16 and is saved under the same key.
		text_size = text_size - 2;
		tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
		getSharedPreferences("abc_book", Context.MODE_PRIVATE).edit().putInt("text_size", text_size).commit();
		
	}

	private void back2Index() {
		Intent i = new Intent(ContentActivity.this, IndexActivity.class);
		// Clears the screens above an existing IndexActivity in the task; this one finishes too.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	Chapter previousChapter;
	Chapter nextChapter;
	@Override
	public void onContentLoadOver(String content) {
		// Empty content leaves the previous chapter's text in place while the header still moves
		// on.
		if(!StringUtil.isEmpty(content))
			tv_content.setText(Html.fromHtml(content));
		
		if(book!=null&&book.chapters!=null){
			Log.i("TEST", "chapter_id = " + chapter_id);
			// Title and page come from chapter_position, not chapter_id, so the two must stay in
			// step.
			Chapter chapter = book.chapters.get(chapter_position);
			channel.setText(book.name);
			if(chapter!=null)
				title.setText(chapter.title);
		}
		
		// Shown 1-based: position 4 in a 12-chapter book reads 5/12.
		if(book!=null&&book.chapters!=null)
			page.setText((chapter_position+1)+"/"+book.chapters.size());
		
		dialog.dismiss();
		scroll_content.invalidate();
		// Posted so that the scroll runs after the view has handled the new text, rather than
		// during this callback.
		scroll_content.post(new Runnable() {

			@Override
			public void run() {
				scroll_content.scrollTo(0, scrollY);
				// Other chapters open at their top.
				scrollY = 0;
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Each key ends in the book id, so every book keeps its own last chapter id, list position
		// and scroll offset.
		if(book!=null){
			getSharedPreferences("abc_book",MODE_PRIVATE).edit().putBoolean("lat_book_id_"+book.id, true).commit();
			getSharedPreferences("abc_book",MODE_PRIVATE).edit().putInt("lat_chapter_id_"+book.id, chapter_id).commit();
			getSharedPreferences("abc_book",MODE_PRIVATE).edit().putInt("lat_position_"+book.id, chapter_position).commit();
			getSharedPreferences("abc_book",MODE_PRIVATE).edit().putInt("lat_scroll_"+book.id, scroll_content.getScrollY()).commit();
		}
	}
}
