/*
 * Tests the search tab of the main group. setUp opens the tab and waits until both fragment pages
 * exist, the keyword panel has buttons and a priced result has arrived, which the tests treat as
 * the default search for the first keyword. page(0) is the flow layout of keyword buttons and
 * page(1) the result list. results flattens page 1 to text, and keywords reads only the buttons
 * the layout gave a width. The keywords and goods come from the backend of AppDriver.fresh(),
 * which a test can switch to failing.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** The search tab: hot keywords a set at a time, and the goods a keyword or typed text finds. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private Backend backend;
	private Activity main;
	private SearchActivity search;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
		AppDriver.launch();
		main = AppDriver.follow();
		main.findViewById(R.id.nav_tab_search).performClick();
		search = (SearchActivity) ((MainActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		// page(1) is checked for null first, and the ¥ in the results shows the first search has
		// answered.
		AppDriver.await(() -> page(1) != null && page(0).getChildCount() > 0 && results().contains("¥"), 5);
	}

	/** The keywords panel (0) or the goods list (1) of the search screen. */
	private ViewGroup page(int index) {
		View page = search.mTabsAdapter.getItem(index).getView();
		// Null until the fragment has created its view.
		return page == null ? null : (ViewGroup) page.findViewById(index == 0 ? R.id.ll_panel : R.id.listview);
	}

	/** The names and prices of the goods found, as the results page shows them. */
	private String results() {
		// Each name and price ends in a newline, as the expected strings show.
		return AppDriver.text(page(1));
	}

	/** The keywords the flow layout has placed, in order. */
	private String keywords() {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < page(0).getChildCount(); i++) {
			Button keyword = (Button) page(0).getChildAt(i);
			// Buttons the flow layout did not place have no width, so only placed keywords are
			// listed.
			if (keyword.getWidth() > 0) {
				words.append(keyword.getText()).append(' ');
			}
		}
		// trim drops the space after the last keyword.
		return words.toString().trim();
	}

	private EditText input() {
		return (EditText) main.findViewById(R.id.et_input);
	}

	@Test
	public void hotKeywordsComeASetAtATimeAndAKeywordShowsItsGoods() {
		// Three keywords fill a row; the fourth starts the next.
		assertEquals("剃须刀 香水 钱包 防水", keywords());
		// The input starts on the first keyword, the one searched by default.
		assertEquals("剃须刀", input().getText().toString());
		// btn_more asks for the next set of keywords.
		search.mTabsAdapter.getItem(0).getView().findViewById(R.id.btn_more).performClick();
		// The first keyword of the new set marks its arrival.
		assertTrue(AppDriver.await(() -> keywords().startsWith("丝巾"), 5));
		assertEquals("丝巾 充电宝 真皮 面膜", keywords());
		// Child 2 is the third keyword of the set.
		page(0).getChildAt(2).performClick();
		// Tapping a keyword switches to the results tab and copies the keyword into the input.
		assertEquals(1, search.mTabHost.getCurrentTab());
		assertEquals("真皮", input().getText().toString());
		assertTrue(AppDriver.await(() -> results().equals("手提包\n¥399\n"), 5));
	}

	@Test
	public void typedTextIsSearchedAndEmptyOrOverlongTextRefused() {
		// btn_clear empties the input, so the search below is of empty text.
		main.findViewById(R.id.btn_clear).performClick();
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(main.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
		// A 101-character text of one repeated character.
		input().setText(new String(new char[101]).replace('\0', '包'));
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(main.getString(R.string.toolong_tip), ShadowToast.getTextOfLatestToast());
		// A refused search stays on the keywords tab.
		assertEquals(0, search.mTabHost.getCurrentTab());
		input().setText("自动");
		main.findViewById(R.id.btn_search).performClick();
		assertEquals(1, search.mTabHost.getCurrentTab());
		// Typed text is searched like a keyword and finds two goods here.
		assertTrue(AppDriver.await(() -> results().equals("皮带\n¥89\n雨伞\n¥49\n"), 5));
	}

	@Test
	public void aFailedSearchIsRetriedForItsKeyword() {
		backend.setUp(false);
		// Child 3 is the fourth keyword of the first set.
		page(0).getChildAt(3).performClick();
		// The net status panel belongs to the results page.
		View net = search.mTabsAdapter.getItem(1).getView().findViewById(R.id.net_status_panel);
		assertTrue(AppDriver.await(() -> net.isShown(), 5));
		backend.setUp(true);
		// Refresh searches the same keyword again, now with the backend answering.
		net.findViewById(R.id.btn_refresh).performClick();
		assertTrue(AppDriver.await(() -> results().equals("运动手表\n¥299\n"), 5));
	}
}
