/*
 * Opens a book's comments the way the reader's summary does, with book_id and bookName extras
 * started from the app's first screen, and checks the list against the backend's comment data. The
 * first test posts a comment with a star score and finds it at the top of the list and at the end
 * of the stored comments; the second checks the empty-list text and that an empty comment is
 * refused. Loading and posting go to the backend in the background, so the tests wait on the
 * list's child count.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** Comments on a book, as the reader's summary opens them: the list, and posting one with stars. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private Backend backend;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
		AppDriver.launch();
		// The launched app's first screen is the context every comments screen is started from.
		main = AppDriver.follow();
	}

	/** Opens the comments of a book as the reader's summary screen does. */
	private Activity openBook(int id, String name) {
		Intent intent = new Intent(main, ReadingCommentsActivity.class);
		intent.putExtra("book_id", id);
		intent.putExtra("bookName", name);
		main.startActivity(intent);
		return AppDriver.follow();
	}

	private JSONArray comments() throws Exception {
		return backend.data.get("comments").getJSONArray("comments");
	}

	@Test
	public void aCommentIsPostedWithItsStarsAndTheListShowsIt() throws Exception {
		Activity book = openBook(101, "山海行");
		ListView list = (ListView) book.findViewById(R.id.listview);
		// Book 101 starts with two comments.
		assertTrue(AppDriver.await(() -> list.getChildCount() == 2, 5));
		// Newest first; each row reads user, text and time, one per line.
		assertEquals("10003\n更新太慢了。\n2013-06-06 08:15\n张三\n铜铃那一段写得真好。\n2013-06-05 22:30\n", AppDriver.text(list));
		book.findViewById(R.id.btn_send).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		// From five stars, star 3 gives three and star 3 again lowers it to two.
		input.findViewById(R.id.btn_star_3).performClick();
		input.findViewById(R.id.btn_star_3).performClick();
		((EditText) input.findViewById(R.id.et_input)).setText("铜铃 & 山海");
		input.findViewById(R.id.btn_ok).performClick();
		// The new comment adds a third row.
		assertTrue(AppDriver.await(() -> list.getChildCount() == 3, 5));
		View row = list.getChildAt(0);
		// Posted as user 10002, with the ampersand kept as typed.
		assertTrue(AppDriver.text(row).startsWith("10002\n铜铃 & 山海\n"));
		// Two stars: star 2 filled, star 3 empty.
		assertEquals(R.drawable.star_2, star(row, R.id.btn_star_2));
		assertEquals(R.drawable.star_0, star(row, R.id.btn_star_3));
		JSONObject posted = comments().getJSONObject(comments().length() - 1);
		// scorecount is stored as the text "2.0", the star count as a decimal.
		assertEquals("read 101 2.0", posted.getString("kind") + " " + posted.getString("itemId") + " " + posted.getString("scorecount"));
	}

	private int star(View row, int id) {
		// Returns the drawable resource the star image was made from.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aBookWithoutCommentsShowsTheEmptyTextAndAnEmptyCommentIsRefused() throws Exception {
		Activity book = openBook(103, "星河旧梦");
		View empty = book.findViewById(R.id.empty_comment_text);
		// Book 103 has no comments, so the empty text shows.
		assertTrue(AppDriver.await(() -> empty.isShown(), 5));
		book.findViewById(R.id.btn_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// An empty comment is refused with the no_input toast.
		assertEquals(book.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
		AppDriver.run(1);
		// The stored comments stay at 5, so nothing was posted.
		assertEquals(5, comments().length());
		assertTrue(empty.isShown());
		assertFalse(book.findViewById(R.id.listview).isShown());
	}
}
