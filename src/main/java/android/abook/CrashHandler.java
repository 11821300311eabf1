/*
 * Installs itself through init as the process-wide handler for uncaught exceptions, saving the
 * previous default in defaultHandler. When a crash arrives, uncaughtException logs it through L,
 * then delegates to that saved handler.
 */
package android.abook;

import android.abook.util.L;
import android.content.Context;
import android.util.Log;

/**
 * Catches what no thread catches: logs it, writes out the log lines L still holds in memory, then
 * hands the exception on to the handler that was the default before, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context) {
	}

	/**
	 * Becomes the default handler, keeping the one it replaces.
	 */
	public void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		L.e("uncaught in " + thread.getName() + ": " + Log.getStackTraceString(ex));
		// This must come before the hand-off, since nothing after the previous handler is sure to
		// run.
		L.flush();
		// A plain JVM may have no default handler.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
