/*
 * Logging front end that writes each message to logcat under one fixed tag and also formats it
 * into a timestamped line kept in a shared in-memory buffer. Once the buffer passes 8192
 * characters it is appended to a log file on external storage through FileOperator.write, and
 * flush writes out whatever remains. The file name is fixed on first use for the life of the
 * process, so every batch goes to one file. ENABLE gates each logging method and flush, and null
 * messages are dropped.
 */
package android.abook.util;

import android.util.Log;

import java.util.Calendar;

/**
 * 日志工具，输出到logcat并缓存写入SD卡日志文件
 */
public class L {
	/**
	 * Turning this off stops both logcat output and buffering; text already buffered stays until
	 * flush is called with it on again.
	 */
	public static boolean ENABLE = true; // 是否打开调试开关

	private static String TAG = "test";
	private L() {
	}

	
	
	public static void d(String message, Throwable t) {
		if (message != null && ENABLE) {
			Log.d(TAG, message, t);
			println_file(Log.DEBUG, TAG, message);
		}
	}
	
	public static void d(String message) {
		if (message != null && ENABLE) {
			Log.d(TAG, message);
			println_file(Log.DEBUG, TAG, message);
		}
	}
	

	public static void v(String message, Throwable t) {
		if (message != null && ENABLE) {
			Log.v(TAG, message, t);
			println_file(Log.VERBOSE, TAG, message);		
		}
	}

	public static void v(String message) {
		if (message != null && ENABLE) {
			Log.v(TAG, message);
			println_file(Log.VERBOSE, TAG, message);		
		}
	}
	
	public static void i(String message, Throwable t) {
		if (message != null && ENABLE) {
			Log.i(TAG, message, t);	
			println_file(Log.INFO, TAG, message);
		}
	}
	
	public static void i(String message) {
		if (message != null && ENABLE) {
			Log.i(TAG, message);	
			println_file(Log.INFO, TAG, message);
		}
	}
	
	public static void e(String message, Throwable t) {
		if (message != null && ENABLE) {
			Log.e(TAG, message, t);		
			println_file(Log.ERROR, TAG, message);
		}
	}
	
	public static void e(String message) {
		if (message != null && ENABLE) {
			Log.e(TAG, message);		
			println_file(Log.ERROR, TAG, message);
		}
	}



	public static void w(String message, Throwable t) {
		if (message != null && ENABLE) {
			Log.w(TAG, message, t);	
			println_file(Log.WARN, TAG, message);
		}
	}
	
	public static void w(Throwable t) {
		if (t != null && ENABLE) {
			Log.w(TAG, t);
			// t.getMessage() can be null, in which case StringBuffer.append writes the text null
			// into the file line.
			println_file(Log.WARN, TAG, t.getMessage());
		}
	}

	public static void w(String message) {
		if (message != null && ENABLE) {
			Log.w(TAG, message);	
			println_file(Log.WARN, TAG, message);
		}
	}



	private static void println_file(int priority, String tag, String msg) {
		long threadID = Thread.currentThread().getId();
		// Builds one line as date, time with milliseconds, [thread id] [numeric priority] [tag],
		// two spaces and the message; a DEBUG call records priority 3.
		StringBuffer sb = new StringBuffer(256);
		Calendar c = DateUtil.getCurrentCalendar();
		sb.append(DateUtil.getDate(c, "-"));
		sb.append(" ");
		sb.append(DateUtil.getTimeWithMillSec(c, ":"));
		sb.append(" [");
		sb.append(threadID);
		sb.append("] [");
		sb.append(priority);
		sb.append("] [");
		sb.append(tag);
		sb.append("]  ");
		sb.append(msg);
		sb.append("\n");

		putCache(sb.toString());
	}

	private static StringBuffer cacheBuffer = new StringBuffer(9216);

	private static void putCache(String s) {
		synchronized (cacheBuffer) {
			cacheBuffer.append(s);
			// The file write happens while holding the buffer lock, so other logging threads wait
			// on the I/O; the buffer is cleared whatever write returns.
			if (cacheBuffer.length() > 8192) {
				FileOperator.write(getLogFileName(), cacheBuffer.toString());
				cacheBuffer.setLength(0);
			}
		}
	}
	public static void flush() {
		if (!ENABLE) {
			return;
		}
		// The length is read without the lock only as a quick exit; the write and clear themselves
		// run under it.
		if (cacheBuffer.length() == 0) {
			return;
		}
		synchronized (cacheBuffer) {
			FileOperator.write(getLogFileName(), cacheBuffer.toString());
			cacheBuffer.setLength(0);
		}
	}
	
	private static String logFileName = null;
	public static String getLogFileName() {
		// Set from the current date and time on first use and reused afterwards, so a long-running
		// process keeps appending to one file.
		if(logFileName==null){
			Calendar c = DateUtil.getCurrentCalendar();
			
			logFileName = "log_" + DateUtil.getDate(c, "-")+"_"+DateUtil.getTime(c, "-")+".log";
		}
		return logFileName;
	}
	
}
