/*
 * Converts between epoch times, date strings in several fixed patterns, and short or relative
 * display text. The shared static SimpleDateFormat fields hold the patterns. parseTimeString,
 * which reads "yyyy-MM-dd HH:mm:ss" through stdFullSdf, is the common parser behind
 * isInTimeInterval, getWechatTime and getSimpleTime. Units differ between methods: TimeFormat and
 * getWechatTime's numeric input take seconds, while the rest take milliseconds. getGMTTime sets
 * sdfGMT to GMT, and that zone stays set on the shared field for later callers.
 */
package com.pelvolia.xdate.Utils;

import android.content.Context;
import android.util.Log;

import com.pelvolia.xdate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {
    private static final String TAG = "DateTimeUtil";

    public final static double TIME_R = 1000;
    public final static long SECONDS_IN_MINUTE = 60;
    public final static long SECONDS_IN_HOUR = SECONDS_IN_MINUTE * 60;
    public final static long SECONDS_IN_DAY = SECONDS_IN_HOUR * 24;
    /**
     * A month is taken as a flat 30 days and a year as 365 days, with no leap days.
     */
    public final static long SECONDS_IN_MONTH = SECONDS_IN_DAY * 30;
    public final static long SECONDS_IN_YEAR = SECONDS_IN_DAY * 365;
    /**
     * These formatters keep the device default time zone unless a method sets one. sdf is the
     * slash form that toStandardDateFormat picks when the input contains '/'.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    public static SimpleDateFormat stdSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat sdfOut = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
    public static SimpleDateFormat ymOut = new SimpleDateFormat("MMM dd", Locale.US);
    public static SimpleDateFormat stdUtc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static SimpleDateFormat stdFullSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static SimpleDateFormat stdPartSdf = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
    public static SimpleDateFormat mdSdf = new SimpleDateFormat("MM-dd", Locale.US);
    public static SimpleDateFormat msgTimeSdf = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat msgTimeFullSdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.US);
    public static SimpleDateFormat sdfGMT = new SimpleDateFormat("EEE d MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    /**
     * Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, compared in the default zone. A
     * null on either side gives false.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        boolean flag = false;
        if (date1 != null && date2 != null) {
            Calendar cal1 = Calendar.getInstance();
            cal1.setTime(date1);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTime(date2);
            flag = cal1.get(1) == cal2.get(1) && cal1.get(2) == cal2.get(2) && cal1.get(5) == cal2.get(5);
            return flag;
        } else {
            return flag;
        }
    }

    /**
     * Adds exactly 24 hours and checks whether the result falls on today. For example, 23:00
     * yesterday plus 24 h is 23:00 today, which gives true. date must not be null.
     */
    public static boolean isYestoday(Date date) {
        return isSameDate(new Date(date.getTime() + 24 * 60 * 60 * 1000), new Date());
    }

    /**
     * Both strings are parsed as "yyyy-MM-dd HH:mm:ss", and the absolute difference makes argument
     * order irrelevant. For example, 10:00:00 and 10:00:30 with millis 60000 give 30000 < 60000,
     * so the result is true. An unparsable side gives false.
     */
    public static boolean isInTimeInterval(String start_time, String end_time, int millis) {
        Date start = parseTimeString(start_time);
        Date end = parseTimeString(end_time);
        if (!CommonUtil.empty(start) && !CommonUtil.empty(end)) {
            return Math.abs(start.getTime() - end.getTime()) < millis;
        }
        return false;
    }

    /**
     * "03/15/2024" and "2024-03-15" both give "Mar 15, 2024". Any exception, including a null
     * value, leaves the result as "".
     */
    public static String toStandardDateFormat(String value) {
        String fmt = "";
        try {
            Date date;
            if (value.indexOf("/") > 0) {
                date = sdf.parse(value);
            } else
                date = stdSdf.parse(value);
            fmt = sdfOut.format(date);
        } catch (Exception ex) {
        }
        return fmt;
    }

    /**
     * The Calendar only carries the instant, so the text follows the time zone already set on the
     * given sdf.
     */
    public static String utcTimeFormat(long millis, SimpleDateFormat sdf) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(millis);
        return sdf.format(calendar.getTime());
    }

    /**
     * millis is read as seconds and scaled by 1000. For example, 86400 formats the instant one day
     * after the epoch.
     */
    public static String TimeFormat(long millis, SimpleDateFormat sdf) {
        return sdf.format(new Date(millis * 1000));
    }

    /**
     * Strips 'T' and 'Z', cuts any '+' offset, then reparses and reformats. For example,
     * "2024-03-15T10:20:30Z" with stdFullSdf and msgTimeSdf gives "10:20". A parse failure returns
     * "".
     */
    public static String timeFormat(String time, SimpleDateFormat parseSdf, SimpleDateFormat fmtSdf) {
        String stdTime = fullTime2Std(time);
        if (stdTime.indexOf("+") > (1)) {
            stdTime = stdTime.substring(0, time.indexOf("+"));
        }
        String tmp = "";
        try {
            tmp = fmtSdf.format(parseSdf.parse(stdTime));
        } catch (ParseException e) {
            Log.d("parse UTC time", "failed to parse time string: " + time);
        }
        return tmp;
    }

    public static String fullTime2Std(String datetime) {
        // replaceAll takes a regex and replaces every occurrence, so "2024-03-15T10:20:30Z"
        // becomes "2024-03-15 10:20:30".
        return datetime.replaceAll("T", " ").replaceAll("Z", "");
    }

    public static String getGMTTime(Date date) {
        String time = "";
        if (date == null)
            return time;
        sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdfGMT.format(date);
    }

    /**
     * The input is read as GMT and written in stdFullSdf's zone. With a UTC+8 default,
     * "2024-03-15T10:00:00Z" gives "2024-03-15 18:00:00". On failure the T/Z-stripped string is
     * returned.
     */
    public static String formatGMTTime(String time) {
        String str = fullTime2Std(time);
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = format.parse(str);
            str = getFormatTime(date, stdFullSdf);
        } catch (Exception ex) {
        }
        return str;
    }

    public static String formatGMTTime(long milis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(milis);
        // The output follows stdFullSdf's own time zone; the GMT Calendar only carries the
        // instant.
        return stdFullSdf.format(calendar.getTime());
    }

    public static String getFormatTime(Date date, SimpleDateFormat format) {
        String time = "";
        if (date == null)
            return time;
        return format.format(date);
    }

    //传入GMT+0时区的时间，转化为安卓设备自带的时区的时间
    public static String gmtToLocal(String strDate) {
        // A fresh formatter is used, so switching its zone below leaves the shared formatters
        // untouched. With a UTC+8 default, "2024-03-15 10:00:00" gives "2024-03-15 18:00:00".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = null;
        try {
            date = formatter.parse(strDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
            // A time in another form is returned as it came.
            return strDate;
        }
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(date.getTime());
    }

    /**
     * Returns null both for empty input and for a parse failure, which is logged.
     */
    public static Date parseTimeString(String timeString) {
        if (CommonUtil.empty(timeString))
            return null;
        try {
            return stdFullSdf.parse(timeString);
        } catch (ParseException e) {
            Log.e("DateUtil", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }


    public static String getWechatTime(Context context, String strDate) {
        long time = 0;
        // strDate is tried first as epoch seconds. If it is not a number, or is 0, it falls back
        // to parsing as a full date-time below.
        try {
            time = Long.valueOf(strDate) * 1000;
        } catch (NumberFormatException ex) {
        }
        if (time == 0) {
            Date date = parseTimeString(strDate);
            if (date != null) {
                time = date.getTime();
            }
        }
        // A time of zero or less means neither form worked, so the input is returned unchanged.
        if (time > 0) {
            long diff = System.currentTimeMillis() - time;

            if (diff < 60 * 1000) {
                // Rounding up means half a second shows as 1. The later buckets round down, so
                // 90,000 ms shows as 1 minute.
                int seconds = (int) Math.ceil(diff / 1000.0);
                return context.getResources().getQuantityString(R.plurals.secondsAgo, seconds, new Object[]{seconds});
            } else if (diff < 60 * 60 * 1000) {
                int minutes = (int) Math.floor(diff / (60 * 1000.0));
                return context.getResources().getQuantityString(R.plurals.minutesAgo, minutes, new Object[]{minutes});
            } else if (diff < 24 * 60 * 60 * 1000) {
                int hours = (int) Math.floor(diff / (60 * 60 * 1000.0));
                return context.getResources().getQuantityString(R.plurals.hoursAgo, hours, new Object[]{hours});
            } else if (diff < 30 * 24 * 60 * 60 * 1000L) {
                // Covers 1 to 30 days. That bound is written with 1000L because 2,592,000,000 ms
                // exceeds the int range.
                int days = (int) Math.floor(diff / (24 * 60 * 60 * 1000.0));
                return context.getResources().getQuantityString(R.plurals.daysAgo, days, new Object[]{days});
            } else if (diff < 365 * 24 * 60 * 60 * 1000L) {
                // Uses 30-day months, so 45 days shows as 1 month.
                int months = (int) Math.floor(diff / (30 * 24 * 60 * 60 * 1000.0));
                return context.getResources().getQuantityString(R.plurals.monthsAgo, months, new Object[]{months});
            } else {
                // Uses 365-day years, so 800 days shows as 2 years.
                int years = (int) Math.floor(diff / (365 * 24 * 60 * 60 * 1000.0));
                return context.getResources().getQuantityString(R.plurals.yearsAgo, years, new Object[]{years});
            }
        } else {
            return strDate;
        }
    }


    /**
     * timestamp is in milliseconds and is rendered in the given sdf's zone.
     */
    public static String fromTimestamp(long timestamp, SimpleDateFormat sdf) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return sdf.format(calendar.getTime());
    }

    /**
     * Function to get the next play round time in seconds
     *
     * @param waitUntilDayEnd indicate the round begin time is at day end.
     * @return The next round time is in seconds.
     */
    public static long getNextRoundTime(long lastModified, boolean waitUntilDayEnd) {
        Calendar calendar = Calendar.getInstance();
        long nextRoundTimeInSecond;

        if (waitUntilDayEnd) {
            try {
                long curTimems = calendar.getTimeInMillis();
                // Formats today's date and appends " 23:59:59", then reparses it to get the end of
                // today in the default zone. At 23:00:00 this gives 3599 s.
                Date endDate = stdFullSdf.parse(stdSdf.format(calendar.getTime()) + " 23:59:59");
                nextRoundTimeInSecond = (endDate.getTime() - curTimems) / 1000;
            } catch (ParseException e) {
                Log.e("DateTimeUtil", "Failed to get next play round time.", e);
                nextRoundTimeInSecond = 60;
            }
        } else {
            if (lastModified > 0) {
                long nowMilis = calendar.getTimeInMillis();

                // lastModified is in milliseconds, and only whole elapsed seconds count. Something
                // 20.5 s ago gives 60 - 20 = 40. After 60 s or more the result is zero or
                // negative.
                nextRoundTimeInSecond = 60 - (nowMilis - lastModified) / 1000;
            } else {
                nextRoundTimeInSecond = 60;
            }
        }

        return nextRoundTimeInSecond;
    }

    /**
     * Today shows "HH:mm", yesterday shows the localized word, and anything else shows "MMM dd".
     */
    public static String getSimpleTime(Context context, long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        if (isSameDate(calendar.getTime(), new Date())) {
            String time = msgTimeSdf.format(calendar.getTime());
            return time;
        } else if (isYestoday(calendar.getTime())) {
            return context.getResources().getString(R.string.yesterday);
        } else {
            String time = ymOut.format(calendar.getTime());
            return time;
        }
    }

    /**
     * Input that cannot be parsed is returned as given.
     */
    public static String getSimpleTime(Context context, String strDate) {
        Date date = parseTimeString(strDate);
        if (date != null) {
            return getSimpleTime(context, date.getTime());
        }
        return strDate;
    }


    public static boolean isChristmas() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        // MONTH is zero-based, hence the +1. The window is 17 to 26 December inclusive.
        if (month + 1 == 12 && (day >= 17 && day <= 26)) {
            return true;
        } else {
            return false;
        }
    }

    public static String calcVoiceLength(long durationMs) {
        float seconds = 0;
        // The Calendar is in UTC, so no time zone offset shifts the minutes; e.g. 3,660,000 ms
        // gives "3660". Lengths of a day or more wrap.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date duration = new Date(durationMs);
        calendar.setTime(duration);
        float minutes = calendar.get(Calendar.MINUTE);
        seconds = calendar.get(Calendar.SECOND);

        // Whole seconds only, since milliseconds are dropped. For example, 1,500 ms gives "1".
        int sTime = (int) (3600 * calendar.get(Calendar.HOUR_OF_DAY) + 60 * minutes + seconds);

        String strDuration = Integer.valueOf(sTime).toString();
        return strDuration;
    }
}
