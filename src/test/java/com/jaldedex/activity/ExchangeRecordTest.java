/*
 * Covers the exchange tab and a goods' order pages, logged in as the first backend user.
 * launchAs10001 sets that user's score flag in the backend data and gives the emulated phone that
 * user's imei as its device id before AppDriver.launch, so the login picks that user and the flag
 * decides which tab the main screen offers. page() switches the tab host of a BaseFragmentActivity
 * and waits for the fragment to build its view. On the records screen tab 0 holds accepted orders,
 * 1 successful ones and 2 failed ones; on a goods detail, tab 0 is the info, 2 everyone's orders
 * and 3 the user's own.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** The exchange tab: the user's orders by state, and the detail of one order. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRecordTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
	}

	/** The main screen of user 10001 (张三, who has orders) with the given score flag. */
	private MainActivityGroup launchAs10001(String scoreFlag) throws Exception {
		// Index 0 is the user the tests log in as; editing it before launch makes the login see
		// the new flag.
		JSONObject user = backend.data.get("user").getJSONArray("users").getJSONObject(0);
		user.put("scoreFlag", scoreFlag);
		// The login matches the device id against the user's imei, which decides who is logged in.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setDeviceId(user.getString("imei"));
		AppDriver.launch();
		return (MainActivityGroup) AppDriver.follow();
	}

	private ExchangeRecordActivity openExchangeTab(MainActivityGroup main) {
		main.findViewById(R.id.nav_tab_3).performClick();
		// Tabs are local activities inside the group, so after the click the group's current
		// activity is the records screen.
		return (ExchangeRecordActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	private View page(BaseFragmentActivity records, int tab) {
		records.mTabHost.setCurrentTab(tab);
		// Fragments build their views lazily; if no view appears within 5 s this returns null and
		// the caller fails on it.
		AppDriver.await(() -> records.mTabsAdapter.getItem(tab).getView() != null, 5);
		return records.mTabsAdapter.getItem(tab).getView();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theExchangeTabShowsTheOrdersByStateAndARowOpensItsDetail() throws Exception {
		MainActivityGroup main = launchAs10001("0");
		assertTrue(main.findViewById(R.id.nav_tab_3).isShown());
		ExchangeRecordActivity records = openExchangeTab(main);
		ListView accepted = (ListView) page(records, 0).findViewById(R.id.listview);
		assertTrue(AppDriver.await(() -> AppDriver.text(accepted).contains("香水"), 5));
		// A row reads name, face value, points, user id, date and state, one per line.
		assertEquals("香水\n¥259\n1000\n10001\n2013-06-01\n受理中\n", AppDriver.text(accepted));
		View failed = page(records, 2);
		// This user has no failed orders, so the failed tab shows its empty view instead of rows.
		assertTrue(AppDriver.await(() -> failed.findViewById(R.id.tv_empty).isShown(), 5));
		assertEquals("暂无数据\n", AppDriver.text(failed));
		ListView done = (ListView) page(records, 1).findViewById(R.id.listview);
		// Requiring children first keeps the click below from hitting an empty list that is still
		// loading.
		assertTrue(AppDriver.await(() -> done.getChildCount() > 0 && AppDriver.text(done).contains("剃须刀"), 5));
		done.performItemClick(done.getChildAt(0), 0, 0);
		Activity detail = AppDriver.follow();
		// The order detail loads asynchronously; a filled-in name marks the end of the load.
		assertTrue(AppDriver.await(() -> text(detail, R.id.tv_name).length() > 0, 5));
		assertEquals("剃须刀 ¥199 800 黑色 2013-05-20 2013-05-22 已成功 已发货，快递单号 1000200030",
				String.join(" ", text(detail, R.id.tv_name), text(detail, R.id.tv_facevalue), text(detail, R.id.tv_points),
						text(detail, R.id.tv_xinghao), text(detail, R.id.tv_convert_date), text(detail, R.id.tv_process_date),
						text(detail, R.id.btn_status), text(detail, R.id.tv_info)));
	}

	@Test
	public void aGoodsShowsEveryonesAndOwnOrdersAndAnExchangeForScoreIsAccepted() throws Exception {
		MainActivityGroup main = launchAs10001("0");
		Activity first = main.getLocalActivityManager().getCurrentActivity();
		// The goods picture exists only once the first page's list has loaded.
		assertTrue(AppDriver.await(() -> first.findViewById(R.id.iv_goods_pic_0) != null, 5));
		first.findViewById(R.id.iv_goods_pic_0).performClick();
		GoodsDetailActivity detail = (GoodsDetailActivity) AppDriver.follow();
		View everyone = page(detail, 2);
		// Everyone's tab lists other users' orders too, while the own tab below must hold only
		// this user's.
		assertTrue(AppDriver.await(() -> AppDriver.text(everyone).contains("10003"), 5));
		assertTrue(AppDriver.text(everyone).contains("10001"));
		View mine = page(detail, 3);
		assertTrue(AppDriver.await(() -> AppDriver.text(mine).contains("10001"), 5));
		assertFalse(AppDriver.text(mine).contains("10003"));

		View info = page(detail, 0);
		assertTrue(AppDriver.await(() -> ((TextView) info.findViewById(R.id.tv_name)).getText().length() > 0, 5));
		info.findViewById(R.id.btn_exchange).performClick();
		// The form comes prefilled for this user, so confirming at once sends the order.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_score_full_ok).performClick();
		JSONArray orders = backend.data.get("orders").getJSONArray("orders");
		// The backend starts with three orders, so a fourth means the exchange was stored.
		assertTrue(AppDriver.await(() -> orders.length() == 4, 5));
		detail.finish();
		ExchangeRecordActivity records = openExchangeTab(main);
		View accepted = page(records, 0);
		// The new order must show among the accepted ones next to the order that was already
		// there.
		assertTrue(AppDriver.await(() -> AppDriver.text(accepted).contains("剃须刀"), 5));
		assertTrue(AppDriver.text(accepted).contains("香水"));
	}

	@Test
	public void aRowOfASuccessfulOrderReusedForAFailedOneTakesItsStatusLook() throws Exception {
		// Many failed orders of the goods since the successful one, which is now the last row.
		JSONArray orders = backend.data.get("orders").getJSONArray("orders");
		for (int i = 0; i < 8; i++) {
			// Each copy is parsed from the third order's text, so it is a separate object; ids 510
			// to 517 keep them apart.
			orders.put(new JSONObject(orders.getJSONObject(2).toString()).put("id", 510 + i));
		}
		Activity first = launchAs10001("0").getLocalActivityManager().getCurrentActivity();
		assertTrue(AppDriver.await(() -> first.findViewById(R.id.iv_goods_pic_0) != null, 5));
		first.findViewById(R.id.iv_goods_pic_0).performClick();
		ListView everyone = (ListView) page((GoodsDetailActivity) AppDriver.follow(), 2).findViewById(R.id.listview);
		assertTrue(AppDriver.await(() -> everyone.getCount() > 10, 5));
		// down to it, then back up a row at a time
		everyone.setSelection(9);
		AppDriver.run(0.2);
		for (int row = 8; row >= 5; row--) {
			everyone.setSelection(row);
			AppDriver.run(0.2);
		}
		// Footer views are left out, since they carry no status button.
		for (int i = 0; i < everyone.getChildCount() - everyone.getFooterViewsCount(); i++) {
			Button status = (Button) everyone.getChildAt(i).findViewById(R.id.btn_status);
			assertEquals("已失败", status.getText().toString());
			// A reused row must take the failed look, text and background both, not keep the
			// successful row's.
			assertEquals(R.drawable.btn_1_background, shadowOf(status.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void scoreFlagOneShowsTheTaskTabInsteadOfTheExchangeTab() throws Exception {
		MainActivityGroup main = launchAs10001("1");
		assertFalse(main.findViewById(R.id.nav_tab_3).isShown());
		assertTrue(main.findViewById(R.id.nav_tab_5).isShown());
	}

	@Test
	public void aFailedLoadOfTheOrdersIsRetried() throws Exception {
		MainActivityGroup main = launchAs10001("0");
		// The backend fails after login, so only the orders' first load fails.
		backend.setUp(false);
		ExchangeRecordActivity records = openExchangeTab(main);
		View accepted = page(records, 0);
		View net = accepted.findViewById(R.id.net_status_panel);
		assertTrue(AppDriver.await(() -> net.isShown(), 5));
		backend.setUp(true);
		net.findViewById(R.id.btn_refresh).performClick();
		assertTrue(AppDriver.await(() -> AppDriver.text(accepted).contains("香水"), 5));
		// A successful retry must also hide the failure panel again.
		assertFalse(net.isShown());
	}
}
