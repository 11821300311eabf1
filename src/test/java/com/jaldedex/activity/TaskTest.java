/*
 * Exercises the task tab of the main screen for a user with prior history, prepared by
 * MarketTesting. Tests open the tab through MarketTesting.main and taskTab, then read rows from
 * the tab's lists by index: 0 for the tasks, 1 for today's records and 3 for the history. An app's
 * row is driven through download, install and run by clicks, by installing its package and by
 * pausing and resuming the main group.
 */
package com.jaldedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lansavio.android.R;
import com.lansavio.android.testing.AppDriver;

/** The task tab: the tasks with the stages done, the records of done stages, each app's status. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	/**
	 * Only resets the app and backend; each test sets up its own user.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.fresh();
	}

	@Test
	public void taskTabShowsTheTasksWithTheirStagesDoneAndARowOpensTheAppsDetail() {
		MarketTesting.beZhangSan();
		TaskActivity tasks = MarketTesting.taskTab(MarketTesting.main().get());
		ListView list = MarketTesting.list(tasks, 0);
		View chess = list.getChildAt(0);
		assertEquals("象棋大师", text(chess, R.id.name));
		// Size text as the app formats it, with one decimal and a unit.
		assertEquals("70.0B", text(chess, R.id.size));
		assertEquals("首次使用:赠送 50", text(chess, R.id.tv_task_1));
		assertEquals("次月使用:再送 30", text(chess, R.id.tv_task_4));
		assertEquals("下载", text(chess, R.id.tv_down));
		// 张三 has used it on the first and the next day
		assertEquals(View.VISIBLE, chess.findViewById(R.id.iv_task_over_2).getVisibility());
		assertEquals(View.GONE, chess.findViewById(R.id.iv_task_over_3).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.iv_task_over_1).getVisibility());
		// today he installed 天气通 and has not used it yet; the history holds all three stages
		View today = MarketTesting.list(tasks, 1).getChildAt(0);
		assertEquals("天气通", text(today, R.id.name));
		assertEquals("完成任务:等待使用", text(today, R.id.tv_task_info));
		tasks.mTabHost.setCurrentTab(3);
		ListView history = MarketTesting.list(tasks, 3);
		// The footer views are subtracted so only the three records are counted.
		assertEquals(3, history.getCount() - history.getFooterViewsCount());
		assertEquals("完成任务:次日使用", text(history.getChildAt(1), R.id.tv_task_info));
		assertEquals("获得金币:20", text(history.getChildAt(1), R.id.tv_task_point));

		// Tapping the chess row asks for the detail of app 1001.
		MarketTesting.tapRow(list, 0);
		assertEquals("1001", MarketTesting.detailAskedFor());
	}

	@Test
	public void aTaskRowsStatusFollowsItsAppFromDownloadToInstallToRun() {
		MarketTesting.beZhangSan();
		ActivityController<MainActivityGroup> main = MarketTesting.main();
		TaskActivity tasks = MarketTesting.taskTab(main.get());
		ListView list = MarketTesting.list(tasks, 0);
		// a look at today's records first, whose list shows the apps' status too
		tasks.mTabHost.setCurrentTab(1);
		MarketTesting.list(tasks, 1);
		tasks.mTabHost.setCurrentTab(0);
		// Clicking the status panel starts the download; when it is done the row's button reads
		// 安装, which is awaited.
		list.getChildAt(0).findViewById(R.id.ll_status_panel).performClick();
		assertTrue(AppDriver.await(() -> "安装".equals(text(list.getChildAt(0), R.id.tv_down)), 5));
		list.getChildAt(0).findViewById(R.id.btn_status).performClick();
		// Installing is handed to the system by a view intent with the APK mime type.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// the system's installer is done: back on the task tab
		MarketTesting.install("com.example.chess", "象棋大师", 3, "1.2");
		// After the package is installed, the pause and resume refresh the row, which then reads
		// 运行.
		main.pause().resume();
		AppDriver.run(1);
		assertEquals("运行", text(list.getChildAt(0), R.id.tv_down));
	}

	@Test
	public void aRowReusedForAnotherTaskShowsOnlyThatTasksDoneMarks() {
		MarketTesting.beZhangSan();
		ListView list = MarketTesting.list(MarketTesting.taskTab(MarketTesting.main().get()), 0);
		// a row at a time down the list: the row of 象棋大师 (two stages done) comes back for a
		// task not begun
		for (int row = 1; row <= 2; row++) {
			// Moving one row at a time, with 0.2 of run between, lets the list reuse the top row's
			// view for the rows coming in.
			list.setSelection(row);
			AppDriver.run(0.2);
		}
		// At position 2 the view that showed the chess row's two done marks now serves a task with
		// none, so no row may keep a visible mark.
		assertEquals(2, list.getFirstVisiblePosition());
		for (int i = 0; i < list.getChildCount(); i++) {
			View mark = list.getChildAt(i).findViewById(R.id.iv_task_over_1);
			// A row without the mark view, such as a footer, passes.
			assertTrue(mark == null || mark.getVisibility() == View.GONE);
		}
	}

	/**
	 * Package-private and static, so other tests in the package use it as well.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
