/*
 * Robolectric tests of the reader's home, each starting from fresh() data: its four tabs and
 * search box, the recommended list and its covers, and the recent reads tab. Some tests first
 * write books, recommendations or recent reads directly through BookLocalHelper. They then open
 * the home and check what it shows against that stored state. The search tests check the intent
 * sent to ResultListActivity, or that none is sent.
 */
package android.abook.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.abook.Const;
import android.abook.ReaderDriver;
import android.abook.entity.Book;
import android.abook.logic.BookLocalHelper;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** The reader's home: its tabs and search box, the recommended books and the recent reads. */
@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	@Before
	public void setUp() throws Exception {
		ReaderDriver.fresh();
	}

	@Test
	public void homeHasFourTabsAndASearchBox() {
		IndexActivity index = ReaderDriver.open();
		TabWidget tabs = index.getTabWidget();
		// The four tab labels in order; tab 3 is the one clicked next.
		assertEquals("推荐\n已读\n排行\n分类\n", AppDriver.text(tabs));
		tabs.getChildTabViewAt(3).performClick();
		ReaderDriver.settle();
		assertTrue(index.getLocalActivityManager().getCurrentActivity() instanceof CategoryMarkActivity);
		// The clicked tab's label takes a different text colour from the others, and tab 0 shows
		// the unselected one.
		assertEquals(0xffe47535, ((TextView) tabs.getChildTabViewAt(3).findViewById(R.id.tab_text)).getCurrentTextColor());
		assertEquals(0xffb89685, ((TextView) tabs.getChildTabViewAt(0).findViewById(R.id.tab_text)).getCurrentTextColor());
		EditText keyWord = index.findViewById(R.id.key_word);
		keyWord.setText("山");
		// An Enter key down and up in the search box starts the search just as the button does,
		// passing the word as the key_word extra.
		keyWord.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		keyWord.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("山", ReaderDriver.follow(ResultListActivity.class).getIntent().getStringExtra("key_word"));
	}

	@Test
	public void recommendedBooksShowWithTheirCovers() {
		IndexActivity index = ReaderDriver.open();
		ListView list = index.findViewById(R.id.tuijian_list);
		// The first book of each category.
		assertEquals(Arrays.asList("山海行(连载)", "城南小巷(完结)", "长安茶事(完结)"), ReaderDriver.rows(list));
		// A row reads the book's name, its category and author, then the labels of its three
		// buttons.
		assertEquals("山海行(连载)\n玄幻\n林青\n阅读\n简介\n评论\n", AppDriver.text(list.getChildAt(0)));
		Bitmap cover = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.cover)).getDrawable()).getBitmap();
		// A pixel of the second row's cover is compared with a fixed colour, and book 104's cover
		// must be saved as a file.
		assertEquals(0xff40a040, cover.getPixel(10, 10));
		assertTrue(new File(Const.getImagePathById(104)).isFile());
	}

	@Test
	public void aNewerRecommendationReplacesTheStoredOne() {
		List<Book> stored = new ArrayList<Book>(Arrays.asList(book(102, "云上剑歌")));
		BookLocalHelper.saveBooks(stored);
		// A stored list holding only 云上剑歌 is what the home could show first. The assertion waits
		// up to 5 s for the network's three books to take its place.
		BookLocalHelper.saveRecommend(stored);
		IndexActivity index = ReaderDriver.open();
		List<String> network = Arrays.asList("山海行(连载)", "城南小巷(完结)", "长安茶事(完结)");
		ListView recommended = index.findViewById(R.id.tuijian_list);
		AppDriver.await(() -> ReaderDriver.rows(recommended).equals(network), 5);
		assertEquals(network, ReaderDriver.rows(recommended));
	}

	@Test
	public void openedBooksAreTheRecentReadsAndALongPressDeletesOne() {
		IndexActivity index = ReaderDriver.open();
		ListView recommended = index.findViewById(R.id.tuijian_list);
		for (int row : new int[] { 0, 1 }) {
			// Read on a row sends a request and then opens the chapter list, which also records
			// the book as a recent read.
			ReaderDriver.row(recommended, row).findViewById(R.id.btn_read).performClick();
			ReaderDriver.awaitAndFollow(ChapterMarkActivity.class);
		}
		index.getTabWidget().getChildTabViewAt(1).performClick();
		ReaderDriver.settle();
		ListView recent = index.findViewById(R.id.list_yidu);
		// Newest first: the book opened second heads the list.
		assertEquals(Arrays.asList("城南小巷(完结)", "山海行(连载)"), ReaderDriver.rows(recent));
		ReaderDriver.longPress(recent, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认删除吗?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// Letting go opens nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// Confirming removes the row and the stored recent read, leaving one of each.
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(Arrays.asList("山海行(连载)"), ReaderDriver.rows(recent));
		assertEquals(1, BookLocalHelper.getRecentBooks().size());
	}

	@Test
	public void recentReadsKeepTheNineNewest() {
		List<Book> books = new ArrayList<Book>();
		for (int id = 1; id <= 10; id++) {
			books.add(book(id, "书" + id));
		}
		BookLocalHelper.saveBooks(books);
		for (int id = 1; id <= 10; id++) {
			BookLocalHelper.addRecentBook(id);
			// The short run between additions makes each book added later than the one before.
			AppDriver.run(0.02);
		}
		IndexActivity index = ReaderDriver.open();
		index.getTabWidget().getChildTabViewAt(1).performClick();
		ReaderDriver.settle();
		// Nine rows, newest first; book 1, added first, is dropped. book() sets only id and name,
		// so the part in brackets reads null.
		assertEquals(Arrays.asList("书10(null)", "书9(null)", "书8(null)", "书7(null)", "书6(null)", "书5(null)", "书4(null)",
				"书3(null)", "书2(null)"), ReaderDriver.rows((ListView) index.findViewById(R.id.list_yidu)));
	}

	@Test
	public void reloadedRecentReadsShowTheStoredOnes() {
		Book told = book(1, "书1");
		told.summary = "简介";
		BookLocalHelper.saveBooks(Arrays.asList(told, book(2, "书2")));
		BookLocalHelper.addRecentBook(1);
		IndexActivity index = ReaderDriver.open();
		ListView recent = index.findViewById(R.id.list_yidu);
		showRecentReads(index);
		// The run makes book 2 newer than book 1, so book 2 takes the first row on reload.
		AppDriver.run(0.02);
		BookLocalHelper.addRecentBook(2);
		showRecentReads(index);
		// The row that showed 书1 now shows 书2, which has no summary; so does its summary screen.
		assertEquals("", ((TextView) recent.getChildAt(0).findViewById(R.id.summary)).getText().toString());
		ReaderDriver.click(recent, 0);
		assertEquals("", ((TextView) ReaderDriver.follow(SummaryActivity.class).findViewById(R.id.summary)).getText().toString());
		// Removed elsewhere (the recent reads list), they leave no rows.
		BookLocalHelper.removeRecent(1);
		BookLocalHelper.removeRecent(2);
		showRecentReads(index);
		// Once both recent reads are gone there are no rows, and the empty-state view is shown.
		assertEquals(0, recent.getChildCount());
		assertEquals(View.VISIBLE, index.findViewById(R.id.no_result).getVisibility());
	}

	/** Goes to the recent reads tab from the first one, which reloads them. */
	private static void showRecentReads(IndexActivity index) {
		index.getTabWidget().getChildTabViewAt(0).performClick();
		index.getTabWidget().getChildTabViewAt(1).performClick();
		ReaderDriver.settle();
	}

	@Test
	public void emptySearchIsRefused() {
		IndexActivity index = ReaderDriver.open();
		EditText keyWord = index.findViewById(R.id.key_word);
		// A single space counts as empty: a toast is shown and no search starts.
		keyWord.setText(" ");
		index.findViewById(R.id.btn_search).performClick();
		assertEquals("输入为空", ShadowToast.getTextOfLatestToast());
		// An Enter key release on the blank box starts nothing either.
		keyWord.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void reopenedHomeShowsTheStoredBooksAndSendsTheSameArguments() {
		ReaderDriver.open();
		// The request URL is built after the first open; the second home must show the stored
		// books and build the same URL.
		String url = Const.genCommend();
		IndexActivity again = ReaderDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		assertEquals(Arrays.asList("山海行(连载)", "城南小巷(完结)", "长安茶事(完结)"),
				ReaderDriver.rows((ListView) again.findViewById(R.id.tuijian_list)));
		assertEquals(url, Const.genCommend());
	}

	private static Book book(int id, String name) {
		// Only id and name are set; every other field of the Book keeps its default.
		Book book = new Book();
		book.id = id;
		book.name = name;
		return book;
	}
}
