/*
 * Covers the space page and the screens reached from it, getting there through MoreTest's openMore
 * and the started intents or by building screens directly after AppDriver.launch(). Test data
 * lives in the backend of AppDriver.fresh(), and user(backend, uid) reads a user record back so
 * tests can check what a form sent. Sharing is checked through WXAPIFactory.sentReqs and
 * Tencent.shared, static lists that setUp empties so each test counts from zero. Icons that cannot
 * be fetched use MarketTesting's dropping server, and the payment web page is driven through
 * Robolectric's WebView shadow.
 */
package com.jaldedex.activity;

import static com.jaldedex.activity.MoreTest.openMore;
import static com.jaldedex.activity.MoreTest.submit;
import static com.jaldedex.activity.MoreTest.text;
import static com.jaldedex.activity.MoreTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import backend.Backend;

import com.lansavio.android.R;
import com.sun.net.httpserver.HttpServer;
import com.lansavio.android.testing.AppDriver;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The user's space and what it opens: the profile, orders and tasks, the leisure hall, recharge
 * with its web page, and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

	private Backend backend;
	private Application app;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
		app = RuntimeEnvironment.getApplication();
		// Static lists keep their entries across tests, so they are emptied before each one.
		WXAPIFactory.sentReqs.clear();
		Tencent.shared.clear();
	}

	/** Launches the app and asks for the space page from the fourth tab. */
	private void askForSpace() {
		// Only clicks, so a caller can build the space screen itself and keep its controller.
		openMore().findViewById(R.id.panel_space).performClick();
	}

	/** Launches the app and opens the space page from the fourth tab. */
	private Activity openSpace() {
		askForSpace();
		// Consumes the space page's intent.
		return AppDriver.follow();
	}

	private static JSONObject user(Backend backend, String uid) throws Exception {
		// Users are stored in uid order from 10001, so "10002" maps to index 1; a non-numeric uid
		// throws NumberFormatException.
		return backend.data.get("user").getJSONArray("users").getJSONObject(Integer.parseInt(uid) - 10001);
	}

	@Test
	public void theSpaceShowsTheUserAndAnEditedNicknameAfterTheProfileIsSent() throws Exception {
		askForSpace();
		ActivityController<SpaceActivity> controller = Robolectric.buildActivity(SpaceActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Activity space = controller.get();
		// The uid text is empty until the user has loaded.
		AppDriver.await(() -> text(space, R.id.tv_uid).length() > 0, 5);
		assertEquals("10002", text(space, R.id.tv_uid));
		assertEquals("1000", text(space, R.id.tv_score));
		space.findViewById(R.id.btn_modify).performClick();
		Activity profile = AppDriver.follow();
		// The ampersand in the nickname must reach the backend intact.
		type(profile, R.id.et_nikeName, "李四 & 王五");
		type(profile, R.id.et_contactor, "李四");
		type(profile, R.id.et_phone, "13900000000");
		type(profile, R.id.et_QQ, "87654321");
		type(profile, R.id.et_address, "上海市浦东新区世纪大道2号");
		assertEquals(profile.getString(R.string.user_info_success_tip), submit(profile));
		JSONObject user = user(backend, "10002");
		// The backend's user record now holds what the profile sent.
		assertEquals("李四 & 王五", user.getString("NikeName"));
		assertEquals("87654321", user.getString("QQ"));
		assertEquals("上海市浦东新区世纪大道2号", user.getString("address"));

		// Back on the space page, it asks the stand-in again.
		controller.pause().resume();
		AppDriver.await(() -> text(space, R.id.tv_nikename).length() > 0, 5);
		assertEquals("李四 & 王五", text(space, R.id.tv_nikename));
	}

	@Test
	public void theProfileIsNotSentWithAnEmptyField() throws Exception {
		AppDriver.launch();
		Activity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		int[] fields = { R.id.et_nikeName, R.id.et_contactor, R.id.et_phone, R.id.et_QQ, R.id.et_address };
		for (int empty = 0; empty < fields.length; empty++) {
			for (int i = 0; i < fields.length; i++) {
				// Round i leaves field i empty and fills the others with "1".
				type(profile, fields[i], i == empty ? "" : "1");
			}
			// Each round is refused with the user_info tip.
			assertEquals(profile.getString(R.string.user_info_tip), submit(profile));
		}
		// After a short run the nickname is still empty, so none of the five rounds reached the
		// backend.
		AppDriver.run(0.5);
		assertEquals("", user(backend, "10002").getString("NikeName"));
	}

	@Test
	public void ordersAndTasksOpenInTheSpaceGroup() {
		Activity space = openSpace();
		// The task panel shows for the default user.
		assertEquals(View.VISIBLE, space.findViewById(R.id.panel_task).getVisibility());
		space.findViewById(R.id.panel_exchange_history).performClick();
		// The orders open in a SpaceActivityGroup titled for them, with ExchangeRecordActivity
		// inside.
		SpaceActivityGroup orders = (SpaceActivityGroup) AppDriver.follow();
		assertEquals("订单记录", text(orders, R.id.tv_title));
		assertTrue(orders.getLocalActivityManager().getCurrentActivity() instanceof ExchangeRecordActivity);
		space.findViewById(R.id.panel_task).performClick();
		SpaceActivityGroup tasks = (SpaceActivityGroup) AppDriver.follow();
		assertEquals("任务大厅", text(tasks, R.id.tv_title));
		assertTrue(tasks.getLocalActivityManager().getCurrentActivity() instanceof TaskActivity);
		space.findViewById(R.id.panel_share).performClick();
		// Share starts ShareActivity directly, not through the group.
		assertEquals(ShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theLeisureHallListsEachTabAndAnItemOpensItsPage() {
		AppDriver.launch();
		// The space_item extra chooses which screen the group hosts.
		Intent intent = new Intent(app, SpaceActivityGroup.class).putExtra("space_item", "panel_enjory");
		SpaceActivityGroup group = Robolectric.buildActivity(SpaceActivityGroup.class, intent).setup().get();
		assertEquals("休闲大厅", text(group, R.id.tv_title));
		EnjoryActivity hall = (EnjoryActivity) group.getLocalActivityManager().getCurrentActivity();
		TabHost tabs = hall.mTabHost;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			// Tab labels are trimmed of surrounding whitespace before they are compared.
			names.add(AppDriver.text(tabs.getTabWidget().getChildTabViewAt(i)).trim());
		}
		assertEquals(List.of("八卦", "游戏", "聊天", "论坛", "更多"), names);
		tabs.setCurrentTab(3);
		EnjoryListFragment forum = (EnjoryListFragment) hall.mTabsAdapter.getItem(3);
		// More than one child, since row 0 is the banner.
		AppDriver.await(() -> forum.getView() != null && forum.getListView().getChildCount() > 1, 5);
		ListView list = forum.getListView();
		// Row 0 is the banner.
		View row = list.getChildAt(1);
		assertEquals("奇葩论坛\n分享你的兑换心得。\n", AppDriver.text(row));
		// Position 1 and the adapter's own id for it, as a real tap passes.
		list.performItemClick(row, 1, list.getItemIdAtPosition(1));
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		// The item's page opens in WebviewActivity with the item id in its URL and the item name
		// as title.
		assertEquals(Backend.base() + "client/enjory/item?id=5", page.getStringExtra("url"));
		assertEquals("奇葩论坛", page.getStringExtra("title"));
	}

	@Test
	public void aLeisureHallIconThatCannotBeFetchedIsAskedForNoMore() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		HttpServer none = MarketTesting.dropping(asked);
		// The fifth item's icon now points at the dropping server.
		backend.data.get("more").getJSONObject("enjory").getJSONArray("items").getJSONObject(4)
				.put("icon", "http://localhost:" + none.getAddress().getPort() + "/icon.png");
		AppDriver.launch();
		Intent intent = new Intent(app, SpaceActivityGroup.class).putExtra("space_item", "panel_enjory");
		SpaceActivityGroup group = Robolectric.buildActivity(SpaceActivityGroup.class, intent).setup().get();
		EnjoryActivity hall = (EnjoryActivity) group.getLocalActivityManager().getCurrentActivity();
		// Tab 3 is the forum, whose list shows that icon.
		hall.mTabHost.setCurrentTab(3);
		MarketTesting.askedForNoMore(asked, none);
	}

	@Test
	public void aPhoneCardIsCheckedSentAndKept() throws Exception {
		openSpace().findViewById(R.id.btn_chongzhi).performClick();
		Activity recharge = AppDriver.follow();
		recharge.findViewById(R.id.rlt_chongzhi_liantong).performClick();
		Activity card = AppDriver.follow();
		assertEquals("联通充值卡", text(card, R.id.tv_title));
		// The card value spinner starts on 50.
		assertEquals("50", ((Spinner) card.findViewById(R.id.sp_cardMoney)).getSelectedItem());
		type(card, R.id.et_cardNO, "123456789012345");
		// A 15-digit number with a 19-digit password is accepted for this card type.
		type(card, R.id.et_cardPassword, "1234567890123456789");
		assertEquals(card.getString(R.string.user_info_success_tip), submit(card));
		JSONObject kept = backend.data.get("more").getJSONArray("recharges").getJSONObject(0);
		assertEquals("10002", kept.getString("userID"));
		// This panel's card type is "1".
		assertEquals("1", kept.getString("cardType"));
		assertEquals("50", kept.getString("cardMoney"));
		assertEquals("123456789012345", kept.getString("cardNO"));
		// Both fields are emptied after a kept card.
		assertEquals("", text(card, R.id.et_cardNO));
		assertEquals("", text(card, R.id.et_cardPassword));
	}

	@Test
	public void aCardWithAnEmptyFieldIsNotSentAndARefusedOneKeepsItsNumbers() throws Exception {
		AppDriver.launch();
		// cardType "0", passed in the intent as the recharge page would.
		Intent intent = new Intent(app, ChongZhiInfoActivity.class).putExtra("title", "移动充值卡").putExtra("cardType", "0");
		Activity card = Robolectric.buildActivity(ChongZhiInfoActivity.class, intent).setup().get();
		type(card, R.id.et_cardNO, "12345678901234567");
		// With the password empty the card is refused with the user_info tip before anything is
		// sent.
		assertEquals(card.getString(R.string.user_info_tip), submit(card));
		assertEquals(0, backend.data.get("more").getJSONArray("recharges").length());

		// A China Mobile card has a 17-digit number and an 18-digit password.
		type(card, R.id.et_cardPassword, "1234");
		// A password of the wrong length gets the failed tip.
		assertEquals(card.getString(R.string.user_info_failed_tip), submit(card));
		// The card number stays so the user can correct the card.
		assertEquals("12345678901234567", text(card, R.id.et_cardNO));
		assertEquals(0, backend.data.get("more").getJSONArray("recharges").length());
	}

	@Test
	public void theUnionPayPageLoadsAndBackGoesThroughItsHistoryThenCloses() {
		openSpace().findViewById(R.id.btn_chongzhi).performClick();
		AppDriver.follow().findViewById(R.id.rlt_chongzhi_yinlian).performClick();
		Activity web = AppDriver.follow();
		assertEquals("手机银联充值", text(web, R.id.tv_title));
		WebView view = (WebView) web.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(view);
		String url = shadow.getLastLoadedUrl();
		// The page URL carries the user's uid first, followed by more parameters.
		assertTrue(url, url.startsWith(Backend.base() + "client/chongzhi/yinlian?uid=10002&"));
		View progress = web.findViewById(R.id.load_pb);
		// The progress bar shows while the page loads.
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadow.getWebViewClient().onPageFinished(view, url);
		// onPageFinished hides it as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, progress.getVisibility());

		// A link opens in the same view.
		String link = Backend.base() + "static/page.html";
		// Returning true means the client loads the link in the same view.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		// The shadow's history gets the first page and then the link.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(link);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back goes back in the web history, so the screen stays open.
		assertEquals(url, view.getOriginalUrl());
		assertFalse(web.isFinishing());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With no history left, back finishes the screen.
		assertTrue(web.isFinishing());
	}

	@Test
	public void sharingGoesToWeChatChatOrTimelineAndToAQqFriend() {
		openMore().findViewById(R.id.panel_share).performClick();
		Activity share = AppDriver.follow();
		// The scenes match the dialog's items in order: item 0 is the chat, item 1 the timeline.
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int which = 0; which < scenes.length; which++) {
			share.findViewById(R.id.rlt_share_weixin).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			// setUp empties the list and each share adds one, so after round i there are i + 1.
			int sent = which + 1;
			AppDriver.await(() -> WXAPIFactory.sentReqs.size() == sent, 5);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(which);
			assertEquals(scenes[which], req.scene);
			assertEquals("奇葩", req.message.title);
			// Each message carries a thumbnail.
			assertNotNull(req.message.thumbData);
		}
		share.findViewById(R.id.rlt_share_qqfriend).performClick();
		// One entry in Tencent.shared for the friend share.
		AppDriver.await(() -> Tencent.shared.size() == 1, 5);
		Bundle params = Tencent.shared.get(0);
		assertEquals("奇葩诱惑，所有东西免费，欢迎来抢！", params.getString("summary"));
		// The target URL ends in flag=0 for this share.
		assertEquals("http://www.app.example:7700/client/share/down?flag=0", params.getString("targetUrl"));
	}
}
