/*
 * Tests the video tab of the main screen against the Backend's videos data: list rows, paging,
 * leaving out repeated videos, icons that cannot be fetched, the banner, retry after a lost
 * answer, the detail screen, paying points to play, the player's orientation and ending, and the
 * hand-over to the book reader. The helpers chain: videoTab launches and clicks the second
 * navigation tab, videoList waits on its adapter, and detail taps a row and follows the started
 * activity. Points are checked by reading the last user's Score in backend.data. Started screens
 * are read from Robolectric's queue of started intents, which started() pops one at a time.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.abook.view.activity.IndexActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.telrivio.stealthp.rsslib.RSSVideoItem;

import backend.Backend;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;
import com.sun.net.httpserver.HttpServer;

/**
 * The second tab of the main screen: the video list, a video's detail, paying points to play it,
 * and the reading page that hands over to the book reader.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * Fresh before each test; tests switch its answers off with setUp(false) and on again with
	 * setUp(true).
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppDriver.fresh();
	}

	/** Launches the app and opens the second tab; its ShuangBaActivity once its pages are made. */
	private static Activity videoTab() {
		AppDriver.launch();
		return videoTab(AppDriver.follow());
	}

	private static Activity videoTab(Activity main) {
		main.findViewById(R.id.nav_tab_2).performClick();
		Activity tab = ((MainActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		AppDriver.await(() -> tab.findViewById(R.id.btn_read) != null, 5);
		return tab;
	}

	/** The video list once its first page is shown. */
	private static ListView videoList(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// The adapter counts two views besides the videos, which is why other tests take
		// getCount() - 2 as the number of videos.
		AppDriver.await(() -> list.getAdapter().getCount() > 2, 5);
		return list;
	}

	/** Opens the detail of the list's row (from 0) as a tap does, until it is shown. */
	private static Activity detail(int row) {
		ListView list = videoList(videoTab());
		// List positions include the header views, so the row is shifted by their count.
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		Activity detail = AppDriver.follow();
		// The detail is returned only once info_panel is shown, which means its data has been
		// filled in.
		AppDriver.await(() -> detail.findViewById(R.id.info_panel).isShown(), 5);
		return detail;
	}

	private static String text(Activity screen, int id) {
		// Searches from the decor view so that any view in the window is found.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Drags a finger up the view by pixels and lifts it after it has come to rest. */
	private static void drag(View view, int pixels) {
		// All events share one down time, and each one moves the event time forward so the gesture
		// has a rising timeline.
		long down = SystemClock.uptimeMillis(), time = down;
		// Starts at the horizontal centre, 10 px above the bottom edge.
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// pixels is negative to move up, in 20 px steps 10 ms apart; for -1000 that gives 50
		// moves, from 0 to -980.
		for (int moved = 0; moved > pixels; moved -= 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, time += 10, MotionEvent.ACTION_MOVE, x, y + moved, 0));
		}
		// A last move to the full distance 500 ms later brings the speed near zero, so the lift
		// comes at rest.
		view.dispatchTouchEvent(MotionEvent.obtain(down, time += 500, MotionEvent.ACTION_MOVE, x, y + pixels, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, time += 500, MotionEvent.ACTION_UP, x, y + pixels, 0));
	}

	private static int colour(ImageView view) {
		// Reads the top-left pixel; a drawable that is not a BitmapDrawable throws
		// ClassCastException here.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** The stand-in's score of the user that the app logged in as. */
	private int score() throws Exception {
		// Takes the last entry of users, the one the latest login registered.
		JSONArray users = backend.data.get("user").getJSONArray("users");
		return users.getJSONObject(users.length() - 1).getInt("Score");
	}

	private static Intent started() {
		// Pops the next started intent, so each call sees the following one, and gives null when
		// none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void videoTabListsTheVideosPageByPageAndOpensOne() {
		ListView list = videoList(videoTab());
		// Child 0 is the header, so child 1 is the first video.
		View row = list.getChildAt(1);
		assertEquals("海边日落", text(row, R.id.tv_video_name));
		assertEquals("2013-05-20", text(row, R.id.tv_video_time));
		assertEquals("03:20", text(row, R.id.tv_video_length));
		assertEquals("12.5MB", text(row, R.id.tv_video_size));
		assertEquals("100", text(row, R.id.tv_video_point));
		assertEquals("风景 海边", text(row, R.id.tv_video_keywords));
		ImageView icon = (ImageView) row.findViewById(R.id.icon);
		// The icon loads asynchronously, so the wait ends when the served image's colour shows.
		AppDriver.await(() -> colour(icon) == 0xFFC0392B, 5);
		assertEquals(0xFFC0392B, colour(icon));
		// 4.5 stars: the fifth is half.
		assertEquals(R.drawable.star_1, shadowOf(((ImageView) row.findViewById(R.id.btn_star_5)).getDrawable()).getCreatedFromResId());

		// Position 1 is the first video after the header and opens detail id "1"; the play button
		// on child 2 opens id "2".
		list.performItemClick(row, 1, 0);
		Intent detail = started();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		list.getChildAt(2).findViewById(R.id.btn_play).performClick();
		assertEquals("2", started().getStringExtra("id"));

		// Scrolling to the end loads the next page.
		assertEquals(4, list.getAdapter().getCount() - 2);
		// Dragging 1000 px up reaches the end of the list, which fetches the next page and brings
		// the count to 6.
		drag(list, -1000);
		AppDriver.await(() -> list.getAdapter().getCount() - 2 == 6, 5);
		assertEquals(6, list.getAdapter().getCount() - 2);
		// Position 6 counts the header, so it is the sixth video, the last one on page two.
		assertEquals("萌宠日常", ((RSSVideoItem) list.getItemAtPosition(6)).getName());
	}

	@Test
	public void aNextPageRepeatingShownVideosAddsOnlyTheNewOnesAlsoAfterAReload() throws Exception {
		Activity tab = videoTab();
		ListView list = videoList(tab);
		// A video put first meanwhile: the second page now begins with the first page's last.
		JSONArray videos = backend.data.get("videos").getJSONArray("videos");
		// Moves every entry one place toward the end, then overwrites index 0 with a copy of the
		// old first video under id 7. The paged data therefore shifts by one, and page two begins
		// with a video already listed.
		for (int i = videos.length(); i > 0; i--) {
			videos.put(i, videos.get(i - 1));
		}
		videos.put(0, new JSONObject(videos.get(1).toString()).put("id", "7").put("name", "新片"));
		drag(list, -1000);
		// The wait for more than 4 catches the second page, and the extra run lets late additions
		// show before the count proves only two videos were added.
		AppDriver.await(() -> list.getAdapter().getCount() - 2 > 4, 5);
		AppDriver.run(0.5);
		assertEquals(6, list.getAdapter().getCount() - 2);

		((VideoListFragment) ((BaseFragmentActivity) tab).mTabsAdapter.getItem(0)).reLoader();
		AppDriver.await(() -> list.getAdapter().getCount() - 2 == 4, 5);
		drag(list, -1000);
		AppDriver.await(() -> list.getAdapter().getCount() - 2 > 4, 5);
		assertEquals(6, list.getAdapter().getCount() - 2);
		assertEquals("萌宠日常", ((RSSVideoItem) list.getItemAtPosition(6)).getName());
	}

	@Test
	public void aVideoWithAnIconThatCannotBeFetchedAndAScoreThatIsNoNumberIsListedAndItsIconAskedForNoMore() throws Exception {
		AtomicInteger asked = new AtomicInteger();
		// MarketTesting.dropping starts a server that counts its requests in asked; its port goes
		// into the first video's icon URL.
		HttpServer none = MarketTesting.dropping(asked);
		backend.data.get("videos").getJSONArray("videos").getJSONObject(0)
				.put("icon", "http://localhost:" + none.getAddress().getPort() + "/v1.png").put("score", "好评");
		ListView list = videoList(videoTab());
		assertEquals("海边日落", text(list.getChildAt(1), R.id.tv_video_name));
		// A score that is not a number shows no full star, so star 1 stays star_0.
		assertEquals(R.drawable.star_0, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.btn_star_1)).getDrawable()).getCreatedFromResId());
		// askedForNoMore checks that the failing icon URL is not requested again; the row then
		// keeps the default icon.
		MarketTesting.askedForNoMore(asked, none);
		assertEquals(R.drawable.icon_default, shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void videoBannerShowsItsImageAndOpensItsPage() {
		Activity tab = videoTab();
		ImageView banner = (ImageView) tab.findViewById(R.id.imgView0);
		// The banner image loads asynchronously, so the wait ends when its colour shows.
		AppDriver.await(() -> colour(banner) == 0xFF9B59B6, 5);
		assertEquals(0xFF9B59B6, colour(banner));
		banner.performClick();
		Intent page = started();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		// The banner's page URL is built on Backend.base().
		assertEquals(Backend.base() + "static/page.html", page.getStringExtra("url"));
	}

	@Test
	public void videoListWithoutAnswerOffersARetry() {
		AppDriver.launch();
		Activity main = AppDriver.follow();
		// The answers are switched off only after the main screen is up, so only the video tab's
		// request fails and its net_status_panel shows.
		backend.setUp(false);
		Activity tab = videoTab(main);
		AppDriver.run(1);
		assertTrue(tab.findViewById(R.id.net_status_panel).isShown());
		backend.setUp(true);
		tab.findViewById(R.id.btn_refresh).performClick();
		ListView list = videoList(tab);
		assertFalse(tab.findViewById(R.id.net_status_panel).isShown());
		assertEquals("海边日落", text(list.getChildAt(1), R.id.tv_video_name));
	}

	@Test
	public void detailShowsTheVideoAndOpensItsScreenshots() {
		Activity detail = detail(0);
		assertEquals(detail.getString(R.string.video_info), text(detail, R.id.tv_title));
		assertEquals("海边日落", text(detail, R.id.tv_video_name));
		assertEquals("100", text(detail, R.id.tv_video_point));
		assertEquals("黄昏时分的海边，浪花与晚霞。", text(detail, R.id.tv_desc));
		assertEquals(R.drawable.star_1, shadowOf(((ImageView) detail.findViewById(R.id.btn_star_5)).getDrawable()).getCreatedFromResId());
		ImageView icon = (ImageView) detail.findViewById(R.id.icon);
		AppDriver.await(() -> colour(icon) == 0xFFC0392B, 5);
		assertEquals(0xFFC0392B, colour(icon));
		LinearLayout strip = (LinearLayout) detail.findViewById(R.id.scroll_panel_1);
		assertEquals(3, strip.getChildCount());
		strip.getChildAt(1).performClick();
		Intent images = started();
		assertEquals(ImagesActivity.class.getName(), images.getComponent().getClassName());
		// Tapping the second screenshot passes index 1 and all three URLs joined by '|'.
		assertEquals(1, images.getIntExtra("index", -1));
		assertEquals(Backend.base() + "static/s1.png|" + Backend.base() + "static/s2.png|" + Backend.base() + "static/s3.png",
				images.getStringExtra("images"));
	}

	@Test
	public void detailWithoutAnswerOffersARetry() {
		ListView list = videoList(videoTab());
		// The list loaded first, so only the detail's request fails and shows its retry panel.
		backend.setUp(false);
		list.performItemClick(null, 1, 0);
		Activity detail = AppDriver.follow();
		assertTrue(detail.findViewById(R.id.net_status_panel).isShown());
		backend.setUp(true);
		detail.findViewById(R.id.btn_refresh).performClick();
		AppDriver.await(() -> detail.findViewById(R.id.info_panel).isShown(), 5);
		assertEquals("海边日落", text(detail, R.id.tv_video_name));
	}

	@Test
	public void enoughPointsPayForTheVideoAndPlayItToTheEnd() throws Exception {
		Activity detail = detail(0);
		detail.findViewById(R.id.btn_play).performClick();
		// The player is started only after the charge, so the test waits on a started activity;
		// the new user's 1000 less the price of 100 leaves 900.
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5);
		assertEquals(900, score());
		Activity play = AppDriver.follow();
		ShadowVideoView video = shadowOf((VideoView) play.findViewById(R.id.videoView));
		assertEquals(Backend.base() + "static/video.mp4", video.getVideoURIString());
		// Opens the served URL to check that the backend really returns video bytes.
		InputStream served = new URL(video.getVideoURIString()).openStream();
		assertTrue(served.read() >= 0);
		served.close();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, play.getRequestedOrientation());
		assertFalse(play.isFinishing());
		// A completion call, even with a null player, ends the play screen.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(play.isFinishing());
	}

	@Test
	public void aVideoPaidForWhileTheScreenTurnsStillPlays() throws Exception {
		AppDriver.launch();
		// Drops what the launch started, so the next started intent is the player.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("id", "1");
		ActivityController<VideoDetailActivity> detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
		AppDriver.await(() -> detail.get().findViewById(R.id.info_panel).isShown(), 5);
		detail.get().findViewById(R.id.btn_bofang).performClick();
		// Recreating the detail right after the tap must not lose the payment: the charge is still
		// made and the player still started.
		detail.recreate();
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5);
		assertEquals(900, score());
		assertEquals(VideoPlayActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void tooFewPointsAskToRechargeOrEarnAndChargeNothing() throws Exception {
		// 极限滑板 costs 2000; a new user has 1000.
		Activity detail = detail(3);
		detail.findViewById(R.id.btn_bofang).performClick();
		AlertDialog poor = ShadowAlertDialog.getLatestAlertDialog();
		// The shortfall is price less points: 2000 - 1000 = 1000.
		assertEquals("你现在拥有的金币是 1000 , 还差 1000 , 建议你进行以下操作！", text(poor.getWindow().getDecorView(), R.id.tv_score_poor_info));
		assertTrue(poor.findViewById(R.id.btn_score_get).isShown());
		poor.findViewById(R.id.btn_score_get).performClick();
		Intent earn = started();
		assertEquals(SpaceActivityGroup.class.getName(), earn.getComponent().getClassName());
		// Earning opens SpaceActivityGroup on its task panel.
		assertEquals("panel_task", earn.getStringExtra("space_item"));
		detail.findViewById(R.id.btn_bofang).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_score_chongzhi).performClick();
		assertEquals(ChongZhiActivity.class.getName(), started().getComponent().getClassName());
		// Neither choice charges, so once background work has run the score is still 1000.
		AppDriver.run(1);
		assertEquals(1000, score());
	}

	@Test
	public void chargeRefusedShowsTheNotEnoughCoinsDialog() throws Exception {
		Activity detail = detail(0);
		// The stand-in knows of fewer points than the app does.
		JSONArray users = backend.data.get("user").getJSONArray("users");
		// The app still counts 1000 points and so tries the charge; the backend refuses it, and
		// the dialog shows the general not-enough text instead of the one with numbers.
		users.getJSONObject(users.length() - 1).put("Score", 50);
		detail.findViewById(R.id.btn_bofang).performClick();
		AppDriver.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_score_poor_info) != null, 5);
		assertEquals("你现在拥有的金币不足，建议你进行以下操作！",
				text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_score_poor_info));
		assertEquals(50, score());
		assertNull(started());
	}

	@Test
	public void chargeWithoutAnswerShowsTheNetworkDialog() {
		Activity detail = detail(0);
		backend.setUp(false);
		detail.findViewById(R.id.btn_bofang).performClick();
		// The dialog titled 处理结果 carries the network error, and no player is started.
		AppDriver.await(() -> "处理结果".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5);
		assertEquals("网络故障，请稍后再试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(started());
	}

	@Test
	public void uprightScreenStylePlaysUprightAndAnErrorCloses() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
				.putExtra("videoUrl", Backend.base() + "static/video.mp4").putExtra("screenStyle", 1);
		Activity play = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, play.getRequestedOrientation());
		// An error from the video view, here what = 1, finishes the player.
		shadowOf((VideoView) play.findViewById(R.id.videoView)).getOnErrorListener().onError(null, 1, 0);
		assertTrue(play.isFinishing());
	}

	@Test
	public void readingTabOpensTheBookReader() {
		Activity tab = videoTab();
		((TabHost) tab.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
		// Gives the tab switch time before btn_read is checked as shown.
		AppDriver.run(0.5);
		View read = tab.findViewById(R.id.btn_read);
		assertTrue(read.isShown());
		read.performClick();
		// btn_read hands over to the book reader's IndexActivity.
		assertEquals(IndexActivity.class.getName(), started().getComponent().getClassName());
	}
}
