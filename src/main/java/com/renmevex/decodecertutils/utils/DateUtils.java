package com.renmevex.decodecertutils.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * The date as "yyyy-MM-dd HH:mm:ss" in the default time zone.
	 */
	public static String parseTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
