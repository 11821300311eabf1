/*
 * Exercises the goods screens: the paged lists with their banner headers, a goods' detail with its
 * screenshots, the exchange form for score and the consult buttons. Most tests log in through
 * AppDriver.launch, then either follow into the main screen (firstPage) or build
 * GoodsDetailActivity straight from an intent carrying the goods id (detail), as a banner opens
 * it. Loading is asynchronous, so every read is preceded by an AppDriver.await on the state it
 * needs; drag synthesises a touch gesture and runs the clock so scrolling and flinging settle. The
 * tests edit the backend's data to set up stock, models and failures, and read it back to check
 * orders, scores and stock after an exchange.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.jaldedex.widget.CircleFlowIndicator;
import com.jaldedex.widget.ViewFlow;
import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/**
 * The goods: the lists (first tab and sub-category) with their banners, a goods' detail with its
 * screenshots, the exchange for score and the consult buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

	/**
	 * Used both for system services and to read the activities the screens start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
	}

	/** The first tab of the main screen, after the login. */
	private static FirstPageActivity firstPage() {
		AppDriver.launch();
		MainActivityGroup main = (MainActivityGroup) AppDriver.follow();
		return (FirstPageActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The fragment comes from the tab adapter, which exists before its view; callers wait before
	 * touching the view.
	 */
	private static GoodsListFragment list(BaseFragmentActivity screen, int tab) {
		return (GoodsListFragment) screen.mTabsAdapter.getItem(tab);
	}

	/** Drags a finger across the view from one point to another, then lets it settle. */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// The gesture is one down, ten evenly spaced moves 50 ms apart and an up at 1000 ms;
		// dragging x from 100 to 0, move 3 lands at 100 + (0 − 100) * 3 / 10 = 70.
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 50, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
		// Half a second of clock lets the fling or page snap finish before the caller looks.
		AppDriver.run(0.5);
	}

	private static void swipeUp(ListView list) {
		// Dragging from 5 px above the bottom to 5 px from the top scrolls almost a full screen
		// per swipe.
		drag(list, list.getWidth() / 2f, list.getHeight() - 5, list.getWidth() / 2f, 5);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilThereIsNone() {
		FirstPageActivity page = firstPage();
		page.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		GoodsListFragment men = list(page, 1);
		ListView listView = men.getListView();
		// Two rows of two goods each hold the first page's four goods.
		AppDriver.await(() -> men.mAdapter.getCount() == 2, 5);
		// 奇葩男区, most exchanged first: four goods on the first page, two a row.
		assertEquals("剃须刀\n¥199\n运动手表\n¥299\n", AppDriver.text(listView.getChildAt(1)));
		// Reaching the last position is what makes the list ask for the next page.
		while (listView.getLastVisiblePosition() < listView.getCount() - 1) {
			swipeUp(listView);
		}
		// The second page adds a third row to the adapter.
		assertTrue(AppDriver.await(() -> men.mAdapter.getCount() == 3, 5));
		swipeUp(listView);
		assertTrue(AppDriver.text(listView).contains("钱包\n¥59\n打火机\n¥39\n"));
		// The second page's answer has no next link: scrolling on loads nothing more.
		swipeUp(listView);
		AppDriver.run(1);
		assertEquals(3, men.mAdapter.getCount());
		assertEquals(View.GONE, men.mFooterView.getVisibility());
	}

	/** The banner header of a list, once the first banner's image has come. */
	private static View banners(GoodsListFragment list) {
		ImageView first = (ImageView) list.getView().findViewById(R.id.imgView0);
		// The header is only usable once the first banner has replaced its placeholder drawable
		// with the fetched image.
		AppDriver.await(() -> shadowOf(first.getDrawable()).getCreatedFromResId() != R.drawable.banner, 5);
		return list.getView();
	}

	private static Intent tap(View banners, int id) {
		banners.findViewById(id).performClick();
		// Each call takes the next started activity off the queue, so banners must be tapped in
		// order.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void bannersFlipAndATapActsOnTheBannersType() {
		View banners = banners(list(firstPage(), 0));
		// Each banner's type picks the screen it opens: goods detail, sub-category, more item, web
		// page or app detail, each with its id or url.
		Intent goods = tap(banners, R.id.imgView0);
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("7", goods.getStringExtra("id"));
		Intent category = tap(banners, R.id.imgView1);
		assertEquals(GoodsSubCateActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("11", category.getStringExtra("id"));
		Intent more = tap(banners, R.id.imgView2);
		assertEquals(MoreItemActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(Backend.base() + "client/more/item?id=1", more.getStringExtra("url"));
		Intent web = tap(banners, R.id.imgView3);
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("积分活动", web.getStringExtra("title"));
		assertEquals(Backend.base() + "static/page.html", web.getStringExtra("url"));
		Intent appDetail = tap(banners, R.id.imgView4);
		assertEquals(DetailActivity.class.getName(), appDetail.getComponent().getClassName());
		assertEquals("1001", appDetail.getStringExtra("id"));
		ViewFlipper flipper = (ViewFlipper) banners.findViewById(R.id.vf_banners);
		// Flipping starts on its own; the wait allows up to 6 s.
		assertTrue(AppDriver.await(flipper::isFlipping, 6));
	}

	@Test
	public void aCategoryBannerOpensItsNewestAndMostExchangedGoods() {
		banners(list(firstPage(), 0)).findViewById(R.id.imgView1).performClick();
		GoodsSubCateActivity category = (GoodsSubCateActivity) AppDriver.follow();
		assertEquals("奇葩男区", ((TextView) category.findViewById(R.id.tv_title)).getText().toString());
		// The sub-category screen shows the newest goods on tab 0 and the most exchanged on tab 1,
		// in different orders.
		GoodsListFragment newest = list(category, 0), hottest = list(category, 1);
		assertTrue(AppDriver.await(() -> newest.mAdapter.getCount() == 2, 5));
		assertEquals("打火机\n¥39\n充电宝\n¥129\n", AppDriver.text(newest.getListView().getChildAt(1)));
		category.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(AppDriver.await(() -> hottest.mAdapter.getCount() == 2, 5));
		assertEquals("剃须刀\n¥199\n运动手表\n¥299\n", AppDriver.text(hottest.getListView().getChildAt(1)));
		category.findViewById(R.id.btn_back).performClick();
		assertTrue(category.isFinishing());
	}

	@Test
	public void aFailedLoadShowsItsPanelAndRetryLoadsAgainOrShowsTheEmptyList() throws Exception {
		AppDriver.launch();
		// The backend fails after launch but before the main screen follows, so both lists' first
		// loads fail.
		backend.setUp(false);
		MainActivityGroup main = (MainActivityGroup) AppDriver.follow();
		FirstPageActivity page = (FirstPageActivity) main.getLocalActivityManager().getCurrentActivity();
		GoodsListFragment hot = list(page, 0), men = list(page, 1);
		View failed = hot.getView().findViewById(R.id.net_status_panel);
		assertTrue(AppDriver.await(() -> failed.isShown(), 5));
		assertTrue(AppDriver.text(hot.getView()).contains(page.getString(R.string.net_failed_tip_1)));

		backend.setUp(true);
		hot.getView().findViewById(R.id.btn_refresh).performClick();
		// Retry with the backend up must fill the list and hide the failure panel.
		assertTrue(AppDriver.await(() -> hot.mAdapter.getCount() == 2, 5));
		assertEquals(View.GONE, failed.getVisibility());

		// 奇葩男区 has no goods left: its retry shows the empty list.
		JSONArray goods = backend.data.get("goods").getJSONArray("goods");
		// Moving every goods to category "3" leaves 奇葩男区 with nothing, while its list still shows
		// the earlier failure.
		for (int i = 0; i < goods.length(); i++) {
			goods.getJSONObject(i).put("cate", "3");
		}
		page.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		men.getView().findViewById(R.id.btn_refresh).performClick();
		View empty = men.getView().findViewById(R.id.tv_empty);
		assertTrue(AppDriver.await(() -> empty.isShown(), 5));
		assertEquals(page.getString(R.string.no_applications), AppDriver.text(empty).trim());
		assertEquals(0, men.mAdapter.getCount());
	}

	/** The detail page of the screen, once its goods are shown. */
	private static View info(GoodsDetailActivity detail) {
		GoodsDetailFragment fragment = (GoodsDetailFragment) detail.mTabsAdapter.getItem(0);
		// The info panel shows only once the goods has loaded, which is what the callers need.
		AppDriver.await(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.info_panel).isShown(), 5);
		return fragment.getView();
	}

	/** After the login, the detail of a goods as the goods list opens it. */
	private View detail(String id) {
		AppDriver.launch();
		// Clearing the launch's started activities leaves only those the detail starts for later
		// checks.
		shadowOf(app).clearNextStartedActivities();
		Intent intent = new Intent(app, GoodsDetailActivity.class).putExtra("id", id);
		return info(Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int drawable(View root, int id) {
		// Gives the resource id a drawable was created from, so placeholders and stars can be told
		// apart.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aGoodsPictureOpensItsDetailAndBackClosesIt() {
		FirstPageActivity page = firstPage();
		GoodsListFragment hot = list(page, 0);
		AppDriver.await(() -> hot.mAdapter.getCount() > 0, 5);
		hot.getView().findViewById(R.id.iv_goods_pic_0).performClick();
		GoodsDetailActivity detail = (GoodsDetailActivity) AppDriver.follow();
		View info = info(detail);
		// The title bar belongs to the activity, not the fragment, so it is read from the window's
		// decor view.
		assertEquals(detail.getString(R.string.goods_info), text(detail.getWindow().getDecorView(), R.id.tv_title));
		assertEquals("剃须刀", text(info, R.id.tv_name));
		assertEquals("¥199", text(info, R.id.tv_facevalue));
		assertEquals("20", text(info, R.id.tv_counts));
		assertEquals("800", text(info, R.id.tv_points));
		assertEquals("三刀头电动剃须刀，全身水洗。", text(info, R.id.tv_desc));
		Spinner models = (Spinner) info.findViewById(R.id.sp_xinghao);
		// Each entry of the goods' models fills the spinner; the second one is 银色.
		assertEquals(2, models.getCount());
		assertEquals("银色", models.getItemAtPosition(1));
		// Score 4.5: four whole stars and a half one.
		assertEquals(R.drawable.star_2, drawable(info, R.id.btn_star_4));
		assertEquals(R.drawable.star_1, drawable(info, R.id.btn_star_5));
		// Three screenshots come as three children of the scroll panel.
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.scroll_panel_1)).getChildCount());
		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());
	}

	/** The page whose circle the indicator draws as the active one, or -1 between pages. */
	private static int activeCircle(CircleFlowIndicator indicator) {
		// Drawing onto a 1 × 1 canvas lets ShadowCanvas record every circle the indicator draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		indicator.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// The last circle drawn is taken to be the active one, drawn over the page circles; the
		// page whose circle shares its x is returned. With three pages drawn as circles 0 to 2 and
		// the fourth at page 1's x, the result is 1. With no circles the loop is skipped and -1
		// comes back.
		int last = drawn.getCirclePaintHistoryCount() - 1;
		for (int i = 0; i < last; i++) {
			if (drawn.getDrawnCircle(i).centerX == drawn.getDrawnCircle(last).centerX) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void aScreenshotOpensFullScreenSwipesToTheNextAndATapClosesIt() {
		// Opened as a banner opens it, before the list has fetched the goods' picture: the icon
		// replaces its placeholder once it has come, like the screenshots.
		View info = detail("1");
		assertTrue(AppDriver.await(() -> drawable(info, R.id.icon) != R.drawable.exchange_default, 5));
		((ViewGroup) info.findViewById(R.id.scroll_panel_1)).getChildAt(1).performClick();
		ImagesActivity images = (ImagesActivity) AppDriver.follow();
		ViewFlow flow = (ViewFlow) images.findViewById(R.id.viewflow);
		CircleFlowIndicator indicator = (CircleFlowIndicator) images.findViewById(R.id.top_viewflowindic);
		// Each page's view carries its image url as tag, which identifies the shown screenshot.
		assertEquals(Backend.base() + "static/s2.jpg", flow.getSelectedView().getTag());
		assertEquals(1, activeCircle(indicator));

		// A right-to-left drag asks for the next screenshot.
		drag(flow, flow.getWidth() - 10, flow.getHeight() / 2f, 10, flow.getHeight() / 2f);
		// The flow settles as the screen draws its frames.
		Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 10; i++) {
			AppDriver.run(0.05);
			images.getWindow().getDecorView().draw(screen);
		}
		assertEquals(Backend.base() + "static/s3.jpg", flow.getSelectedView().getTag());
		assertEquals(2, activeCircle(indicator));

		flow.getSelectedView().performClick();
		assertTrue(images.isFinishing());
	}

	@Test
	public void exchangeSendsThePrefilledOrderAndTheStandInTakesThePoints() throws Exception {
		// This device id is the first user's imei, so the login is as the user whose contact
		// details fill the form.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		View info = detail("1");
		((Spinner) info.findViewById(R.id.sp_xinghao)).setSelection(1);
		info.findViewById(R.id.btn_exchange).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		assertEquals("张三", text(form.getWindow().getDecorView(), R.id.et_contactor));
		assertEquals("13800000000", text(form.getWindow().getDecorView(), R.id.et_phone));
		assertEquals("北京市朝阳区建国路1号", text(form.getWindow().getDecorView(), R.id.et_address));
		((EditText) form.findViewById(R.id.et_remark)).setText("门卫代收&谢谢 100%");
		form.findViewById(R.id.btn_score_full_ok).performClick();
		assertEquals("系统已受理,请您稍后关注！", result());
		assertFalse(form.isShowing());

		JSONObject user = backend.data.get("user").getJSONArray("users").getJSONObject(0);
		// The user had 2600 points and the goods costs 800.
		assertEquals(2600 - 800, user.getInt("Score"));
		// The stock drops by one from 20.
		assertEquals(19, backend.data.get("goods").getJSONArray("goods").getJSONObject(0).getInt("count"));
		JSONArray orders = backend.data.get("orders").getJSONArray("orders");
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		assertEquals("10001", order.getString("userId"));
		assertEquals(1, order.getInt("goodsId"));
		assertEquals(2, order.getInt("convertStatus"));
		assertEquals("受理中", order.getString("result"));
		assertEquals("银色", order.getString("xingHao"));
		assertEquals("北京市朝阳区建国路1号", order.getString("address"));
		assertEquals("门卫代收&谢谢 100%", order.getString("remark"));
		assertEquals(0, order.getInt("hidden"));
	}

	@Test
	public void aGoodsWithoutModelsIsExchangedWithAnEmptyModel() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		// A model list of just "|" leaves the spinner empty, and the order then carries an empty
		// model.
		backend.data.get("goods").getJSONArray("goods").getJSONObject(0).put("xingHao", "|");
		View info = detail("1");
		assertEquals(0, ((Spinner) info.findViewById(R.id.sp_xinghao)).getCount());
		info.findViewById(R.id.btn_exchange).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_score_full_ok).performClick();
		assertEquals("系统已受理,请您稍后关注！", result());
		JSONArray orders = backend.data.get("orders").getJSONArray("orders");
		assertEquals("", orders.getJSONObject(orders.length() - 1).getString("xingHao"));
	}

	/** The result dialog once it shows the message. */
	private static String result() {
		// Requiring a showing dialog titled 处理结果 keeps a dismissed or unrelated dialog from being
		// taken as the result.
		AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "处理结果".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(result).getMessage().toString();
		// Dismissing means the next call must wait for a new result dialog, since the old one no
		// longer counts as showing.
		result.dismiss();
		return message;
	}

	@Test
	public void anEmptyFieldARefusalOrNoAnswerKeepsTheFormOpen() throws Exception {
		// Without a device id set, the login is as the second backend user, who has 1000 points
		// and no contact.
		View info = detail("1");
		info.findViewById(R.id.btn_exchange).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		View ok = form.findViewById(R.id.btn_score_full_ok);
		// The new user has no contact yet: nothing is sent.
		ok.performClick();
		assertEquals("除备注外，各项内容均不能为空！", ShadowToast.getTextOfLatestToast());
		// No result dialog was ever created, so nothing reached the backend.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		((EditText) form.findViewById(R.id.et_contactor)).setText("李四");
		((EditText) form.findViewById(R.id.et_phone)).setText("13900000000");
		((EditText) form.findViewById(R.id.et_address)).setText("上海市");

		// With stock at 0 the backend refuses; the form stays open so the user can keep the
		// entered fields.
		backend.data.get("goods").getJSONArray("goods").getJSONObject(0).put("count", 0);
		ok.performClick();
		assertEquals("该商品已兑换完毕！", result());
		assertTrue(form.isShowing());

		backend.setUp(false);
		ok.performClick();
		assertEquals("网络故障，请稍后再试！", result());
		assertTrue(form.isShowing());
		// After the refusal and the failure there are still the three original orders and the
		// user's 1000 points.
		assertEquals(3, backend.data.get("orders").getJSONArray("orders").length());
		assertEquals(1000, backend.data.get("user").getJSONArray("users").getJSONObject(1).getInt("Score"));
	}

	@Test
	public void tooFewPointsOfferRechargeEarningOrCancel() {
		// The new user has 1000 points; 运动手表 needs 1200.
		View info = detail("2");
		View exchange = info.findViewById(R.id.btn_exchange);
		exchange.performClick();
		AlertDialog poor = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你现在拥有的金币是 1000 , 还差 200 , 建议你进行以下操作！", text(poor.getWindow().getDecorView(), R.id.tv_score_poor_info));
		poor.findViewById(R.id.btn_score_chongzhi).performClick();
		assertFalse(poor.isShowing());
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The same dialog object comes back on each click, so poor is reused.
		exchange.performClick();
		// The user earns by tasks (score flag "1"), so the earn button shows.
		assertTrue(poor.findViewById(R.id.btn_score_get).isShown());
		poor.findViewById(R.id.btn_score_get).performClick();
		Intent earn = shadowOf(app).getNextStartedActivity();
		assertEquals(SpaceActivityGroup.class.getName(), earn.getComponent().getClassName());
		assertEquals("panel_task", earn.getStringExtra("space_item"));

		exchange.performClick();
		// Cancel closes the dialog and starts nothing.
		poor.findViewById(R.id.btn_score_cancel).performClick();
		assertFalse(poor.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void phoneConsultCallsTheServiceNumberAndQqConsultOpensTheFeedbackForm() {
		View info = detail("1");
		info.findViewById(R.id.llt_dh).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alt_dh_title), shadowOf(call).getTitle().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The call intent is only seen after the clock has run briefly.
		AppDriver.run(0.1);
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.alt_dh_num), dial.getDataString());

		info.findViewById(R.id.ibtn_qq).performClick();
		assertEquals(MoreFeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
