/*
 * Builds the server URLs for covers, search, books, chapters, recommendations, categories and
 * ranked lists, and holds the screen density values. init must run first: it records density from
 * the activity's display and fills GLOBAL_ARGS with the channel, device ids, client version, phone
 * model, a system-app flag and a derived rand value. Each gen method then joins HOST, its page
 * path, GLOBAL_ARGS and its own parameters. Until init runs, GLOBAL_ARGS is empty, so a cover URL
 * comes out as cover.jsp?&book_id=5.
 */
package android.abook;

import android.abook.util.FileOperator;
import android.abook.util.L;
import android.abook.util.MD5Util;
import android.abook.util.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.jaldedex.activity.QiPaApplication;
import com.lansavio.android.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**   
 * 常量
 */
public class Const {

	private static final String HOST = "http://books.example:81";

	/**
	 * Upper bound on recent-read rows: BookLocalHelper.addRecentBook deletes every row beyond the
	 * newest 9.
	 */
	public static final int RECENT_MAX_COUNT = 9;

	/**
	 * Screen densityDpi set by init. BookLocalHelper.getCover stamps it on decoded covers, so it
	 * stays 0 until init runs.
	 */
	public static int density;

	/**
	 * Scale factor from DisplayMetrics.density, recorded by init together with density.
	 */
	public static float density_float;
	/**
	 * Shared query string placed in every generated URL. It starts empty and is rebuilt by each
	 * successful init.
	 */
	private static String GLOBAL_ARGS;

	static {
		GLOBAL_ARGS = "";
	}

	/**
	 * 加密
	 */
	private static String encrypt(String channel, String imei, String imsi) {
		// Concatenates the three formatted, trimmed values and hashes them. It keeps the
		// characters at positions 0, 7, 15, 13 and 23, in that order. It then hashes that
		// five-character string twice and keeps the same five positions again, so the result is
		// always five characters. The digest string must be at least 24 characters long, or the
		// indexing throws.
		String mingwen = StringUtil.format(channel).trim() + StringUtil.format(imei).trim() + StringUtil.format(imsi).trim();
		String miwen = MD5Util.getMD5String(mingwen);
		char[] miwens = miwen.toCharArray();
		StringBuffer sb = new StringBuffer();
		sb.append(miwens[0]);
		sb.append(miwens[7]);
		sb.append(miwens[15]);
		sb.append(miwens[13]);
		sb.append(miwens[23]);
		miwen = MD5Util.getMD5String(sb.toString());
		miwen = MD5Util.getMD5String(miwen);
		miwens = miwen.toCharArray();
		sb = new StringBuffer();
		sb.append(miwens[0]);
		sb.append(miwens[7]);
		sb.append(miwens[15]);
		sb.append(miwens[13]);
		sb.append(miwens[23]);
		return sb.toString();
	}

