package cn.drasato.woxue.student.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

	/** 毫秒时间按格式转为文字，如 "yyyy/MM/dd HH:mm:ss" */
	public static String longToString(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
