/*
 * Builds date and time patterns from fixed field letters joined by a caller-given separator, and
 * leaves the formatting to StringUtil.dateFormat in this package.
 */
package android.abook.util;

import java.util.Calendar;

/**
 * 日期格式化，分隔符由调用者给出
 */
public class DateUtil {

	public static Calendar getCurrentCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * yyyy-MM-dd with "-" as the separator.
	 */
	public static String getDate(Calendar c, String separator) {
		return StringUtil.dateFormat(c.getTime(), "yyyy" + separator + "MM" + separator + "dd");
	}

	/**
	 * HH:mm:ss with ":" as the separator.
	 */
	public static String getTime(Calendar c, String separator) {
		return StringUtil.dateFormat(c.getTime(), "HH" + separator + "mm" + separator + "ss");
	}

	/**
	 * getTime followed by "." and the milliseconds, e.g. 09:05:03.042.
	 */
	public static String getTimeWithMillSec(Calendar c, String separator) {
		// The dot is fixed in the second pattern, so the caller's separator never appears before
		// the milliseconds.
		return getTime(c, separator) + StringUtil.dateFormat(c.getTime(), ".SSS");
	}
}
