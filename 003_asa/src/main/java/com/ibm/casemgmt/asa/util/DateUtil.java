/*
 * Converts between Date and text using fixed month-first patterns, with HH meaning a 24-hour
 * clock. Each call builds a new SimpleDateFormat because those instances must not be shared
 * between threads.
 */
package com.ibm.casemgmt.asa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static String DEFAULT_DATETIME_FORMAT = "MM/dd/yyyy HH:mm:ss";
	private static String DEFAULT_DATE_FORMAT = "MM/dd/yyyy";

	/**
	 * Returns a negative, zero or positive number, as Date.compareTo does. Both strings must match
	 * "MM/dd/yyyy HH:mm:ss", or a ParseException is thrown.
	 */
	public static int compareDate(String dateStr1, String dateStr2) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
		Date date1 = format.parse(dateStr1);
		Date date2 = format.parse(dateStr2);
		return date1.compareTo(date2);
	}

	public static String formatDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
		return format.format(date);
	}
	
	public static Date parseDateTime(String date) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATETIME_FORMAT);
		return format.parse(date);
	}
	
	/**
	 * The pattern is supplied by the caller; an invalid pattern makes the SimpleDateFormat
	 * constructor throw IllegalArgumentException.
	 */
	public static String formatDate(Date date, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		return formatter.format(date);
	}

}
