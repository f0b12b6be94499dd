/*
 * Turns millisecond timestamps into display strings for different screens, each choosing a pattern
 * by how many calendar days the time lies before today. daysBeforeToday compares local midnights
 * built by startOfDay, and isThisYear compares calendar years, both in the default time zone.
 * Every pattern goes through formatTime, which builds a new SimpleDateFormat per call, so the
 * methods hold no shared formatter state.
 */
package com.lorvivia.zjh.property.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数均为毫秒
 */
public class TimeUtils {
	/**
	 * Durations in milliseconds, used only to bucket the "today" case of formatLogicTime2.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/** 按pattern格式化，如"yyyy-MM-dd HH:mm:ss" */
	public static String formatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * 动态列表的发布时间：今天内为"刚刚"/"5分钟前"/"3小时前"，昨天为"昨天 08:30"，
	 * 今年为"05-12 08:30"，更早为"2015-05-12 08:30"
	 */
	public static String formatLogicTime2(long millis) {
		// Calendar days, not elapsed time: 23:59 yesterday is days 1 even one minute later.
		int days = daysBeforeToday(millis);
		if (days == 0) {
			// A timestamp later today gives a negative diff, which falls under MINUTE and shows
			// "刚刚".
			long diff = System.currentTimeMillis() - millis;
			if (diff < MINUTE) {
				return "刚刚";
			} else if (diff < HOUR) {
				// Integer division truncates: a diff of 330000 ms gives 330000 / 60000 = 5, so
				// "5分钟前"; 2h59m gives "2小时前".
				return diff / MINUTE + "分钟前";
			}
			return diff / HOUR + "小时前";
		} else if (days == 1) {
			return "昨天 " + formatTime(millis, "HH:mm");
		} else if (isThisYear(millis)) {
			return formatTime(millis, "MM-dd HH:mm");
		}
		return formatTime(millis, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 发布历史的日期头：调用方把前两个字放大显示，所以为"今天"/"昨天"或"日"+"月"，如"123月"(3月12日)
	 */
	public static String formatLogicTime3(long millis) {
		int days = daysBeforeToday(millis);
		if (days == 0) {
			return "今天";
		} else if (days == 1) {
			return "昨天";
		}
		// dd always pads to two digits, so the first two characters are always the day: March 5
		// gives "053月".
		return formatTime(millis, "ddM月");
	}

	/** 大图预览标题栏的时间，如"2015-05-12 08:30" */
	public static String formatLogicTime4(long millis) {
		return formatTime(millis, "yyyy-MM-dd HH:mm");
	}

	/** 列表中的日期时间："今天 08:30"/"昨天 08:30"/"2015-05-12 08:30" */
	public static String formatLogicTime5(long millis) {
		int days = daysBeforeToday(millis);
		if (days == 0) {
			return "今天 " + formatTime(millis, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + formatTime(millis, "HH:mm");
		}
		return formatTime(millis, "yyyy-MM-dd HH:mm");
	}

	/** 首页滚动条的时间：今天为"08:30"，其他为"05-12 08:30" */
	public static String formatLogicTime6(long millis) {
		if (daysBeforeToday(millis) == 0) {
			return formatTime(millis, "HH:mm");
		}
		return formatTime(millis, "MM-dd HH:mm");
	}

	/** 距今天的天数：今天0，昨天1，将来为负 */
	private static int daysBeforeToday(long millis) {
		// Both ends are taken to local midnight, so the hour of day never changes the count.
		long todayStart = startOfDay(System.currentTimeMillis());
		long dayStart = startOfDay(millis);
		// Rounding rather than truncating keeps the count whole when a day between the two
		// midnights is 23 or 25 hours long because of a daylight-saving change.
		return (int) Math.round((todayStart - dayStart) / (24.0 * HOUR));
	}

	private static long startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static boolean isThisYear(long millis) {
		Calendar c = Calendar.getInstance();
		// The current year is read before the calendar is moved to millis.
		int year = c.get(Calendar.YEAR);
		c.setTimeInMillis(millis);
		return c.get(Calendar.YEAR) == year;
	}
}
