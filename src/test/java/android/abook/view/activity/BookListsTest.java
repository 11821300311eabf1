/*
 * Robolectric tests of the reader's ranking tab, category tab and search results, each starting
 * from fresh() data. Private helpers open the home on a tab or run a search, then rows and pullUp
 * act on a PullToRefreshListView found by id. Assertions compare row texts page by page; the first
 * page holds two rows in every list checked here. Network state is changed through
 * ShadowConnectivityManager, and the books server is taken down with books.setUp(false).
 */
package android.abook.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.abook.ReaderDriver;
import android.abook.logic.BookNetHelper;
import android.abook.view.activity.view.PullToRefreshListView;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** The lists of books beside the recommended ones: rankings, categories and search results. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

	/**
	 * Set by tab() and search() so a test can still reach the home after the helper returns.
	 */
	private IndexActivity index;

	@Before
	public void setUp() throws Exception {
		ReaderDriver.fresh();
	}

	/** Opens the reader on the tab at the index and returns that tab's activity. */
	private Activity tab(int tab) {
		index = ReaderDriver.open();
		index.getTabWidget().getChildTabViewAt(tab).performClick();
		ReaderDriver.settle();
		// Tabs host activities, so the tab's own activity comes from the home's
		// LocalActivityManager, not from the intent queue.
		return index.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> rows(Activity activity, int list) {
		return ReaderDriver.rows(((PullToRefreshListView) activity.findViewById(list)).getRefreshableView());
	}

	private static void pullUp(Activity activity, int list) {
		ReaderDriver.pullUp((PullToRefreshListView) activity.findViewById(list));
	}

	/** Opens the reader, searches for the key word and returns the results screen. */
	private ResultListActivity search(String keyWord) {
		index = ReaderDriver.open();
		((EditText) index.findViewById(R.id.key_word)).setText(keyWord);
		index.findViewById(R.id.btn_search).performClick();
		// follow() runs right after the click without waiting, so the search screen must be
		// started within the click itself.
		return ReaderDriver.follow(ResultListActivity.class);
	}

	@Test
	public void rankingsListTheMostReadAndSearchedBooksAPageAtATime() {
		// Reading these chapters and searching 夜 before the ranking tab opens gives the most-read
		// and most-searched lists their entries.
		for (int chapter : new int[] { 10701, 10702, 10401 }) {
			BookNetHelper.getContent(chapter);
		}
		BookNetHelper.search("夜", 0);
		Activity ranking = tab(2);
		assertEquals(Arrays.asList("边关月(连载)", "城南小巷(完结)"), rows(ranking, R.id.read_list));
		pullUp(ranking, R.id.read_list);
		// The pull adds the second page after the first, four rows in all.
		assertEquals(Arrays.asList("边关月(连载)", "城南小巷(完结)", "山海行(连载)", "云上剑歌(完结)"), rows(ranking, R.id.read_list));
		// This button hides the most-read panel and shows the most-searched one, each with its own
		// list.
		ranking.findViewById(R.id.searchlist_manage).performClick();
		assertEquals(View.GONE, ranking.findViewById(R.id.readpaihang_content).getVisibility());
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.searchpaihang_content).getVisibility());
		assertEquals(Arrays.asList("夜班车(连载)", "山海行(连载)"), rows(ranking, R.id.search_list));
	}

	@Test
	public void aPageRefusedOfflineLoadsAfterAPullDown() {
		Activity ranking = tab(2);
		PullToRefreshListView list = ranking.findViewById(R.id.read_list);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) ranking.getSystemService(Context.CONNECTIVITY_SERVICE));
		// The active network is kept so it can be put back after the offline pull.
		NetworkInfo on = ((ConnectivityManager) ranking.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		ReaderDriver.pullUp(list);
		network.setActiveNetworkInfo(on);
		// The pull-up refused while offline must not block later loads. Once the network returns,
		// a pull-down reloads the first page and the next pull-up brings the second, giving four
		// rows.
		ReaderDriver.pullDown(list);
		ReaderDriver.pullUp(list);
		assertEquals(4, rows(ranking, R.id.read_list).size());
	}

	@Test
	public void rankingWithoutTheServerStopsLoadingAndSaysSo() {
		index = ReaderDriver.open();
		// The server goes down only after the home has loaded, so only the ranking tab's requests
		// fail.
		ReaderDriver.books.setUp(false);
		index.getTabWidget().getChildTabViewAt(2).performClick();
		ReaderDriver.settle();
		Activity ranking = index.getLocalActivityManager().getCurrentActivity();
		// The loading dialog must be closed and the empty-state view shown instead.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, ranking.findViewById(R.id.no_result).getVisibility());
	}

	@Test
	public void aCategoryListsItsBooksAPageAtATime() {
		Activity categories = tab(3);
		ListView list = categories.findViewById(R.id.list_chapter);
		assertEquals(Arrays.asList("玄幻", "都市", "历史"), ReaderDriver.rows(list));
		// Tapping the first category, 玄幻, opens its book list, titled with the category name.
		ReaderDriver.click(list, 0);
		CategoryBookActivity books = ReaderDriver.follow(CategoryBookActivity.class);
		assertEquals("玄幻", ((TextView) books.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("山海行(连载)", "云上剑歌(完结)"), rows(books, R.id.list_result));
		pullUp(books, R.id.list_result);
		assertEquals(Arrays.asList("山海行(连载)", "云上剑歌(完结)", "星河旧梦(连载)", "山河远(连载)"), rows(books, R.id.list_result));
	}

	@Test
	public void aCategoryShownBeforeStandsInWithoutTheServer() {
		// The home stored 山海行 among the recommended books, without its category.
		ListView list = tab(3).findViewById(R.id.list_chapter);
		ReaderDriver.click(list, 0);
		ReaderDriver.follow(CategoryBookActivity.class);
		// The server goes down after the first visit, so the second visit can show only what was
		// kept from before.
		ReaderDriver.books.setUp(false);
		ReaderDriver.click(list, 0);
		assertEquals(Arrays.asList("山海行(连载)", "云上剑歌(完结)"),
				rows(ReaderDriver.follow(CategoryBookActivity.class), R.id.list_result));
	}

	@Test
	public void searchFindsBooksByNameOrAuthorAPageAtATime() {
		ResultListActivity result = search("山");
		assertEquals(Arrays.asList("山海行(连载)", "南山记(连载)"), rows(result, R.id.list_result));
		pullUp(result, R.id.list_result);
		List<String> all = Arrays.asList("山海行(连载)", "南山记(连载)", "山河远(连载)");
		assertEquals(all, rows(result, R.id.list_result));
		// Past the last page the results stay.
		pullUp(result, R.id.list_result);
		assertEquals(all, rows(result, R.id.list_result));
		assertEquals(View.VISIBLE, result.findViewById(R.id.list_result).getVisibility());
		// Row 1 is 南山记; tapping it opens its summary screen, with book_id 108 carried in the
		// intent.
		ReaderDriver.click(((PullToRefreshListView) result.findViewById(R.id.list_result)).getRefreshableView(), 1);
		assertEquals(108, ReaderDriver.follow(SummaryActivity.class).getIntent().getIntExtra("book_id", 0));
	}

	@Test
	public void searchResultsPageOnAnLteNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses an LTE mobile connection instead of the default one; paging must still give the
		// same three rows.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		ResultListActivity result = search("山");
		pullUp(result, R.id.list_result);
		assertEquals(Arrays.asList("山海行(连载)", "南山记(连载)", "山河远(连载)"), rows(result, R.id.list_result));
	}

	@Test
	public void searchClosedRightAfterAPullAsksForNoMore() {
		ResultListActivity result = search("山");
		// Only the drag is done here. The page request that would follow it comes after close(),
		// during the 1.1 s run and settle().
		ReaderDriver.pull((PullToRefreshListView) result.findViewById(R.id.list_result), true);
		ReaderDriver.close(result);
		AppDriver.run(1.1);
		ReaderDriver.settle();
		// Rows are read from the closed screen's adapter, so still having two means no second page
		// arrived after closing.
		assertEquals(Arrays.asList("山海行(连载)", "南山记(连载)"), rows(result, R.id.list_result));
	}

	@Test
	public void searchWithoutAMatchSaysSo() {
		ResultListActivity result = search("无此书");
		TextView noResult = result.findViewById(R.id.no_result);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		// The message replaces the list, which is hidden rather than left empty.
		assertEquals("抱歉,没有找到您要的搜索结果!", noResult.getText().toString());
		assertEquals(View.GONE, result.findViewById(R.id.list_result).getVisibility());
	}
}
