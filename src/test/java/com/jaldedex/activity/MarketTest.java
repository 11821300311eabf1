/*
 * Drives the market screens under Robolectric, each test starting from a fresh backend from
 * AppDriver.fresh() and the app's opening screens, then building AppActivity or TopActivity itself
 * from an intent. Rows are read through MarketTesting.list, which waits for data. Where a tap
 * leads is learned by popping the next started intent, so each tap is checked before the next one
 * is made. Failing networks come either from backend.setUp(false) or from MarketTesting's dropping
 * server, whose request count shows whether a picture is asked for again.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;
import com.sun.net.httpserver.HttpServer;

/** The app market (推荐, 最新, 热门, 排行, 分类) and the rankings. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// The Backend is kept so a test can edit its JSON data, or switch it to failing, before
		// the screen under test asks for anything.
		backend = AppDriver.fresh();
		AppDriver.launch();
		AppDriver.follow();
	}

	@Test
	public void marketListsTheAppsUnderTheirBannerAndTheGoodsCategories() {
		// Built with no index extra, and the recommended list read next is tab 0.
		AppActivity market = Robolectric.buildActivity(AppActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).setup().get();
		// list waits up to 5 s until the tab's ListView has a row past its header; child 0 is that
		// header, the banner.
		ListView recommended = MarketTesting.list(market, 0);
		// the header banner, then the recommended apps, the hottest first
		ImageView banner = (ImageView) recommended.getChildAt(0);
		// loaded is true only once the banner's drawable was not made from a resource id, so this
		// waits for the fetched picture.
		assertTrue(AppDriver.await(() -> loaded(banner), 5));
		assertEquals("跑酷", name(recommended.getChildAt(1)));
		assertEquals("城市屋顶上的跑酷冒险。", ((TextView) recommended.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertEquals("象棋大师", name(recommended.getChildAt(2)));
		// A banner tap starts DetailActivity; detailAskedFor pops that intent and returns its id
		// extra.
		banner.performClick();
		assertEquals("1002", MarketTesting.detailAskedFor());

		// Tab 4 holds the goods categories.
		market.mTabHost.setCurrentTab(4);
		// the categories come at once, the banners 5 s later
		assertTrue(AppDriver.await(() -> MarketTesting.shown(market, R.id.cate_panel), 5));
		View cates = market.mTabsAdapter.getItem(4).getView();
		assertEquals("女士", ((TextView) cates.findViewById(R.id.tv_tab2)).getText().toString());
		// The first cell of the grid is the first category of the group named in tv_tab2.
		View women = ((GridView) cates.findViewById(R.id.gridview2)).getChildAt(0);
		assertEquals("奇葩女区", name(women));
		assertEquals("商品数：4", ((TextView) women.findViewById(R.id.count)).getText().toString());
		GridView grid = (GridView) cates.findViewById(R.id.gridview2);
		// The started intent's title is the group and category names joined by a dash, and its id
		// is the category's own id.
		grid.performItemClick(women, 0, 0);
		Intent subCate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GoodsSubCateActivity.class.getName(), subCate.getComponent().getClassName());
		assertEquals("女士-奇葩女区", subCate.getStringExtra("title"));
		assertEquals("8", subCate.getStringExtra("id"));
		ImageView cateBanner = (ImageView) cates.findViewById(R.id.imgView0);
		// Read straight after the panel shows, before the banners arrive; the 8 s wait then covers
		// their 5 s delay.
		assertFalse(loaded(cateBanner));
		assertTrue(AppDriver.await(() -> loaded(cateBanner), 8));
		cateBanner.performClick();
		assertEquals("1001", MarketTesting.detailAskedFor());
	}

	@Test
	public void aCategoryIconThatCannotBeFetchedIsAskedForNoMore() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// Each request to this server is counted and closed unanswered.
		HttpServer none = MarketTesting.dropping(asked);
		// a second category of 女士, beside 奇葩女区
		backend.data.get("cates").getJSONArray("groups").getJSONObject(1).getJSONArray("cates").put(new JSONObject()
				.put("id", "9").put("name", "奇葩饰品").put("icon", "http://localhost:" + none.getAddress().getPort() + "/g9.png"));
		// The index extra 4 opens the market on the categories tab at once, so the icon is asked
		// for without switching tabs.
		AppActivity market = Robolectric.buildActivity(AppActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("index", 4)).setup().get();
		// Passes only if the icon was asked for at least once and the count then stays the same
		// over a further 2 s.
		MarketTesting.askedForNoMore(asked, none);
		// The categories panel still shows, so one picture that cannot be fetched does not take
		// the page down.
		assertTrue(MarketTesting.shown(market, R.id.cate_panel));
	}

	@Test
	public void rankingsOpenOnTheFastestRisingAppsAndARowOpensItsDetail() {
		TopActivity top = Robolectric.buildActivity(TopActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TopActivity.class)).setup().get();
		// TopActivity opens on tab 1 rather than tab 0.
		assertEquals(1, top.mTabHost.getCurrentTab());
		// This list has no header, so child 0 is the first app.
		ListView rising = MarketTesting.list(top, 1);
		assertEquals("记账本", name(rising.getChildAt(0)));
		assertEquals("音乐盒", name(rising.getChildAt(1)));
		// Row 1 is the second app, and tapping it asks for the detail of id 1005.
		MarketTesting.tapRow(rising, 1);
		assertEquals("1005", MarketTesting.detailAskedFor());
	}

	@Test
	public void aListThatFailsToLoadShowsRetryWhichLoadsItAgain() {
		// Requests fail from here until setUp(true).
		backend.setUp(false);
		AppActivity market = Robolectric.buildActivity(AppActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)).setup().get();
		// Up to 5 s for the failed load to bring up the net status panel.
		assertTrue(AppDriver.await(() -> MarketTesting.shown(market, R.id.net_status_panel), 5));
		View page = market.mTabsAdapter.getItem(0).getView();
		assertTrue(page.findViewById(R.id.net_status_panel).isShown());
		// Switched back before the tap, so the reload that btn_refresh starts can succeed.
		backend.setUp(true);
		page.findViewById(R.id.btn_refresh).performClick();
		ListView recommended = (ListView) page.findViewById(R.id.listview);
		// hasRows waits for a row past the banner header, not just for the header.
		assertTrue(AppDriver.await(() -> MarketTesting.hasRows(recommended), 5));
		// The banner is still child 0, so the first app is child 1.
		assertEquals("跑酷", name(recommended.getChildAt(1)));
	}

	/** Whether the view shows a picture that was fetched, not one of the app's resources. */
	private static boolean loaded(ImageView view) {
		// Robolectric's drawable shadow reports -1 as the resource id when the drawable was not
		// created from a resource, as with a fetched bitmap.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == -1;
	}

	private static String name(View row) {
		// Each row shows its name in R.id.name.
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}
}
