/*
 * Exercises the main screen's fourth tab, the screens it opens and the menu key's popup, through
 * the app's own UI. AppDriver.fresh() gives each test backend data that the test can edit or
 * switch to failing. Screens are reached by clicking a panel and following the started intent, or
 * are built directly after AppDriver.launch() when the path to them does not matter. openMore,
 * text, type and submit are package-level helpers that SpaceTest imports too. Each test registers
 * a MessageService binder first, because Robolectric's bind hands over only a binder registered
 * for the component.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;
import com.torvonix.service.MessageService;
import com.torvonix.util.BaseContent;

/**
 * The fourth tab of the main screen (MoreActivity with MoreFragment) and the screens it opens:
 * info pages, feedback, settings, the version check, and the menu key's popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private Backend backend;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The Backend is kept so tests can change its JSON data or make it fail.
		backend = AppDriver.fresh();
		app = RuntimeEnvironment.getApplication();
		// Under Robolectric a bound service hands over the binder the test names.
		bindMessageService(Robolectric.setupService(MessageService.class));
	}

	private void bindMessageService(MessageService service) {
		// Registers the binder handed to a bindService for MessageService's component; the
		// settings test calls this again with a ToldService to be told what the app sends.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessageService.class),
				service.new MessageBinder());
	}

	/** Launches the app and opens the fourth tab; returns the tab's MoreActivity. */
	static Activity openMore() {
		// The app is launched and followed to its main group, whose fourth tab is then clicked.
		AppDriver.launch();
		Activity main = AppDriver.follow();
		main.findViewById(R.id.nav_tab_4).performClick();
		Activity more = ((MainActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		// panel_space appears once the more page's content is inflated; the wait's result is not
		// checked.
		AppDriver.await(() -> more.findViewById(R.id.panel_space) != null, 5);
		return more;
	}

	private Class<?> started() {
		// Pops the next started intent, so each call consumes one start.
		return classOf(shadowOf(app).getNextStartedActivity());
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// Resolves the class by name so tests compare classes; with nothing started the intent
			// is null and this throws NullPointerException.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the form's submit button and waits for the answer; returns the toast shown. */
	static String submit(Activity form) {
		form.findViewById(R.id.btn_submit).performClick();
		// The answer is taken to have come once the button is enabled again; the wait's result is
		// not checked, and the latest toast is read either way.
		AppDriver.await(() -> form.findViewById(R.id.btn_submit).isEnabled(), 5);
		// Whatever toast was shown last, even one from before the tap if none came.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void eachPanelOfTheMorePageOpensItsScreen() {
		Activity more = openMore();
		// panels and screens are parallel arrays: panel i must start screen i.
		int[] panels = { R.id.panel_task, R.id.panel_space, R.id.panel_share, R.id.panel_gonggao, R.id.panel_setting,
				R.id.panel_helper, R.id.panel_feedback, R.id.panel_about, R.id.panel_contact };
		Class<?>[] screens = { SpaceActivityGroup.class, SpaceActivity.class, ShareActivity.class,
				MoreItemActivity.class, MoreSettingActivity.class, MoreItemActivity.class, MoreFeedbackActivity.class,
				MoreItemActivity.class, MoreItemActivity.class };
		// The new user's score flag is "1", so the task panel shows.
		assertEquals(View.VISIBLE, more.findViewById(R.id.panel_task).getVisibility());
		// Each click's intent is popped before the next click, so a panel that starts nothing
		// fails on a null intent.
		for (int i = 0; i < panels.length; i++) {
			more.findViewById(panels[i]).performClick();
			assertEquals(screens[i], started());
		}
	}

	@Test
	public void theTaskPanelHidesUnlessTheScoreFlagIsOne() throws Exception {
		// Any flag but "1" must hide the task panel.
		backend.data.get("user").getJSONObject("newUser").put("scoreFlag", "0");
		assertEquals(View.GONE, openMore().findViewById(R.id.panel_task).getVisibility());
	}

	@Test
	public void anInfoPageShowsTheTitleAndTextOfTheStandIn() {
		// panel_helper opens an info page titled from its click and filled from the backend.
		openMore().findViewById(R.id.panel_helper).performClick();
		Activity item = AppDriver.follow();
		// The progress image goes GONE once the page's text has been loaded.
		AppDriver.await(() -> item.findViewById(R.id.progressImage).getVisibility() == View.GONE, 5);
		assertEquals("系统帮助", text(item, R.id.tv_title));
		assertEquals("完成任务赚取金币，用金币兑换商品和观看视频。", text(item, R.id.tv_content));
	}

	@Test
	public void aBannersMoreItemOpensItsInfoPage() {
		AppDriver.launch();
		Activity main = AppDriver.follow();
		// The main group's first page holds the banners.
		Activity firstPage = ((MainActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		// The third banner of the first page links to more item 1.
		AppDriver.await(() -> firstPage.findViewById(R.id.imgView2) != null, 5);
		// The third banner links to more item 1.
		firstPage.findViewById(R.id.imgView2).performClick();
		Activity item = AppDriver.follow();
		AppDriver.await(() -> item.findViewById(R.id.progressImage).getVisibility() == View.GONE, 5);
		assertEquals("兑换须知", text(item, R.id.tv_title));
		assertEquals("兑换成功后三个工作日内发货。", text(item, R.id.tv_content));
	}

	@Test
	public void anInfoPageOpenedByItsActionOpensTheAppWhenClosedNotWhenTurned() {
		// Built from the action string with an explicit class, carrying a title and the backend's
		// notice URL.
		Intent intent = new Intent("com.jaldedex.activity.MoreItemActivity").setClass(app, MoreItemActivity.class)
				.putExtra("title", "公告").putExtra("url", Backend.base() + "client/more/gonggao");
		ActivityController<MoreItemActivity> page = Robolectric.buildActivity(MoreItemActivity.class, intent).setup();
		// recreate runs the teardown and rebuild of a configuration change, and nothing may be
		// started by it.
		page.recreate();
		assertNull(shadowOf(app).getNextStartedActivity());
		page.get().findViewById(R.id.btn_back).performClick();
		// Back, then the rest of the lifecycle down to destroy; FlashActivity is started only
		// after that.
		page.pause().stop().destroy();
		assertEquals(FlashActivity.class, started());
	}

	@Test
	public void anInfoPageThatFailsToLoadShowsItsTipUnderTheGivenTitle() {
		Activity more = openMore();
		// Failing is switched on after the more page has loaded, so only the info page's load
		// fails.
		backend.setUp(false);
		more.findViewById(R.id.panel_contact).performClick();
		Activity item = AppDriver.follow();
		AppDriver.await(() -> item.findViewById(R.id.progressImage).getVisibility() == View.GONE, 5);
		assertEquals("联系方式", text(item, R.id.tv_title));
		// The title comes from the panel, and the failure tip replaces the content.
		assertEquals(item.getString(R.string.net_failed_tip_1), text(item, R.id.tv_content));
	}

	@Test
	public void sentFeedbackIsKeptAndTheFormCleared() throws Exception {
		openMore().findViewById(R.id.panel_feedback).performClick();
		Activity feedback = AppDriver.follow();
		type(feedback, R.id.et_content, "希望多上架一些数码商品");
		// The second field is the contact, kept under "lx".
		type(feedback, R.id.et_email, "a@b.example");
		assertEquals(feedback.getString(R.string.feedback_success_tip), submit(feedback));
		// The first kept feedback, as the list starts empty.
		JSONObject kept = backend.data.get("more").getJSONArray("feedbacks").getJSONObject(0);
		assertEquals("10002", kept.getString("uid"));
		assertEquals("希望多上架一些数码商品", kept.getString("content"));
		assertEquals("a@b.example", kept.getString("lx"));
		// Both fields are emptied only after a sent feedback.
		assertEquals("", text(feedback, R.id.et_content));
		assertEquals("", text(feedback, R.id.et_email));
	}

	@Test
	public void feedbackRefusesEmptyContentAndKeepsTheTextWhenSendingFails() throws Exception {
		AppDriver.launch();
		// Built directly, since only the launch state is needed and not the path through the tab.
		Activity feedback = Robolectric.buildActivity(MoreFeedbackActivity.class).setup().get();
		type(feedback, R.id.et_email, "a@b.example");
		// An email alone is refused with the input tip and nothing is sent.
		assertEquals(feedback.getString(R.string.feedback_input_tip), submit(feedback));
		assertEquals(0, backend.data.get("more").getJSONArray("feedbacks").length());

		backend.setUp(false);
		type(feedback, R.id.et_content, "希望多上架一些数码商品");
		assertEquals(feedback.getString(R.string.feedback_failed_tip), submit(feedback));
		// After a failed send the typed text stays for another try.
		assertEquals("希望多上架一些数码商品", text(feedback, R.id.et_content));
		assertEquals(0, backend.data.get("more").getJSONArray("feedbacks").length());
	}

	/** A message service that remembers what it was told. */
	static class ToldService extends MessageService {
		/**
		 * Boxed, so null tells "never told" apart from false.
		 */
		Boolean inhibitory;

		@Override
		public void setInhibitory(boolean inhibitory) {
			// Does not call super, so the service only records the value.
			this.inhibitory = inhibitory;
		}
	}

	@Test
	public void settingsSaveTheSwitchesTellTheMessageServiceAndClearTheCache() throws Exception {
		ToldService service = new ToldService();
		// Registered before openMore, so a bind the app makes after this gets this service.
		bindMessageService(service);
		openMore().findViewById(R.id.panel_setting).performClick();
		Activity setting = AppDriver.follow();

		setting.findViewById(R.id.update_panel).performClick();
		// The update panel saves autoLogin at once.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autoLogin", false));
		setting.findViewById(R.id.message_panel).performClick();
		// The message panel's pref and the service's value are read only after a short run of the
		// app's loopers.
		AppDriver.run(0.2);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("inhibitory", false));
		assertEquals(Boolean.TRUE, service.inhibitory);

		// A file in the app's root path, which the cache clear must delete.
		File cached = new File(BaseContent.getInstance(setting).rootPath, "cached");
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.clear_panel).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(setting.getString(R.string.clear_tip), ((TextView) confirm.findViewById(R.id.tv_tip)).getText().toString());
		// The dialog only asks, and the file must survive until OK.
		assertTrue(cached.exists());
		confirm.findViewById(R.id.btn_ok).performClick();
		assertFalse(cached.exists());
	}

	@Test
	public void theSwitchesShowTheSavedSettingsWhenTheSettingsOpenAgain() {
		AppDriver.launch();
		Activity setting = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		// Checked means updates are checked (autoLogin off) and messages are taken (not inhibitory).
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_update)).isChecked());
		assertTrue(((CheckBox) setting.findViewById(R.id.cb_message)).isChecked());
		setting.findViewById(R.id.update_panel).performClick();
		setting.findViewById(R.id.message_panel).performClick();
		Activity again = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		// A new settings screen reads the saved prefs, so both boxes now show unchecked.
		assertFalse(((CheckBox) again.findViewById(R.id.cb_update)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_message)).isChecked());
	}

	@Test
	public void clearingTheCacheKeepsTheFilesWhenCancelled() throws Exception {
		AppDriver.launch();
		Activity setting = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
		File cached = new File(BaseContent.getInstance(setting).rootPath, "cached");
		assertTrue(cached.createNewFile());
		setting.findViewById(R.id.clear_panel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		// Cancel closes the dialog and deletes nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(cached.exists());
	}

	private Dialog versionAnswer(Activity more) {
		// Remembered to tell a new dialog from one left by an earlier check.
		Dialog before = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.panel_version).performClick();
		// Ends when a new dialog appears or any toast has been shown, which is how the check
		// answers.
		AppDriver.await(() -> ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() > 0, 5);
		// null means the answer was a toast, not a dialog.
		return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
	}

	@Test
	public void theVersionPanelSaysWhenTheAppIsTheLatest() {
		Dialog dialog = versionAnswer(openMore());
		assertEquals("当前已是最新版本", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		assertEquals(app.getString(R.string.ver_new), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// The notice has only an OK button.
		assertNull(dialog.findViewById(R.id.btn_cancel));
	}

	@Test
	public void theVersionPanelOffersANewerVersionAndTellsWhenThereIsNoAnswer() throws Exception {
		Activity more = openMore();
		// With the newest vercode raised to 2 the answer becomes an update offer with a cancel
		// button.
		backend.data.get("version").getJSONObject("newest").put("vercode", 2);
		Dialog dialog = versionAnswer(more);
		assertEquals("发现新版本，是否更新？", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
		assertTrue(dialog.findViewById(R.id.btn_cancel).isShown());

		// With no newest version the check gets no answer, and only the ver_tip toast follows.
		backend.data.get("version").remove("newest");
		assertNull(versionAnswer(more));
		assertEquals(app.getString(R.string.ver_tip), ShadowToast.getTextOfLatestToast());
	}

	private PopupWindow menu(Activity main) {
		// A key down and up, as a real key press, before the popup is looked up.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		AppDriver.run(0.1);
		// The latest popup shown in the app, which after the run is the menu.
		return shadowOf(app).getLatestPopupWindow();
	}

	@Test
	public void theMenuKeyOpensThePopupWhoseItemsDoWhatTheySay() {
		AppDriver.launch();
		Activity main = AppDriver.follow();
		int[] items = { R.id.menu_feedback, R.id.menu_setting, R.id.menu_gonggao };
		Class<?>[] screens = { MoreFeedbackActivity.class, MoreSettingActivity.class, MoreItemActivity.class };
		// An item click closes the popup, so it is opened again each round.
		for (int i = 0; i < items.length; i++) {
			PopupWindow popup = menu(main);
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			Intent intent = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i], classOf(intent));
			// The notice item carries the backend's notice URL.
			if (i == 2) {
				assertEquals(Backend.base() + "client/more/gonggao", intent.getStringExtra("url"));
			}
		}
		// The version item gives the same notice as the version panel.
		menu(main).getContentView().findViewById(R.id.menu_ver).performClick();
		AppDriver.await(() -> ShadowDialog.getLatestDialog() != null, 5);
		assertEquals("当前已是最新版本", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip)).getText().toString());
	}

	@Test
	public void theMenuKeyOrBackClosesThePopup() {
		AppDriver.launch();
		Activity main = AppDriver.follow();
		PopupWindow popup = menu(main);
		// A menu key up on the popup's own content closes it.
		popup.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertFalse(popup.isShowing());
		popup = menu(main);
		// Back goes to the popup window's root view, down and up.
		View root = popup.getContentView().getRootView();
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(popup.isShowing());
	}
}
