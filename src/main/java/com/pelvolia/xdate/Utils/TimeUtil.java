/*
 * Formats and parses times with SimpleDateFormat in the default locale and time zone. TIME_FORMAT
 * is the default pattern. getTimeLong(format, time) parses a string into epoch milliseconds, and
 * the other methods format a millisecond value, using the current time when none is given. Each
 * call builds its own formatter, so no SimpleDateFormat instance is shared between callers.
 */
package com.pelvolia.xdate.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time utilities
 */
public class TimeUtil {

	public static long getTimeLong() {

		return System.currentTimeMillis();
	}

	public static int getTimeInt( String format ) {

		SimpleDateFormat formatter = new SimpleDateFormat( format );
		Date curDate = new Date( System.currentTimeMillis() );
		// The pattern must produce digits only: "HHmm" at 09:30 gives "0930", which becomes 930.
		// Non-numeric output throws NumberFormatException.
		return Integer.parseInt( formatter.format( curDate ) );
	}

	public static int getTimeInt( String timeString ,String format ) {

		SimpleDateFormat formatter = new SimpleDateFormat( format );
		// timeString must match TIME_FORMAT; if parsing fails, getTimeLong returns 0 and the epoch
		// instant is formatted instead.
		Date curDate = new Date( TimeUtil.getTimeLong(TimeUtil.TIME_FORMAT, timeString) );
		return Integer.parseInt( formatter.format( curDate ) );
	}

	/**
	 * 获取系统时间字符串(年-月-日 时:分:秒)
	 *
	 * @return String
	 */
	public static final String getTimeString() {

		SimpleDateFormat formatter = new SimpleDateFormat( TIME_FORMAT );
		Date curDate = new Date( getTimeLong() );
		return formatter.format( curDate );
	}


	public static final String getTimeString( long time ) {
		SimpleDateFormat formatter = new SimpleDateFormat( TIME_FORMAT );
		Date curDate = new Date( time );
		return formatter.format( curDate );
	}

	public static final String getTimeString( long time, String format ) {
		SimpleDateFormat formatter = new SimpleDateFormat( format );
		Date curDate = new Date( time );
		return formatter.format( curDate );
	}

	public static final String getTimeString( String format ) {
		SimpleDateFormat formatter = new SimpleDateFormat( format );
		Date curDate = new Date( getTimeLong() );
		return formatter.format( curDate );
	}

	public static Long getTimeLong( String format, String time ) {
		SimpleDateFormat sdf = new SimpleDateFormat( format );
		try {
			return sdf.parse( time ).getTime();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			// 0 is returned on any parse failure, which cannot be told apart from a real
			// epoch-zero time.
			return 0l;
		}
	}

	/**
	 * Both steps use the default time zone, so the value is only re-expressed from one pattern in
	 * another; unparsable input yields the epoch formatted with formatLocal.
	 */
	public static String getTimeLocalString( String formatUtc, String timeUtc,
								  String formatLocal ) {
		long time = getTimeLong(formatUtc, timeUtc);
		return getTimeString(time, formatLocal);
	}

	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
