/*
 * Formats and parses dates with SimpleDateFormat patterns and turns them into whole-second
 * timestamps. normalizeDate sends a date through its pattern and back, so any fields the pattern
 * leaves out are dropped; getTodayStartSeconds relies on this to get the start of today.
 */
package app.eg.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	static {
		TimeZone.getTimeZone("GMT+8");
		TimeZone.getTimeZone("GMT+0");
	}


	public static Date parseDate(String dateStr, String frm) throws ParseException {
		if (dateStr == null || "".equals(dateStr))
			return null;

		SimpleDateFormat sdf = new SimpleDateFormat(frm);

		return (Date) sdf.parseObject(dateStr);
	}

	/**
	 * The round trip through "yyyy-MM-dd" gives local midnight of that day. A parse failure is
	 * printed and null is returned.
	 */
	public static Date normalizeDate(Date d, String format) {
		String date = formatDate(d, format);
		try {
			return parseDate(date, format);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String formatDate(Date d, String frm) {
		SimpleDateFormat sdf = new SimpleDateFormat(frm);

		return sdf.format(d);
	}

	/**
	 * 获取今天日期的开始时间
	 */
	public static long getTodayStartSeconds() {
		Date date = normalizeDate(new Date(), "yyyy-MM-dd");
		return date.getTime() / 1000;
	}

	/**
	 * 获取从1970年至今的秒数
	 */
	public static long getNowSeconds() {
		Date date = new Date();
		// Integer division drops the milliseconds, so 1700000000123 ms becomes 1700000000 seconds.
		return date.getTime() / 1000;
	}

}
