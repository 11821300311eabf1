package com.lansavio.android;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import books.Books;

import com.lansavio.android.testing.AppDriver;

/**
 * Starts the app from the command line (README): the stand-ins, then the launcher
 * activity, following each activity the app starts; prints the text of the screen it ends on
 * and writes it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// fresh() has to come first, because it clears the app's singletons and binds them to this
		// run's Application before anything else touches them.
		AppDriver.fresh();
		Books.start();
		Activity screen = AppDriver.launch();
		for (Activity next; (next = AppDriver.follow()) != null;) {
			screen = next;
		}
		// The system property "seconds" sets how long the last screen runs before it is read, 5 by
		// default; a value that is not a number throws NumberFormatException.
		AppDriver.run(Double.parseDouble(System.getProperty("seconds", "5")));
		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.print(AppDriver.text(decor));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		AppDriver.screenshot(decor, "target/screen.png");
		System.out.println("Picture: target/screen.png");
	}
}
