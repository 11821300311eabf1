/*
 * Inspects the device's connectivity: the active network's type and subtype, whether a Wi-Fi or
 * mobile connection is up or coming up, and which carrier access point is preferred. getAllAPNTag
 * reads rows from the preferred-APN content provider and maps each row's apn or name onto an
 * ApnTag, telling a WAP tag from its NET twin by whether both proxy and port are set. On Wi-Fi it
 * skips the query and reports INTERNET. getCurrentUsedAPNTag returns the first tag, or null when
 * there is none.
 */
package android.abook.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetUtil {
	private static final String TAG = "NetCheckor";
	
	/**
	 * Each WAP value is reported only for an APN row with both proxy and port set; the matching
	 * NET value covers the direct name and a WAP name lacking those, and UNKNOW covers rows
	 * matching none of the names.
	 */
	public static enum ApnTag{
		CMWAP,
		CMNET,
		UNIWAP,
		UNINET,
		CTWAP,
		CTNET,
		_3GWAP,
		_3GNET,
		INTERNET,
		UNKNOW;
	}
	
	
	/**
	 * Returns {type, subtype} of the active network, or null when none is active, so callers must
	 * check before indexing.
	 */
	public static int[] getNetworkType(Context ctx) {
		ConnectivityManager mConnectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info == null) {
			Log.d(TAG, "NetworkInfo is null.");
			return null;
		}
		int[] ret = new int[2];
		ret[0] = info.getType();
		ret[1] = info.getSubtype();
		return ret;
	}

	public static boolean checkNetworkType(Context ctx) {
		boolean av = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info == null) {
			Log.d(TAG, "NetworkInfo is null.");
			return av;
		}
		
		int netType = info.getType();
		int netSubType = info.getSubtype();
		Log.d(TAG, "netType:" + netType + ", netSubType:" + netSubType );
		// NETWORK_TYPE_UNKNOWN and TYPE_MOBILE are both 0, so the later branches match mobile
		// connections, whatever their subtype (LTE, HSPA and the rest too). Any other network type
		// returns false.
		if (ConnectivityManager.TYPE_WIFI == netType) {
			Log.d(TAG, "TYPE_WIFI");
			// isConnectedOrConnecting is also true while the link is still being set up, so true
			// does not promise that traffic can flow yet.
			av = info.isConnectedOrConnecting();
		} else if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN
				 && TelephonyManager.NETWORK_TYPE_CDMA == netSubType) {
			Log.d(TAG, "NETWORK_TYPE_CDMA");
			av = info.isConnectedOrConnecting();
		}else if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN
				 && TelephonyManager.NETWORK_TYPE_GPRS == netSubType) {
			Log.d(TAG, "NETWORK_TYPE_GPRS");
			av = info.isConnectedOrConnecting();
		}else if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN
				 && TelephonyManager.NETWORK_TYPE_EDGE == netSubType) {
			Log.d(TAG, "NETWORK_TYPE_EDGE");
			av = info.isConnectedOrConnecting();
		}else if (netType == TelephonyManager.NETWORK_TYPE_UNKNOWN
				 && TelephonyManager.NETWORK_TYPE_UMTS == netSubType) {
			Log.d(TAG, "NETWORK_TYPE_UMTS");
			av = info.isConnectedOrConnecting();
		}else if (netType == ConnectivityManager.TYPE_MOBILE) {
			av = info.isConnectedOrConnecting();
		}

		return av;
	}

	/**
	 * The query below reads name, apn, proxy and port from the rows at this URI.
	 */
	private static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	private static ApnTag[] getAllAPNTag(Context ctx, Uri uri) {
		ApnTag[] allAPNs = null;
		int[] netType = NetUtil.getNetworkType(ctx);

		// Wi-Fi short-circuits to a single INTERNET tag without touching the APN provider; a null
		// network type falls through to the query.
		if (netType != null && netType[0] == ConnectivityManager.TYPE_WIFI) {
			allAPNs = new ApnTag[1];
			allAPNs[0] = ApnTag.INTERNET;
			return allAPNs;
		}

		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { "name", "apn", "proxy",
				"port" }, null, null, null);

		// A null cursor returns null, as an empty one does further down.
		if (cursor == null) {
			return null;
		}
		int count = cursor.getCount();
		if (count > 0) {
			allAPNs = new ApnTag[count];
			int i = 0;
			while (cursor.moveToNext()) {
				String name = StringUtil.maskNull(cursor.getString(0));
				String apn = StringUtil.maskNull(cursor.getString(1));
				String proxy = StringUtil.maskNull(cursor.getString(2));
				String port = StringUtil.maskNull(cursor.getString(3));
				
				Log.d(TAG, "cursor name:" + name + ",apn:" + apn + ",proxy:" + proxy + ",port:" + port);
				// wap APNs count as wap only when a proxy and port are configured
				if ("CMWAP".equals(apn.toUpperCase()) || "CMWAP".equals(name.toUpperCase())) {
					// Rows are tested in the order of this chain and the first match wins, with
					// apn and name compared upper-cased: an apn of cmwap with proxy and port set
					// becomes CMWAP, while the same row with an empty port becomes CMNET.
					allAPNs[i] = !StringUtil.isEmpty(proxy)
							&& !StringUtil.isEmpty(port) ? ApnTag.CMWAP
							: ApnTag.CMNET;
				}else if ("CMNET".equals(apn.toUpperCase()) || "CMNET".equals(name.toUpperCase())) {
					allAPNs[i] = ApnTag.CMNET;
				}else if ("UNIWAP".equals(apn.toUpperCase()) || "UNIWAP".equals(name.toUpperCase())) {
					allAPNs[i] = !StringUtil.isEmpty(proxy)
					&& !StringUtil.isEmpty(port) ? ApnTag.UNIWAP
					: ApnTag.UNINET;
				}else if ("UNINET".equals(apn.toUpperCase()) || "UNINET".equals(name.toUpperCase())) {
					allAPNs[i] = ApnTag.UNINET;
				}else if ("CTWAP".equals(apn.toUpperCase()) || "CTWAP".equals(name.toUpperCase())) {
					allAPNs[i] = !StringUtil.isEmpty(proxy)
                    && !StringUtil.isEmpty(port) ? ApnTag.CTWAP
                    : ApnTag.CTNET;
				}else if ("CTNET".equals(apn.toUpperCase()) || "CTNET".equals(name.toUpperCase())) {
					allAPNs[i] = ApnTag.CTNET;
				}else if ("3GWAP".equals(apn.toUpperCase()) || "3GWAP".equals(name.toUpperCase())) {
					allAPNs[i] = !StringUtil.isEmpty(proxy)
                    && !StringUtil.isEmpty(port) ? ApnTag._3GWAP
                    : ApnTag._3GNET;
				}else if ("3GNET".equals(apn.toUpperCase()) || "3GNET".equals(name.toUpperCase())) {
					allAPNs[i] = ApnTag._3GNET;
				}else if ("INTERNET".equals(apn.toUpperCase()) || "INTERNET".equals(name.toUpperCase())) {
					allAPNs[i] = ApnTag.INTERNET;
				}else if ("T-MOBILE US".equals(name.toUpperCase()) || "EPC.TMOBILE.COM".equals(apn.toUpperCase())) {
					allAPNs[i] = ApnTag.INTERNET;
				}else{
					allAPNs[i] = ApnTag.UNKNOW;
				}
				Log.d(TAG, "array[" + i + "]:" + allAPNs[i]);
				
				// i follows the cursor position, so the array holds one tag per row in cursor
				// order, sized exactly by getCount.
				i++;
			}

			if (cursor != null) {
				cursor.close();
			}
			return allAPNs;
		} else {
			// An empty result is closed and reported as null, the same as a missing cursor.
			cursor.close();
			return null;
		}
	}

	public static ApnTag getCurrentUsedAPNTag(Context ctx) {
		Log.d(TAG, "getCurrentUsedAPNType start");
		// On Wi-Fi this is INTERNET; null comes from a null or empty query result.
		ApnTag[] tags = getAllAPNTag(ctx, PREFERRED_APN_URI);
		if (tags == null || tags.length < 1) {
			return null;
		} else {
			// return the first one in the tags
			return tags[0];
		}
	}

}
