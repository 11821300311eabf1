/*
 * Drives the reader's screens under Robolectric against a new backend per test, checking both what
 * each screen shows and what the backend's data holds afterwards. Every test calls open first,
 * because it stores the recommended list that tap and read look rows up in. The path runs from a
 * button in a recommended row, through read to the chapter list, then through chapter to the
 * content screen. score reads user 10002's coins from the backend, so a charge shows as a drop
 * from the starting 1000.
 */
package android.abook.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.abook.ReaderDriver;
import android.abook.entity.Book;
import android.abook.entity.Chapter;
import android.abook.logic.BookLocalHelper;
import android.abook.view.activity.view.PullToRefreshListView;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.jaldedex.activity.ReadingCommentsActivity;
import com.jaldedex.activity.SpaceActivityGroup;
import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** A book's summary, and reading it: the charge, the chapter list and a chapter's text. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	/**
	 * Replaced before every test; score reads its "user" data and setUp(false) takes its server
	 * down mid-test.
	 */
	private Backend backend;
	/**
	 * Null until open runs, so tap and read fail if a test calls them first.
	 */
	private ListView recommended;

	@Before
	public void setUp() throws Exception {
		backend = ReaderDriver.fresh();
	}

	/** Opens the reader; its recommended books are 山海行 (free), 城南小巷 (500) and 长安茶事 (1200). */
	private IndexActivity open() {
		IndexActivity index = ReaderDriver.open();
		recommended = index.findViewById(R.id.tuijian_list);
		return index;
	}

	/**
	 * row counts from the top of the recommended list and button is a view id inside that row.
	 */
	private void tap(int row, int button) {
		ReaderDriver.row(recommended, row).findViewById(button).performClick();
	}

	/**
	 * Waits rather than following at once, because the chapter list starts only after the backend
	 * answers the read, which may first charge the book.
	 */
	private ChapterMarkActivity read(int row) {
		tap(row, R.id.btn_read);
		return ReaderDriver.awaitAndFollow(ChapterMarkActivity.class);
	}

	private static ContentActivity chapter(ChapterMarkActivity chapters, int row) {
		// The chapter list is a pull-to-refresh wrapper, so the click goes to its inner ListView;
		// row 0 is the first chapter.
		ReaderDriver.click(((PullToRefreshListView) chapters.findViewById(R.id.list_chapter)).getRefreshableView(), row);
		return ReaderDriver.follow(ContentActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Compares Uid as a string; the AssertionError makes a missing user fail the test instead of
	 * reading as zero coins.
	 */
	private int score() throws JSONException {
		JSONArray users = backend.data.get("user").getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("Uid").equals("10002")) {
				return users.getJSONObject(i).getInt("Score");
			}
		}
		throw new AssertionError("no user 10002");
	}

	@Test
	public void summaryShowsTheBookWithItsCoverAndOpensItsComments() {
		open();
		tap(0, R.id.btn_summary);
		SummaryActivity summary = ReaderDriver.follow(SummaryActivity.class);
		// The summary's name carries a serial marker that the comments intent below leaves off.
		assertEquals("山海行(连载)", text(summary, R.id.name));
		assertEquals("林青", text(summary, R.id.author));
		assertEquals("玄幻", text(summary, R.id.category));
		assertEquals("山村少年拾得一枚会说话的铜铃，从此背起行囊，走遍山海，寻找铜铃的旧主。", text(summary, R.id.summary));
		ImageView cover = summary.findViewById(R.id.cover);
		// Reads one pixel of the decoded bitmap, so the check fails unless the cover image itself
		// reached the view.
		assertEquals(0xffc04040, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(10, 10));
		summary.findViewById(R.id.btn_comments).performClick();
		// getNextStartedActivity takes the intent off the queue; the comments screen is checked by
		// its intent only and never followed.
		Intent comments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReadingCommentsActivity.class.getName(), comments.getComponent().getClassName());
		// The default of 0 makes a missing extra fail against 101.
		assertEquals(101, comments.getIntExtra("book_id", 0));
		assertEquals("山海行", comments.getStringExtra("bookName"));
	}

	@Test
	public void readPaysForTheBookThenListsItsChapters() throws Exception {
		open();
		// Row 1 is the book priced 500, per open's list.
		ChapterMarkActivity chapters = read(1);
		assertEquals("城南小巷", text(chapters, R.id.title));
		assertEquals(Arrays.asList("第一章 面馆", "第二章 老客", "第三章 夏末"),
				ReaderDriver.rows(((PullToRefreshListView) chapters.findViewById(R.id.list_chapter)).getRefreshableView()));
		// One charge: 1000 coins less the 500 price leaves 500.
		assertEquals(1000 - 500, score());
	}

	@Test
	public void aChapterStepsToTheNextAndPreviousOne() {
		open();
		// Row 1 is the second chapter, hence "2/3" below.
		ContentActivity content = chapter(read(1), 1);
		assertEquals("城南小巷", text(content, R.id.channel));
		assertEquals("第二章 老客 2/3", shown(content));
		// The text begins with full-width indent spaces, so the prefix includes them.
		assertTrue(text(content, R.id.tv_content).startsWith("　　来吃面的多是老街坊"));
		step(content, R.id.btn_chapter_next);
		assertEquals("第三章 夏末 3/3", shown(content));
		step(content, R.id.btn_chapter_next);
		// Next on the last chapter keeps it and only shows this toast.
		assertEquals("嗨哥们！到最后一页了,再后面是深沟了！", ShadowToast.getTextOfLatestToast());
		step(content, R.id.btn_chapter_pre);
		step(content, R.id.btn_chapter_pre);
		// Two steps back from 3/3 land on 1/3, which shows the refused step left the place at 3.
		assertEquals("第一章 面馆 1/3", shown(content));
		step(content, R.id.btn_chapter_pre);
		assertEquals("嗨哥们！已经在最前面了,再往前就是悬崖了!", ShadowToast.getTextOfLatestToast());
	}

	/** The chapter's title and place in the book, as the reading screen shows them. */
	private static String shown(ContentActivity content) {
		// The page view holds position/count, e.g. "2/3".
		return text(content, R.id.title) + " " + text(content, R.id.page);
	}

	private static void step(ContentActivity content, int button) {
		content.findViewById(button).performClick();
		// Settles after the click so the next chapter is in the views before the caller reads
		// them.
		ReaderDriver.settle();
	}

	@Test
	public void fontSizeStepsByTwoAndStays() {
		open();
		ChapterMarkActivity chapters = read(0);
		ContentActivity content = chapter(chapters, 0);
		TextView text = content.findViewById(R.id.tv_content);
		// One sp in pixels, taking 18 sp as the starting size, so the check holds at any screen
		// density.
		float sp = text.getTextSize() / 18;
		content.findViewById(R.id.max).performClick();
		content.findViewById(R.id.max).performClick();
		content.findViewById(R.id.min).performClick();
		// 18 + 2 + 2 - 2 = 20 sp.
		assertEquals(20 * sp, text.getTextSize(), 0.01);
		// A second chapter opened from the same list starts at the size the first was left at.
		assertEquals(20 * sp, ((TextView) chapter(chapters, 1).findViewById(R.id.tv_content)).getTextSize(), 0.01);
	}

	@Test
	public void aBookReadBeforeReopensWhereTheReaderStopped() {
		IndexActivity index = open();
		ContentActivity content = chapter(read(0), 0);
		ScrollView scroll = content.findViewById(R.id.scroll_content);
		// Scrolls 200 pixels down; reopening must restore this offset.
		scroll.scrollTo(0, 200);
		// Leaving the content screen is the step after which the place is expected to be kept.
		ReaderDriver.leave(content);
		// Tab 1 of the index holds the already-read list.
		index.getTabWidget().getChildTabViewAt(1).performClick();
		ReaderDriver.settle();
		ReaderDriver.click((ListView) index.findViewById(R.id.list_yidu), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您之前阅读过,是否继续阅读?", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		ContentActivity again = ReaderDriver.follow(ContentActivity.class);
		assertEquals("第一章 铜铃", text(again, R.id.title));
		assertEquals(200, ((ScrollView) again.findViewById(R.id.scroll_content)).getScrollY());
		// The next chapter opens at its top.
		step(again, R.id.btn_chapter_next);
		assertEquals("第二章 出山", text(again, R.id.title));
		assertEquals(0, ((ScrollView) again.findViewById(R.id.scroll_content)).getScrollY());
	}

	@Test
	public void aBookTheUserCannotPayForOffersWaysToEarnCoins() throws Exception {
		open();
		// Row 2 costs 1200, more than the 1000 coins the user holds.
		tap(2, R.id.btn_read);
		// Waits for the dialog carrying the low-coins text, as an earlier dialog would otherwise
		// be the latest one.
		AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_score_poor_info) != null, 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你现在拥有的金币不足，建议你进行以下操作！", ((TextView) dialog.findViewById(R.id.tv_score_poor_info)).getText().toString());
		// No charge is taken when coins fall short.
		assertEquals(1000, score());
		// peek leaves the queue as it is; no chapter list was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		View earn = dialog.findViewById(R.id.btn_score_get);
		assertEquals(View.VISIBLE, earn.getVisibility());
		earn.performClick();
		Intent task = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SpaceActivityGroup.class.getName(), task.getComponent().getClassName());
		assertEquals("panel_task", task.getStringExtra("space_item"));
	}

	@Test
	public void readWithoutTheServerTellsOfTheNetwork() {
		open();
		// Taken down after open so the index loads; only the read request meets the missing
		// server.
		backend.setUp(false);
		tap(0, R.id.btn_read);
		AppDriver.await(() -> !TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5);
		assertEquals("网络故障，请稍后再试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void pullingUpTheChaptersAddsThoseTheBookGainedSinceTheyWereStored() {
		open();
		List<Chapter> stored = new ArrayList<Chapter>();
		// Titles come from the id: 10401 gives "第1章", 10402 gives "第2章".
		for (int id : new int[] { 10401, 10402 }) {
			Chapter chapter = new Chapter();
			chapter.id = id;
			chapter.title = "第" + (id - 10400) + "章";
			stored.add(chapter);
		}
		// Stored for book 104 before the list opens, so the list shows these titles rather than
		// the server's; row 1 opens that book.
		BookLocalHelper.saveChapters(104, stored);
		PullToRefreshListView list = read(1).findViewById(R.id.list_chapter);
		assertEquals(Arrays.asList("第1章", "第2章"), ReaderDriver.rows(list.getRefreshableView()));
		// Pulling up adds only the server's chapters after the last stored one, leaving the stored
		// titles untouched.
		ReaderDriver.pullUp(list);
		assertEquals(Arrays.asList("第1章", "第2章", "第三章 夏末"), ReaderDriver.rows(list.getRefreshableView()));
	}
}
