/*
 * Formats epoch seconds into the app's date and time strings. It also builds the start and end
 * seconds of a booking slot from clock texts such as "9:00" on a day counted from today.
 */
package com.android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化; every input is epoch seconds, shown in the device time zone
 */
public class TimeUtils {

	private static String format(long seconds, String pattern) {
		// Seconds are turned into milliseconds for Date. Locale.CHINA fixes the digits and month
		// text, while the time zone is still the device's.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
	}

	/** yyyy-MM-dd */
	public static String paserTime(long seconds) {
		return format(seconds, "yyyy-MM-dd");
	}

	/** HH:mm */
	public static String paserTimeLM(long seconds) {
		return format(seconds, "HH:mm");
	}

	/** yyyy-MM-dd HH:mm */
	public static String paserTimeTwtee(long seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	/** 两位小时 HH */
	public static String paserSpecialTime(long seconds) {
		return format(seconds, "HH");
	}

	/** MM月dd日 HH:mm */
	public static String paserTimeInfo(long seconds) {
		return format(seconds, "MM月dd日 HH:mm");
	}

	/** MM月dd日 HH:mm, from seconds as text */
	public static String paserTimeInfo(String seconds) {
		// Text that isn't a whole number, including null, makes Long.parseLong throw a
		// NumberFormatException.
		return paserTimeInfo(Long.parseLong(seconds));
	}

	/**
	 * 预约时段: begin/end like "9:00"/"10:00" on today+dayOffset → {start, end} as epoch seconds
	 */
	public static String[] getAppointTime(int dayOffset, String begin, String end) {
		return new String[] { String.valueOf(clockToSeconds(dayOffset, begin)),
				String.valueOf(clockToSeconds(dayOffset, end)) };
	}

	private static long clockToSeconds(int dayOffset, String clock) {
		// "9:00" splits into "9" and "00"; a bare "9" has no minutes part and gets minute 0.
		String[] parts = clock.trim().split(":");
		Calendar cal = Calendar.getInstance();
		// Calendar rolls past the end of the month, so an offset of 1 on a month's last day gives
		// the 1st of the next month.
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		cal.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Example: offset 1 with "10:00" gives tomorrow at 10:00:00 local time, then divides by
		// 1000 to get seconds.
		return cal.getTimeInMillis() / 1000;
	}

}
