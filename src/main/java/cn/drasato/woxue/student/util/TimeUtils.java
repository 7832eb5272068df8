/*
 * Converts between millisecond times, Date objects and date text, using Locale.CHINA formats and
 * the device's default time zone.
 */
package cn.drasato.woxue.student.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，日期文字与时间的转换
 */
public class TimeUtils {

	/** 毫秒时间按格式转为文字，如 "yyyy/MM/dd HH:mm:ss" */
	public static String longToString(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** 日期的毫秒数 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/** 按 pattern 解析日期文字，得到毫秒数；解析失败时为 0 */
	public static Long stringToLong(String date, String pattern) {
		try {
			// A parse failure gives 0, which is also the value of the epoch itself.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}

	/** 把 "yyyy-MM-dd ..." 形式的日期改写成 pattern 的形式；解析失败时原样返回 */
	public static String stringToString(String date, String pattern) {
		try {
			// The parse reads only the leading "yyyy-MM-dd" part and ignores the rest, so any time
			// of day is dropped from the result.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(
					new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}
}
