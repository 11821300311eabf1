/*
 * Static helpers for strings, numbers, dates and URLs. Most of them treat null or whitespace-only
 * text as empty through isEmpty(String), and many return a fallback ("" or a default) instead of
 * throwing. The regex checks go through validate, which requires the whole input to match and
 * ignores case.
 */
package android.abook.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/**
	 * 格式化时间
	 */
	public static String adjustTime(long timeMilis) {
		String str = "";
		// Elapsed time in ms, bucketed: under 1 minute, whole minutes, whole hours up to 24 h,
		// otherwise month-day. Exactly one hour and future times (negative difference) both fall
		// to the MM-dd branch.
		long d_value=System.currentTimeMillis()-timeMilis;
		Log.d("wj","d_value"+d_value);
		if(d_value>=0&&d_value<60*1000){
			 str+="1分钟内";
		}else if(d_value>=60*1000&&d_value<3600*1000){
			str+=d_value/(60*1000)+"分钟前";
		}else if(d_value<=24*3600*1000&&d_value>3600*1000){
			// Integer division truncates: 2.5 hours (9,000,000 ms) gives "2小时前".
			str+=d_value/(60*60*1000)+"小时前";
		}else {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd");
			Date date = new Date(timeMilis);
			str+=format.format(date);
		}
		return str;
	}
	
	public static String format(String text) {
		if (isEmpty(text)) {
			return "";
		}
		return text.trim();
	}

	public static boolean isEmpty(String str) {
		if (str == null || str.trim().length() == 0) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		return false;
	}
	
	public static boolean isEmpty(List list) {
		if (list == null || list.size() == 0) {
			return true;
		}
		return false;
	}

	public static final boolean isSame(String text1, String text2) {
		// Null and blank strings count as equal to each other. Otherwise the trimmed texts are
		// compared, so " a" and "a " are the same.
		if (isEmpty(text1) && isEmpty(text2)) {
			return true;
		}
		if (isEmpty(text1) || isEmpty(text2)) {
			return false;
		}
		return text1.trim().equals(text2.trim());
	}

	public static final boolean isInt(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			// The text is parsed untrimmed, so " 12" is not blank but still returns false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static final boolean isLong(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			Long.parseLong(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static final boolean isDouble(String str) {
		if (isEmpty(str)) {
			return false;
		}
		try {
			Double.parseDouble(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static final boolean isNumber(String str) {
		// With matches() the whole string must be digits: "123" is true, "12a" and "" are false.
		String regex = "[0-9]+$";
		return validate(regex, str);
	}

	public static final boolean isEmail(String email) {
		// xxxx@xxxx.com
		String regex = "[(\\w-)+\\.]+@{1}[(\\w-)+\\.]+[a-z]{2,3}$";
		return validate(regex, email);
	}

	public static final boolean isUrl(String url) {
		// http://xxx.xxx.com
		String regex = "(http://)?[(\\w-)+\\./]+[a-z]{2,3}[/(\\w-\\.)+]*";
		return validate(regex, url);
	}

	public static final boolean validate(String regex, String str) {
		// The pattern is compiled again on every call.
		Pattern pa = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher ma = pa.matcher(str);
		return ma.matches();
	}

	/**
	 * URL EncodeUrl
	 */
	public static String encodeUrl(String p_URL, String p_enc) {
		String strUtl = p_URL;
		try {
			// If the charset is unsupported, the original URL is returned unchanged, because
			// strUtl starts as p_URL.
			if (isEmpty(p_URL)) {
				strUtl = "";
			} else {
				strUtl = URLEncoder.encode(p_URL, p_enc);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strUtl;
	}

	/**
	 * normal substring The start 0.
	 */
	public static String subString(String source, int p_Cnt) {
		// A null source or negative count gives "". Text shorter than the count comes back whole;
		// ("abcdef", 3) gives "abc".
		if (source == null || p_Cnt < 0) {
			source = "";
		} else {
			if (source.length() > p_Cnt) {
				source = source.substring(0, p_Cnt);
			}
		}
		return source;
	}

	public static String dateString2String(String p_DateStr, String p_format) {

		// The input must be in yyyy-MM-dd HH:mm:ss form. Any parse failure returns "" instead of
		// throwing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strDate = "";

		try {
			Date strtodate = formatter.parse(p_DateStr);
			strDate = dateFormat(strtodate, p_format);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return strDate;
	}

	public static String date2String(final java.util.Date p_Date) {

		Date _current = p_Date;
		if (p_Date == null) {
			// A null date means now.
			_current = Calendar.getInstance().getTime();
		}
		return dateFormat(_current);
	}

	public static String dateFormat(final java.util.Date p_Date) {

		return dateFormat(p_Date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String dateFormat(final java.util.Date p_Date,
			String formatStr) {
		String strDate = "";
		if (p_Date == null) {
			return strDate;
		}
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
		strDate = formatter.format(p_Date);
		return strDate;
	}

	/**
	 * String to Double
	 * 
	 * @param source : input
	 * @return double
	 */
	public static Double string2DoubleScale(final String source, int scale) {
		if (isEmpty(source))
			return 0d;
		else {
			// Rounds to scale decimals, then divides by 100: "1234.567" with scale 2 becomes 1234.57,
			// then 12.3457. Non-numeric text throws NumberFormatException.
			return new BigDecimal(source).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue() / 100d;
		}
	}
	
	/**
	 * String to Double
	 * 
	 * @param source : input
	 * @param scale : 
	 * @return double
	 */
	public static Integer toDoubleScale(final String source, int scale) {
		
		int i;
		// Blank text or a scale below 1 gives 0. Otherwise the text is rounded half-up to scale
		// decimals, multiplied by 100 and truncated: ("3.46", 1) becomes 3.5, then 350.
		if ((isEmpty(source))) {
			i=0;
		}else if((scale<1)){
			i=0;
		}
		
		else {
			Double _val= new BigDecimal(source).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue()*100d;
			i=_val.intValue();
		}
		return i;
	}

	public static String byte2XB(float size) {
		int kB = 1024;
		int MB = kB * kB;
		// Below 1 KB the raw float is printed (100 gives "100.0B"). 1536 gives calXB(1.5), which
		// is "1.5KB". Sizes of 1 GB or more fall back to raw bytes.
		if (size < kB)
			return size + "B";
		if (size < MB)
			return calXB(size / kB) + "KB";
		if (size < MB * kB)
			return calXB(size / MB) + "MB";
		return size + "B";
	}

	private static String calXB(float size) {
		// Cuts the decimal text to at most two fraction digits without rounding, so 1.4567 gives
		// "1.45". Inputs here lie between 1 and 1024, so the float text always has a dot and never
		// an exponent.
		String strSize = String.valueOf(size);
		int dotIndex = strSize.indexOf(".");
		String realSize = strSize.substring(0, dotIndex + 1);
		strSize = strSize.substring(dotIndex + 1);
		realSize += strSize.length() > 2 ? strSize.substring(0, 2) : strSize;
		return realSize;
	}

	/**
	 * parse object to float, 0 if it cannot be parsed
	 */
	public static final float toFloat(Object val, float defaultVal) {
		float result = defaultVal;
		try {
			if (val != null) {
				result = Float.parseFloat(val.toString().trim());
			}
		} catch (RuntimeException e) {
			// A parse failure returns 0, not defaultVal. defaultVal is returned only for a null
			// input.
			return 0;
		}
		return result;
	}

	public static final int toInt(Object val, int defaultVal) {
		int result = defaultVal;
		try {
			if (val != null) {
				// Unlike toFloat, a parse failure keeps defaultVal.
				result = Integer.parseInt(val.toString().trim());
			}
		} catch (RuntimeException e) {
		}
		return result;
	}

	public static final String toStr(Object val, String defaultVal) {
		String strReturn = defaultVal;
		try {
			if (val != null) {
				strReturn = val.toString().trim();
			}
		} catch (RuntimeException e) {
		}
		return strReturn;
	}

	public static String iso2Gbk(String in) {
		String out = "";
		try {
			// Re-reads the ISO-8859-1 bytes as GBK. A null input or a failed decode yields "".
			out = new String(in.getBytes("iso-8859-1"), "GBK");
		} catch (Exception e) {
		}
		return out;
	}

	public static String gbk2iso(String in) {
		String out = "";
		try {
			out = new String(in.getBytes("GBK"), "iso-8859-1");
		} catch (Exception e) {
		}
		return out;
	}

	/**
	 * mask null to empty
	 */
	public static String maskNull(String temStr) {
		String restr = "";
		if (null != temStr) {
			restr = temStr;
		}
		return restr;
	}

	/**
	 * mask url to right format
	 */
	public static final String maskUrl(final String strUrl) {
		String strReturn = "";
		if (isEmpty(strUrl)) {
			return strReturn;
		}
		strReturn = strUrl.trim().replaceAll("&amp;", "&").replaceAll(" ",
				"%20").trim();
		if (isEmpty(strReturn)) {
			return strReturn;
		}
		strReturn = strReturn.startsWith("http://") ? strReturn : "http://"
				+ strReturn;
		return strReturn;
	}
	/**
	 * 检测是否含有特殊字符
	 */
	public static boolean isSpeSign(String str){
		if (isEmpty(str)) {
			return false;
		}
		
		// find() reports true as soon as any one listed character appears, whether it is ASCII or
		// full-width punctuation.
		Pattern p = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
		Matcher m = p.matcher(str);
		return m.find();
		
	}
}
