/*
 * Reports the device's connection kind by reading ConnectivityManager state, after checking that
 * the app holds ACCESS_NETWORK_STATE. getNetType does the work and returns a two-slot array: slot
 * 0 is a code ("2" for connected Wi-Fi, "1" for connected mobile, "Unknown" otherwise), and slot 1
 * is the mobile subtype name or "Unknown". The boolean helpers call getNetType afresh and test
 * only slot 0, so nothing is cached and each answer reflects the state at call time.
 */
package com.pelvolia.xdate.Utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * 是否是wifi连接
	 *
	 * @param context Context
	 * @return true wifi连接
	 */
	public static boolean isWifi(Context context) {
		if ("2".equals(NetworkUtils.getNetType(context)[0])) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * 是否是移动网络连接
	 * @param context
	 * @return true 移动网络连接
	 */
	public static boolean isMobile(Context context){
		if ("1".equals(NetworkUtils.getNetType(context)[0])) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * 是否有网络连接（移动网络连接或者wifi连接）
	 *
	 * @param context
	 * @return true网络可连接
	 */
	public static boolean isNetAvailable(Context context) {
		if ("1".equals(NetworkUtils.getNetType(context)[0]) || "2".equals(NetworkUtils.getNetType(context)[0])) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 取得网络的类别wifi或者移动网络
	 *
	 * @param context Context
	 * @return 网络类别wifi或者移动网络
	 */
	public static String[] getNetType(Context context) {
		PackageManager pm = context.getPackageManager();
		// When the permission is missing, the method returns {"Unknown","Unknown"} without asking
		// the connectivity service anything.
		boolean permission = (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
			context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

		String[] netType = {"Unknown", "Unknown"};

		if (!permission) {
			netType[0] = "Unknown";
			return netType;
		}

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context
			.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			netType[0] = "Unknown";
			return netType;
		}

		// Wi-Fi is checked before mobile, so when both report CONNECTED the result is "2" and slot
		// 1 stays "Unknown".
		NetworkInfo net_info_wifi = connManager
			.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (net_info_wifi != null
			&& net_info_wifi.getState() == NetworkInfo.State.CONNECTED) {
			netType[0] = "2";
			return netType;
		}

		NetworkInfo net_info_mobile = connManager
			.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (net_info_mobile != null
			&& net_info_mobile.getState() == NetworkInfo.State.CONNECTED) {
			netType[0] = "1";
			// Slot 1 is filled only in this branch, with the radio subtype name taken from the
			// mobile NetworkInfo.
			netType[1] = net_info_mobile.getSubtypeName();
			return netType;
		}
		return netType;
	}
}
