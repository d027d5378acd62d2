/*
 * Formats the current moment as yyyy-MM-dd HH:mm in the named zone; an unknown zone ID falls back
 * to GMT.
 */
package com.selnenix.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	public static String getCurrentDate(String timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		return format.format(new Date());
	}
}
