/*
 * Test helper whose static methods put the app in a known state and then act on its screens as a
 * user would. fresh() resets the backends, the reader's static caches and its database helper.
 * open() and start() build activities through Robolectric controllers kept in a shared map, and
 * settle() waits for AsyncTask work. The list helpers read rows from adapters or send real
 * MotionEvents. fresh() must run first in each test, because later calls rely on the map and
 * caches it clears.
 */
package android.abook;

import static org.robolectric.Shadows.shadowOf;

import android.abook.logic.BookLocalHelper;
import android.abook.logic.BookManager;
import android.abook.logic.DBUtil;
import android.abook.view.activity.IndexActivity;
import android.abook.view.activity.view.PullToRefreshListView;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import books.Books;

import com.jaldedex.activity.QiPaApplication;
import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/**
 * Drives the book reader as a user would: the stand-ins reset, the app logged in, then the reader
 * opened with an intent to IndexActivity; follows the screens it opens, pulls its lists with real
 * touches and reads their rows.
 */
public class ReaderDriver {

	/** Static state of the reader that outlives one test in Robolectric's shared class loader. */
	private static final String[] CACHES = { "BOOKS_CACHE", "CATEGORY_CACHE", "COVER_CACHE" };
	/**
	 * Maps each activity started through start() to its controller, so leave() and close() can
	 * drive its lifecycle. An activity not started there has no entry, and those methods then fail
	 * on the null controller.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();
	/** The books stand-in, as fresh() left it. */
	public static Books books;

	/** Both stand-ins with their data as shipped, and the reader as on a new install. */
	public static Backend fresh() throws Exception {
		Backend backend = AppDriver.fresh();
		books = Books.start();
		// Each named field must be a static Map on BookManager; it is read with a null receiver
		// and emptied in place.
		for (String cache : CACHES) {
			((Map<?, ?>) field(BookManager.class, cache).get(null)).clear();
		}
		// A new DBUtil, bound to the current application instance, takes the place of whatever an
		// earlier test left in the static field.
		field(BookLocalHelper.class, "DBUTIL").set(null, new DBUtil(QiPaApplication.getInstance()));
		controllers.clear();
		return backend;
	}

	/**
	 * getDeclaredField sees only fields declared on that exact class, and setAccessible opens
	 * private ones. A renamed field fails here with NoSuchFieldException.
	 */
	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Logs in as the app's start does, then opens the reader's home and lets it load. */
	public static IndexActivity open() {
		AppDriver.launch();
		// Dropping the intents queued during launch means a later follow() sees only activities
		// the reader itself asks for.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
	}

	/** Starts the activity the intent names, as Android would, and lets it load. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		Class<T> type;
		try {
			// The intent needs an explicit component. Because the cast is unchecked, a T that does
			// not match the named class fails only where the caller uses the result.
			type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	/** Runs until the reader's loads are done and shown (AsyncTask's pool idle), at most 5 s. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		AppDriver.run(0.1);
		// The pool counts as idle only when no task is running and nothing is queued. The short
		// runs around the wait let queued work reach the pool and let finished results reach the
		// screen.
		AppDriver.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 5);
		AppDriver.run(0.1);
	}

	/** Starts the activity asked for last, which must be of the type, and lets it load. */
	public static <T extends Activity> T follow(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be followed only once. A missing intent fails with "got null".
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return start(intent);
	}

	/** Awaits the answer to a request that ends in starting an activity, then follows it. */
	public static <T extends Activity> T awaitAndFollow(Class<T> type) {
		// peekNextStartedActivity leaves the intent queued, so follow() can still take it.
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5);
		return follow(type);
	}

	/** Leaves the activity, as when another one covers it. */
	public static void leave(Activity activity) {
		controllers.get(activity).pause().stop();
	}

	/** Closes the activity for good, as the back key does. */
	public static void close(Activity activity) {
		controllers.get(activity).pause().stop().destroy();
	}

	/** The name (or title) that each row of the list shows, as its adapter makes the rows. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = row.findViewById(R.id.name);
			// A row without a name view falls back to its title view; a row with neither fails
			// with a NullPointerException.
			rows.add((name != null ? name : (TextView) row.findViewById(R.id.title)).getText().toString());
		}
		return rows;
	}

	/** The row of the list at the position, scrolled into sight. */
	public static View row(ListView list, int position) {
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			AppDriver.run(0.1);
		}
		// Children are indexed from the first visible row: with rows 3 to 8 shown, position 5 is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row of the list at the position. */
	public static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
		AppDriver.run(0.5);
	}

	/** Holds a finger on the row of the list at the position, then lets go. */
	public static void longPress(ListView list, int position) {
		View row = row(list, position);
		long time = SystemClock.uptimeMillis();
		float x = row.getLeft() + row.getWidth() / 2, y = row.getTop() + row.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger stays down for a 1 s run before ACTION_UP, which carries the same down time,
		// so the list sees one long press.
		AppDriver.run(1);
		list.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.run(0.5);
	}

	/** Drags the list's last line up past its footer, as a finger would, and lets it load. */
	public static void pullUp(PullToRefreshListView pullList) {
		pull(pullList, true);
		// The lists ask for the next page 0.5 s after the pull, and reload 1 s after it.
		AppDriver.run(1.1);
		settle();
	}

	/** Drags the list's first line down past its header, as a finger would, and lets it reload. */
	public static void pullDown(PullToRefreshListView pullList) {
		pull(pullList, false);
		AppDriver.run(1.1);
		settle();
	}

	/** Drags the list up past its footer, or down past its header, and lets go; loads nothing yet. */
	public static void pull(PullToRefreshListView pullList, boolean up) {
		ListView list = pullList.getRefreshableView();
		// Selecting the last or first row puts the list at the edge that the drag pulls past.
		list.setSelection(up ? list.getCount() - 1 : 0);
		AppDriver.run(0.2);
		drag(pullList, up ? -300 : 300);
	}

	private static void drag(View view, int dy) {
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2, y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves 20 ms apart each go a quarter of dy further. For dy = -300 the finger is at y
		// - 75, -150, -225 and -300, then lifts there at 100 ms.
		for (int step = 1; step <= 4; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + dy * step / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
