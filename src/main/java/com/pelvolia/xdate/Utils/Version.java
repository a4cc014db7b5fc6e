/*
 * Checks the platform level and compares dotted version strings numerically, part by part from the
 * left. compareVersion needs exactly three parts on each side, while compareVersion2 accepts any
 * count as long as both sides have the same number. Both return true only when version1 is
 * strictly higher, so equal versions, empty input or mismatched part counts all give false.
 */
package com.pelvolia.xdate.Utils;

import android.os.Build;
import android.util.Log;

/**
 * 版本判断类
 */
public class Version {
	private Version() { }

	public static boolean hasVersionO() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}
	/**
	 *比较两个版本号,比较3位, 如: 1.8.0
	 * @param version1 版本号1
	 * @param version2 版本号2
	 * @return 如果version1高则返回true
	 */
	public static boolean compareVersion(String version1, String version2) {
		if(CommonUtil.empty(version1) || CommonUtil.empty(version2)) {
			return false;
		}
		String[] arg1 = version1.split("\\.");
		String[] arg2 = version2.split("\\.");
		if ( arg1.length != 3 || arg2.length != 3 ) {
			return false;
		}
		for (int i = 0 ; i < 3 ; i++ ) {
			// A non-numeric part makes Integer.valueOf throw NumberFormatException out of this
			// method; comparison is numeric, so "1.8.0" against "1.10.0" gives 8 < 10 and returns
			// false.
			int len1 = Integer.valueOf (arg1[i]);
			int len2 = Integer.valueOf (arg2[i]);
			if ( len1 > len2 ) {
				return true;
			} else if ( len1 < len2 ) {
				return false;
			}
		}
		return false;
	}

	/**
	 *比较两个版本号, 第几位都可以比较, 如: 1.8.0.1 与 1.8 比较, 必须逐级比较.
	 * @param version1 版本号1
	 * @param version2 版本号2
	 * @return 如果version1高则返回true
	 */
	public static boolean compareVersion2(String version1, String version2) {
		if(CommonUtil.empty(version1) || CommonUtil.empty(version2)) {
			return false;
		}
		try {
			String[] arg1 = version1.split("\\.");
			String[] arg2 = version2.split("\\.");
			if (arg1.length != arg2.length) {
				return false;
			}
			for (int i = 0 ; i < arg1.length ; i++ ) {
				int len1 = Integer.valueOf (arg1[i]);
				int len2 = Integer.valueOf (arg2[i]);
				if ( len1 > len2 ) {
					return true;
				} else if ( len1 < len2 ) {
					return false;
				}
			}
			return false;
		}
		catch (Exception e) {
			Log.e( "Version", "Check version error", e );
			return false;
		}
	}
}
