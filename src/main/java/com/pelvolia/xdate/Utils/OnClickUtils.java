/*
 * Debounces taps with one shared timestamp. isFastDoubleClick returns true for any call less than
 * 1000 ms after the last accepted one.
 */
package com.pelvolia.xdate.Utils;

public class OnClickUtils {

	// two click time < 1 seconds.
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < 1000 ) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
