/*
 * Starts two reader screens straight from an intent against a new backend. The first test reads a
 * chapter so the book enters the recent reads list, then deletes it with a long press and checks
 * both the list and the stored place; the second opens the web page screen, checks its title and
 * loaded page, and leaves it.
 */
package android.abook.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.abook.ReaderDriver;
import android.abook.view.activity.view.PullToRefreshListView;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.lansavio.android.R;

/** The reader's screens that only an intent starts: the recent reads list and the web page. */
@RunWith(RobolectricTestRunner.class)
public class StartedScreensTest {

	@Before
	public void setUp() throws Exception {
		ReaderDriver.fresh();
	}

	@Test
	public void recentReadsListDeletesABookAndItsPlaceOnALongPress() {
		ListView recommended = ReaderDriver.open().findViewById(R.id.tuijian_list);
		// Reading a chapter of row 0, book 101, is what puts the book in recent reads and its
		// place in the "abc_book" preferences.
		ReaderDriver.row(recommended, 0).findViewById(R.id.btn_read).performClick();
		ChapterMarkActivity chapters = ReaderDriver.awaitAndFollow(ChapterMarkActivity.class);
		ReaderDriver.click(((PullToRefreshListView) chapters.findViewById(R.id.list_chapter)).getRefreshableView(), 0);
		ReaderDriver.leave(ReaderDriver.follow(ContentActivity.class));
		YiDuListActivity recent = ReaderDriver.start(new Intent(RuntimeEnvironment.getApplication(), YiDuListActivity.class));
		ListView list = recent.findViewById(R.id.list_result);
		assertEquals(Arrays.asList("山海行(连载)"), ReaderDriver.rows(list));
		assertTrue(recent.getSharedPreferences("abc_book", 0).contains("lat_book_id_101"));
		// A long press asks for confirmation; only ok empties the list and removes the book's
		// place key.
		ReaderDriver.longPress(list, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确认删除吗?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(recent.getSharedPreferences("abc_book", 0).contains("lat_book_id_101"));
	}

	@Test
	public void webPageShowsItsTitleAndReturns() {
		LoadUrlActivity page = ReaderDriver.start(new Intent(RuntimeEnvironment.getApplication(), LoadUrlActivity.class));
		assertEquals("新浪网", ((TextView) page.findViewById(R.id.channel)).getText().toString());
		// The shadow WebView records the last loaded address without any network.
		assertEquals("http://www.sina.com", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
		page.findViewById(R.id.content_return).performClick();
		// The return button finishes the screen.
		assertTrue(page.isFinishing());
	}
}
