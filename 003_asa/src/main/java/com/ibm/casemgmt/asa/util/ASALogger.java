/*
 * Static helpers that wrap a log4j Logger and pass every message through filter. The filter turns
 * CR and LF into underscores and HTML-escapes the text, which keeps each entry on one line. The
 * debug, entering and exiting helpers test isDebugEnabled first, so joining and escaping are
 * skipped when debug is off. Parameters and return values are passed as flat name/value arrays and
 * rendered by appendVar.
 */
package com.ibm.casemgmt.asa.util;

import java.util.Arrays;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Logger;

public class ASALogger {

	/**
	 * Joins the messages with bare commas: {"a","b"} gives "a,b". A single-element array is
	 * returned as it is, and an empty array gives "".
	 */
	private static String appendMessages(String[] messages) {

		String completeMessage;
		if (messages.length == 1)
			completeMessage = messages[0];
		else {
			StringBuffer sb = new StringBuffer();
			boolean firstMessage = true;
			for (String s : messages) {
				if (firstMessage == false)
					sb.append(",");
				firstMessage = false;
				sb.append(s);

			}
			completeMessage = sb.toString();
		}

		return completeMessage;
	}
	
	/**
	 * Reads the array in name/value pairs, so its length must be even, or the last index + 1
	 * overflows. For {"vsId","7","ids",new String[]{"x","y"}} the result is "vsId = 7 , ids = [x,
	 * y]". String arrays go through Arrays.toString because their own toString shows no elements.
	 */
	private static String appendVar(Object[] printedVar) {
		StringBuffer sbMsg = new StringBuffer();	

		for (int index = 0; index < printedVar.length; index+=2) {
			String name = printedVar[index].toString();
			Object val = printedVar[index+1];
			if (val instanceof String[]) {
				String[] valArr = (String[])val;
				val = Arrays.toString(valArr);
			}
			sbMsg.append(name).append(" = ").append(val);
			// The separator is added only when another pair follows, so no trailing " , " is
			// written.
			if (index<printedVar.length-2) {
				sbMsg.append(" , ");
			}		
		}
		
		return sbMsg.toString();
	}
	
	public static void warn(Logger theLog, String message, Throwable t) {
		theLog.warn(filter(message), t);
	}

	public static void error(Logger theLog, String[] messages) {

		String completeMessage = appendMessages(messages);
		theLog.error(filter(completeMessage));

	}

	public static void error(Logger theLog, String message, Throwable t) {

		theLog.error(filter(message), t);

	}

	public static void debug(Logger theLog, String... messages) {

		if (theLog.isDebugEnabled()) {
			String completeMessage = appendMessages(messages);
			theLog.debug(filter(completeMessage));
		}
	}

	public static void debug(Logger theLog, String message) {

		debug(theLog, new String[] { message });

	}

	public static void entering(Logger theLog, String className, String methodName) {
		if (theLog.isDebugEnabled())
			theLog.debug("Entering " + className + ":" + methodName);
	}
	
	public static void entering(Logger theLog, String className, String methodName, Object... printedParas) {
		if (theLog.isDebugEnabled()) {
			// Only the parameter text is filtered; the class and method names are written as
			// given.
			theLog.debug("Entering " + className + ":" + methodName + ", Parameters: " + filter(appendVar(printedParas)));
		}
	}

	public static void exiting(Logger theLog, String className, String methodName) {
		if (theLog.isDebugEnabled())
			theLog.debug("Exiting " + className + ":" + methodName);
	}
	
	public static void exiting(Logger theLog, String className, String methodName, Object[] printedRet) {
		if (theLog.isDebugEnabled()) {
			theLog.debug("Exiting " + className + ":" + methodName + ", Return value: " + filter(appendVar(printedRet)));
		}
	}
	
	/**
	 * Null is returned as null. Line breaks are replaced before escaping, so "a\n<b>" becomes
	 * "a_&lt;b&gt;".
	 */
	private static String filter(String m) {
		if (m != null) {
			m=m.replace('\n', '_').replace('\r', '_');
			m = StringEscapeUtils.escapeHtml4(m);
		}
		return m;
	}

}
