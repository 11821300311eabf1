package com.lansavio.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.torvonix.app_game.util.MarketCommond;
import com.torvonix.util.BaseCommond;
import com.torvonix.util.BaseContent;

/**
 * Drives the app as Android would under Robolectric: starts the backend stand-in, launches the
 * manifest's launcher activity, lets real time pass for the app's worker threads while the main
 * looper runs, and starts each activity that the app asks for.
 */
public class AppDriver {

	/** Static state of the app that outlives one test in Robolectric's shared class loader. */
	private static final String[][] SINGLETONS = {
			{ "com.torvonix.util.BaseCommond", "userInfo" },
			{ "com.torvonix.util.BaseContent", "instance" } };

	/** The stand-in with its data as shipped, and the app as on a new install. */
	public static Backend fresh() throws Exception {
		// Setting each listed static field to null makes the next getter build it anew; a renamed
		// class or field fails here with ClassNotFoundException or NoSuchFieldException.
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		MarketCommond.clearAll();
		MarketCommond.mPkg = null;
		// Bound to this test's app at once, before a thread left from an earlier test can bind
		// them to its own (and so to its cache folder and preferences).
		Application app = RuntimeEnvironment.getApplication();
		BaseCommond.getUserInfo(app);
		BaseContent.getInstance(app);
		return Backend.start();
	}

	/** Launches the app as the launcher does, and runs until the login is done. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent names the activity that the manifest declares with the MAIN/LAUNCHER filter;
		// when none is declared it is null, and activityClass then fails with
		// NullPointerException.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start, resume and visible, as a launch from
		// the home screen would.
		Activity flash = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		// The splash ends either way once its login is answered.
		await(flash::isFinishing, 10);
		return flash;
	}

	/**
	 * Starts the activity that was asked for last, as Android would, and runs it until its worker
	 * threads settle; null when none was asked for.
	 */
	public static Activity follow() {
		// The intent is taken off Robolectric's list of started activities, so repeated follow()
		// calls walk that list and end with null once it is empty.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		// Two seconds let threads that the new activity started during setup post their results
		// back to the main looper.
		run(2);
		return activity;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// Only explicit intents work here: an intent without a component gives a null
			// getComponent() and a NullPointerException.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets seconds of real time pass for worker threads while the main looper runs. */
	public static void run(double seconds) {
		// For example, run(0.5) sets a 500 ms deadline, which is about 25 steps of 20 ms sleep
		// plus looper time; run(0) returns at once.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end) {
			step();
		}
	}

	/** Runs until the condition holds or seconds of real time have passed; tells which. */
	public static boolean await(BooleanSupplier condition, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		// The condition is tested before the deadline, so a condition that already holds returns
		// true even with 0 seconds; the deadline is looked at only after a false result.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			step();
		}
		return true;
	}

	private static void step() {
		try {
			// The real-time sleep lets background threads progress. idleFor then moves the paused
			// main looper's clock on by the same 20 ms and runs whatever became due, which keeps
			// the looper's clock near wall time.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The text of every shown TextView (buttons and edit boxes too) under root, a line each. */
	public static String text(View root) {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// isShown() is false when this view or any of its ancestors is not VISIBLE, so a hidden
		// subtree is skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Button and EditText extend TextView, so their text is included; an empty text adds no
		// blank line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}

	/** Draws the view as it is laid out into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void screenshot(View view, String file) throws IOException {
		// A view that has not been laid out has a width or height of 0, which createBitmap
		// rejects, so max(1, ...) gives a 1x1 picture instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