	/**
	 * Must run before any URL is built. Each call builds GLOBAL_ARGS anew.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// densityDpi is an integer dpi, while density is the scale relative to 160 dpi, e.g. 2.0
		// on a 320 dpi screen.
		density = dm.densityDpi;
		density_float = dm.density;
		try {
			// Both ids come from the application's TelephonyManager, and each is passed through
			// StringUtil.format before use.
			String IMEI =((TelephonyManager) QiPaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			String IMSI =((TelephonyManager) QiPaApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			String CHANNEL_ID = activity.getString(R.string.tag);
			String CLIENT_VERSION = activity.getString(R.string.version);

			IMEI = StringUtil.format(IMEI);
			IMSI = StringUtil.format(IMSI);
			CHANNEL_ID = StringUtil.format(CHANNEL_ID);
			CLIENT_VERSION = StringUtil.format(CLIENT_VERSION);

			// Only this encode names a charset, so it is the only call that can throw
			// UnsupportedEncodingException. If it does, the catch leaves GLOBAL_ARGS at its
			// previous value (empty on the first call) rather than a half-built string.
			GLOBAL_ARGS = "channel_id=" + URLEncoder.encode(CHANNEL_ID, "UTF-8");
			GLOBAL_ARGS += "&imei=" + URLEncoder.encode(IMEI);
			GLOBAL_ARGS += "&imsi=" + URLEncoder.encode(IMSI);
			GLOBAL_ARGS += "&client_version=" + URLEncoder.encode(CLIENT_VERSION);
			GLOBAL_ARGS += "&phone_model=" + URLEncoder.encode(Build.MODEL);
			// rom is 1 when this package carries FLAG_SYSTEM, otherwise 0.
			GLOBAL_ARGS += "&rom=" + (isRom(activity) ? 1 : 0);
			// rand is derived by encrypt from the same formatted channel, IMEI and IMSI, so it
			// changes whenever any of them changes.
			GLOBAL_ARGS += "&rand=" + URLEncoder.encode(encrypt(CHANNEL_ID, IMEI, IMSI));
		} catch (UnsupportedEncodingException e) {
			L.e(e.getMessage(), e);
		}
	}

	/**
	 * Reads the flags of this app's own ApplicationInfo. A failed lookup is ignored and reported
	 * as not a system app.
	 */
	private static boolean isRom(Context ctx) {
		boolean rom = false;
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			int flags = pi.applicationInfo.flags;
			// is system package
			if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				rom = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		}
		return rom;
	}

	public final static String genCoverUrl(int id) {
		// Example: id 5 gives HOST + "/cover.jsp?" + GLOBAL_ARGS + "&book_id=5".
		return HOST + "/cover.jsp?" + GLOBAL_ARGS + "&book_id=" + id;
	}

	/**
	 * Page 1 sends no current_page. Any other value is sent as the page, e.g. page 3 adds
	 * "&current_page=3". Returns null only if UTF-8 encoding fails.
	 */
	public static final String genSearchUrl(String keyWord, int page) {
		try {
			// Search pages count from 1. The list URLs below differ: they omit the page parameter
			// only for page 0.
			if (page == 1) {
				return HOST + "/search.jsp?" + GLOBAL_ARGS + "&key_word=" + URLEncoder.encode(keyWord, "UTF-8");
			} else {
				return HOST + "/search.jsp?" + GLOBAL_ARGS + "&key_word=" + URLEncoder.encode(keyWord, "UTF-8") + "&current_page=" + page;
			}
		} catch (UnsupportedEncodingException e) {
			L.e(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * ids is appended as given, with no URL encoding, so any separators or special characters in
	 * it reach the URL unchanged.
	 */
	public static String genBookUrl(String ids) {
		return HOST + "/book.jsp?" + GLOBAL_ARGS + "&book_ids=" + ids;
	}

	/**
	 * 生成所有章节或增量章节URL
	 * @param chapter_id chapter_id为0时，返回所有章节
	 */
	public static String genChaptersUrl(int book_id, int chapter_id) {
		// Example: (12, 0) requests chapters.jsp for book 12, while (12, 57) requests
		// chapternext.jsp with chapter_id=57, which gives the incremental list.
		if (chapter_id == 0) {
			return HOST + "/chapters.jsp?" + GLOBAL_ARGS + "&book_id=" + book_id;
		} else {
			return HOST + "/chapternext.jsp?" + GLOBAL_ARGS + "&book_id=" + book_id + "&chapter_id=" + chapter_id;
		}
	}

	/**
	 * 章节内容URL
	 */
	public static String genChapterContentUrl(int chapter_id) {
		return HOST + "/chapter_content.jsp?" + GLOBAL_ARGS + "&chapter_id=" + chapter_id;
	}

	/**
	 * 书籍推荐
	 */
	public static String genCommend() {
		return HOST + "/recommend.jsp?" + GLOBAL_ARGS;
	}

	public static String genCategory() {
		return HOST + "/category.jsp?" + GLOBAL_ARGS;
	}

	public static String genCategoryBooks(int categoryId, int page) {
		// Page 0 leaves out the page parameter. For example, category 4 with page 2 appends
		// "&category_id=4&page=2".
		if (page == 0) {
			return HOST + "/category_books.jsp?" + GLOBAL_ARGS + "&category_id=" + categoryId;
		} else {
			return HOST + "/category_books.jsp?" + GLOBAL_ARGS + "&category_id=" + categoryId + "&page=" + page;
		}
	}

	public static String genReadList(int page) {
		// Same page rule as genCategoryBooks: only page 0 leaves page off.
		if (page == 0) {
			return HOST + "/readlist.jsp?" + GLOBAL_ARGS;
		} else {
			return HOST + "/readlist.jsp?" + GLOBAL_ARGS + "&page=" + page;
		}
	}

	public static String genSearchList(int page) {
		// Same page rule again: page 0 gives the bare searchlist URL.
		if (page == 0) {
			return HOST + "/searchlist.jsp?" + GLOBAL_ARGS;
		} else {
			return HOST + "/searchlist.jsp?" + GLOBAL_ARGS + "&page=" + page;
		}
	}

	public static String getImagePathById(int book_id) {
		// Local cover file path shared by BookLocalHelper.getCover and saveCover. Book 42 maps to
		// FileOperator.getRoot() + "cover/42.png".
		return FileOperator.getRoot() + "cover/" + book_id + ".png";
	}
}
