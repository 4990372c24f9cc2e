/*
 * Formats and parses dates for display, mostly with the default pattern yyyy-MM-dd HH:mm:ss and
 * Locale.CHINA. All parsing goes through getDate, which every getCalendar, getWeekIndex, getHour
 * and getMinute overload relies on. All formatting goes through getString(format, Date).
 * getHowLongDaysTime builds elapsed-time labels and getNewDateString builds day labels near today.
 * The substring helpers rely on the default pattern's fixed character positions instead of
 * parsing.
 */
package com.norneren.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * Indexed by day offset 0, 1 or 2 from today.
	 */
	private static String[] DAYS = { "今天", "明天", "后天" };
	/**
	 * Indexed by 2 plus the offset, so -2 maps to index 0 and -1 to index 1.
	 */
	private static String[] DAYS_2 = { "前天", "昨天" };
	/**
	 * Monday first; callers convert Calendar's Sunday-is-1 numbering into this order.
	 */
	private static String[] WEEKS = { "一", "二", "三", "四", "五", "六", "日" };
	public static String DefaultFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 小时分钟+毫秒时间 (例：15:11)
	 * 
	 * @param time
	 *            毫秒时间
	 */
	public static String getHm(long time) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINA);
		return df.format(new Date(time));
	}

	public static String getHowLongDaysTime(String formatedString) {
		// Parses with the default pattern; an unparsable string becomes the current time and so
		// gets the first label.
		long time = getCalendar(formatedString).getTimeInMillis();
		long current = Calendar.getInstance().getTimeInMillis();
		long value = current - time;
		String formattedStr;
		// A future time gives a negative value and also takes this first branch.
		if (value < 60 * 1000) {
			formattedStr = "刚刚";
		} else if (value < 60 * 60 * 1000) {
			int minus = (int) (value / (60 * 1000));
			formattedStr = minus + "分钟前";
		} else if (value < 24 * 60 * 60 * 1000) {
			int minus = (int) (value / (60 * 60 * 1000));
			formattedStr = minus + "小时前";
		} else if (value < 7 * 24 * 60 * 60 * 1000) {
			int minus = (int) (value / (24 * 60 * 60 * 1000));
			formattedStr = minus + "天前";
		} else {
			formattedStr = getMdHm(formatedString);
		}
		return formattedStr;
	}

	/**
	 * 时分(例：15:11)
	 * 
	 * @param formatedString
	 *            格式化的日期字符串
	 */
	public static String getHm(String formatedString) {
		// Characters 11 to 15 of the default pattern are HH:mm; a shorter string makes substring
		// throw StringIndexOutOfBoundsException.
		return formatedString.substring(11, 16);
	}

	/**
	 * 年月日(例：2015-03-26)
	 * 
	 * @param formatedString
	 *            格式化的日期字符串
	 */
	public static String getYMD(String formatedString) {
		return formatedString.substring(0, 11);
	}

	/**
	 * 月-日 时:分(例：03-26 15:11)
	 * 
	 * @param formatedString
	 *            格式化的日期字符串
	 */
	public static String getMdHm(String formatedString) {
		// Characters 5 to 15 of the default pattern are MM-dd HH:mm.
		return formatedString.substring(5, 5 + 11);
	}

	/**
	 * 月-日(例：03-26)
	 * 
	 * @param formatedString
	 *            格式化的日期字符串
	 */
	public static String getMd(String formatedString) {
		// Characters 5 to 9 of the default pattern are MM-dd.
		return formatedString.substring(5, 5 + 5);
	}

	/**
	 * 获取指定格式的日期Date
	 * 
	 * @param format
	 *            日期格式
	 * @param str
	 *            格式化的日期字符串
	 */
	public static Date getDate(String format, String str) {
		if (TextUtils.isEmpty(str))//为空时返回null
		{
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		Date date = null;
		try {
			// A parse failure falls back to the current time instead of null, so only a null or
			// empty string yields null.
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	/**
	 * 获取默认格式(yyyy-MM-dd HH:mm:ss)的日期Date
	 * 
	 * @param str
	 *            格式化的日期字符串
	 */
	public static Date getDate(String str) {
		return getDate(DefaultFormat, str);
	}

	/**
	 * 获取指定格式的日期字符串
	 * 
	 * @param format
	 *            日期格式
	 * @param date
	 *            日期Date
	 */
	public static String getString(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
		return sdf.format(date);
	}

	/**
	 * 获取指定格式的日期字符串
	 * 
	 * @param format
	 *            日期格式
	 * @param mills
	 *            long 类型日期的毫秒数
	 */
	public static String getString(String format, long mills) {
		Date date = new Date(mills);
		return getString(format, date);
	}

	/**
	 * 获取默认格式(yyyy-MM-dd HH:mm:ss)的日期字符串
	 * 
	 * @param date
	 *            日期Date
	 */
	public static String getString(Date date) {
		return getString(DefaultFormat, date);
	}

	/**
	 * 获取默认格式(yyyy-MM-dd HH:mm:ss)的日期字符串
	 * 
	 * @param mills
	 *            long 类型日期的毫秒数
	 */
	public static String getString(long mills) {
		return getString(DefaultFormat, mills);
	}

	/**
	 * 获取默认格式(yyyy-MM-dd HH:mm:ss)的日期字符串
	 * 
	 * @param calendar
	 *            日历
	 */
	public static String getString(Calendar calendar) {
		return getString(calendar.getTime());
	}

	/**
	 * 获取指定格式的日期字符串
	 * 
	 * @param format
	 *            日期格式 (yyyy-MM-dd)
	 * @param calendar
	 *            日历
	 */
	public static String getString(String format, Calendar calendar) {
		return getString(format, calendar.getTime());
	}

	/**
	 * 获取指定格式的日期字符串
	 * 
	 * @param before
	 *            日期格式 (yyyyMMddHHmmss)
	 * @param after
	 *            日期格式 (yyyy-MM-dd)
	 * @param source
	 *            格式化日期
	 */
	public static String getString(String before, String after, String source) {
		// Parses source with the before pattern and formats it with the after pattern; an
		// unparsable source becomes the current time.
		return getString(after, getDate(before, source));
	}

	/**
	 * 计算两个日期的天数差值
	 * 
	 * @param stdDate
	 *            被减数日期
	 * @param desDate
	 *            减数日期
	 */
	public static int getDaysBetween(Date stdDate, Date desDate) {
		// Counts calendar days from desDate to stdDate, ignoring the time of day; the result is
		// positive when stdDate is later.
		int days = 0;

		Calendar ca1 = getCalendar(stdDate);
		Calendar ca2 = getCalendar(desDate);

		if (ca1.get(Calendar.YEAR) == ca2.get(Calendar.YEAR)) // 是否同年
		{
			days = ca1.get(Calendar.DAY_OF_YEAR)
					- ca2.get(Calendar.DAY_OF_YEAR);
		} else if (ca1.get(Calendar.YEAR) > ca2.get(Calendar.YEAR)) // 如果stdDate大于desDate
		{
			days = ca1.get(Calendar.DAY_OF_YEAR)
					- ca2.get(Calendar.DAY_OF_YEAR);
			// Example: stdDate on day 2 of the next year and desDate on day 365 of a 365-day year
			// give 2 - 365 = -363, and adding that year's 365 days gives 2.
			Calendar tmp = (Calendar) ca2.clone();
			while (tmp.get(Calendar.YEAR) < ca1.get(Calendar.YEAR)) {
				days += tmp.getActualMaximum(Calendar.DAY_OF_YEAR);
				tmp.add(Calendar.YEAR, 1);
			}
		} else // 如果 stdDate小于desDate
		{
			days = ca1.get(Calendar.DAY_OF_YEAR)
					- ca2.get(Calendar.DAY_OF_YEAR);
			// Mirror case: subtracting the length of each year from stdDate's year up to desDate's
			// makes the result negative.
			Calendar tmp = (Calendar) ca1.clone();
			while (tmp.get(Calendar.YEAR) < ca2.get(Calendar.YEAR)) {
				days -= tmp.getActualMaximum(Calendar.DAY_OF_YEAR);
				tmp.add(Calendar.YEAR, 1);
			}
		}
		return days;
	}

	/**
	 * 计算与当前时间的天数差值
	 * 
	 * @param format
	 *            日期格式
	 * @param date
	 *            另对比日期的字符串
	 */
	public static int getDaysBetween(String format, String date) {
		// Today minus the parsed date, so past dates give positive numbers.
		return getDaysBetween(new Date(), getDate(format, date));
	}

	/**
	 * 获取日历
	 */
	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * 获取指定日期的日历
	 * 
	 * @param date
	 *            格式化日期字符串(yyyy-MM-dd HH:mm:ss)
	 */
	public static Calendar getCalendar(String date) {
		return getCalendar(getDate(date));
	}

	/**
	 * 获取指定日期的日历
	 * 
	 * @param format
	 *            日期格式
	 * @param date
	 *            格式化日期
	 */
	public static Calendar getCalendar(String format, String date) {
		return getCalendar(getDate(format, date));
	}

	/**
	 * 获取(星期日-星期六)的索引(1-7)
	 */
	public static int getWeekIndex(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		// Sunday is 1 and Saturday is 7.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int getHour(String date) {
		return getCalendar(date).get(Calendar.HOUR_OF_DAY);
	}

	public static int getHour(String formate, String date) {
		return getCalendar(formate, date).get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(String date) {
		return getCalendar(date).get(Calendar.MINUTE);
	}

	public static int getMinute(String formate, String date) {
		return getCalendar(formate, date).get(Calendar.MINUTE);
	}

	/**
	 * 获取(星期日-星期六)的索引(1-7)
	 * 
	 * @param date
	 *            格式化日期(yyyy-MM-dd HH:mm:ss)
	 */
	public static int getWeekIndex(String date) {
		Date D = getDate(date);
		return getWeekIndex(D);
	}

	/**
	 * 获取(星期日-星期六)的索引(1-7)
	 */
	public static int getWeekIndex(String format, String date) {
		Date D = getDate(format, date);
		return getWeekIndex(D);
	}

	public static String getNewDateString(String formatDate,
			String formatDateWeek, String format, String date,
			boolean isWeekXQ, boolean isDateTime, boolean isTime) {
		String string = null;
		String k = isWeekXQ ? "星期%s" : "周%s";
		Date D = getDate(format, date);

		// n is the parsed date minus today: -1 for yesterday, 1 for tomorrow.
		int n = getDaysBetween(D, new Date());
		if (n >= -2 && n <= 2) {

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_WEEK, n);
			// Today shifted by n days has the parsed date's weekday; subtracting 2 turns Monday's
			// 2 into index 0, and Sunday's -1 becomes 6.
			int i = cal.get(Calendar.DAY_OF_WEEK) - 2;
			if (i < 0) {
				i = 6;
			}

			// formatDateWeek must take two %s placeholders, the day word and then the weekday. The
			// time comes from getHm on the raw string, so HH:mm must sit at the default pattern's
			// positions whatever format is.
			if (isDateTime && isTime) {
				string = String
						.format(formatDateWeek,
								n < 0 ? DAYS_2[2 + n] : DAYS[n],
								String.format(k, WEEKS[i]))
						+ "  " + TimeUtil.getHm(date);
			} else if (isDateTime) {
				string = String.format(formatDateWeek, n < 0 ? DAYS_2[2 + n]
						: DAYS[n], String.format(k, WEEKS[i]));
			} else if (isTime) {
				string = (n < 0 ? DAYS_2[2 + n] : DAYS[n]) + "  " + TimeUtil.getHm(date);
			} else {
				string = n < 0 ? DAYS_2[2 + n] : DAYS[n];
			}

		} else {
			// Beyond two days in either direction, the parsed date is simply formatted with
			// formatDate.
			string = getString(formatDate, D);
		}

		return string;
	}

	public static String getWeekStr(String data, boolean isWeekXQ) {

		int n = getWeekIndex(data) - 2;
		String k = isWeekXQ ? "星期%s" : "周%s";
		// Same Monday-first mapping as getNewDateString: Sunday gives -1, which is mapped to 6.
		return String.format(k, WEEKS[n < 0 ? 6 : n]);
	}

	public static String getWeekStr(String format, String data, boolean isWeekXQ) {

		int n = getWeekIndex(format, data) - 2;
		String k = isWeekXQ ? "星期%s" : "周%s";
		return String.format(k, WEEKS[n < 0 ? 6 : n]);
	}

	public static int getCurrentHHTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.CHINA);
		Date date= new Date(System.currentTimeMillis());
		String hh = sdf.format(date);
		// Returns the current hour from 0 to 23; the two-digit string parses without its leading
		// zero.
		return Integer.parseInt(hh);
	}
}
