/*
 * Two string helpers: appending one query parameter to a URL, and turning a byte count given as
 * text into a readable size.
 */
package cn.belverel.util;

import java.net.URLEncoder;

public class StringUtil {

	/**
	 * Returns the url with name=value appended after "?", or after "&" when it already has a
	 * query. The value is URL-encoded.
	 */
	public static String appendNameValue(String url, String name, String value) {
		// Only the value is encoded, using the one-argument URLEncoder.encode and so the platform
		// default charset. The name goes in as given.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "="
				+ URLEncoder.encode(value);
	}

	/**
	 * A size in bytes as text such as "1.5MB" (android.abook.util.StringUtil.byte2XB). Text that
	 * is not a number, such as "", is returned as it is.
	 */
	public static String readableFileSize(String size) {
		try {
			return android.abook.util.StringUtil.byte2XB(Float.parseFloat(size));
		} catch (NumberFormatException e) {
			return size;
		}
	}
}
