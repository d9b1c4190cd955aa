/*
 * Sends messages to a commons-logging Log and, if a CBE logger class can be loaded by reflection,
 * passes each call on to that class's matching static method. The static block runs first. It
 * resolves those methods into static fields and reads the filterICMLogs system property. The two
 * nested enums copy the Method fields when they are first used. That use comes from a logging
 * method, so the static block has already run. Public methods join varargs with commas and may
 * filter the text for the plain log. The CBE method always receives the unfiltered text.
 */
package com.ibm.casemgmt.intgimpl.messages;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;

@SuppressWarnings({"rawtypes"})
public class CaseMgmtLogger {

	private static final String SEPARATOR = ":";
	private static final String COMMA = ",";
	private static final String CBE_CLASS = "org.eclipse.hyades.logging.events.cbe.CommonBaseEvent";
	private static final String CBELogger_CLASS = "com.ibm.casemgmt.intgimpl.messages.CaseMgmtCBELogger";
	// Stays true only if both classes and all seven methods resolve; any Throwable in that block
	// clears it, so possibly-null Method fields are never invoked.
	private static boolean isCBELoggingEnabled = true;
	// Boolean.parseBoolean yields true only for "true" in any case; any other set value turns
	// filtering off.
	private static boolean filterICMLogs = false;
	private static Method cbeLoggerInfo;
	private static Method cbeLoggerWarn;
	private static Method cbeLoggerWarnWithThrowable;
	private static Method cbeLoggerError;
	private static Method cbeLoggerErrorWithThrowable;
	private static Method cbeLoggerTrace;
	private static Method cbeLoggerTraceWithThrowable;
	
	/*
	 * initialize properties
	 */
	static {
		try {
			// Loaded only to check that the CBE event class is present; if it is absent, the catch
			// below disables CBE logging.
			Class.forName(CBE_CLASS);
			Class cbeLogger=Class.forName(CBELogger_CLASS);
			cbeLoggerInfo=cbeLogger.getMethod("info",Log.class,String.class);
			cbeLoggerWarn=cbeLogger.getMethod("warn",Log.class,String.class);
			cbeLoggerWarnWithThrowable=cbeLogger.getMethod("warn",Log.class,String.class,Throwable.class);
			cbeLoggerError=cbeLogger.getMethod("error",Log.class,String.class);
			cbeLoggerErrorWithThrowable=cbeLogger.getMethod("error",Log.class,String.class,Throwable.class);
			cbeLoggerTrace=cbeLogger.getMethod("trace",Log.class,String.class);
			cbeLoggerTraceWithThrowable=cbeLogger.getMethod("trace",Log.class,String.class,Throwable.class);
		} catch (Throwable t) {
			isCBELoggingEnabled = false;			
		}
		try {
			// Reading a system property can throw, for example a SecurityException; the catch then
			// leaves filtering off.
			String filterICMLogsProperty = System.getProperty("filterICMLogs");
			if (filterICMLogsProperty != null) {
				filterICMLogs = Boolean.parseBoolean(filterICMLogsProperty);
			} 
		} catch (Throwable t) {
			filterICMLogs = false;
		}
	}
	
	// Each constant pairs a level with the two-argument (Log, String) CBE method.
	private enum CBELoggerType{
		INFO(cbeLoggerInfo),
		WARN(cbeLoggerWarn),
		ERROR(cbeLoggerError),
		TRACE(cbeLoggerTrace);
		
		private final Method cbeLoggerMethod;
		
		CBELoggerType(Method m) {
			cbeLoggerMethod = m;
		}

		public Method getCBELoggerMethod() {
			return cbeLoggerMethod;
		}
	};
	
	// Three-argument (Log, String, Throwable) variants; there is no INFO constant because no such
	// info method is looked up.
	private enum CBELoggerTypeWithThrowable{
		WARN(cbeLoggerWarnWithThrowable),
		ERROR(cbeLoggerErrorWithThrowable),
		TRACE(cbeLoggerTraceWithThrowable);
		
		private final Method cbeLoggerMethod;
		
		CBELoggerTypeWithThrowable(Method m) {
			cbeLoggerMethod = m;
		}

		public Method getCBELoggerMethod() {
			return cbeLoggerMethod;
		}
	};	
	
	/**
	 * Log success messages with INFO type
	 */
	public static void info(Log theLog, String... messages) {
		if (theLog.isInfoEnabled()) {
			String completeMessage = appendMessages(messages);
			
			// Only the plain log gets the filtered text; the CBE call below receives
			// completeMessage as joined.
			String filteredMessage = filter(completeMessage);
			theLog.info(filteredMessage);
			
			cbeLogger(CBELoggerType.INFO,theLog, completeMessage);
		}
	}
	
	// Example: ("a", "b", "c") gives "a,b,c". A single element is returned as is, even if it is
	// null. An empty array gives "". A null element among several is appended as "null".
	private static String appendMessages(String... messages) {
		String completeMessage;
		if (messages.length == 1) {
			completeMessage = messages[0];
		} else {
			StringBuffer sb = new StringBuffer();
			boolean firstMessage = true;
			for (String s : messages) {
				// separate with a comma
				if (!firstMessage) {
					sb.append(COMMA);
				}
				firstMessage = false;
				sb.append(s);
			}
			completeMessage = sb.toString();
		}
		return completeMessage;
	}
	
	/**
	 * Log warning messages with WARN type
	 */
	public static void warn(Log theLog, String... messages) {
		if (theLog.isWarnEnabled()) {
			String completeMessage = appendMessages(messages);
			
			String filteredMessage = filter(completeMessage);
			theLog.warn(filteredMessage);
			
			cbeLogger(CBELoggerType.WARN,theLog, completeMessage);
		}
	}
	
	/**
	 * Log warning messages with throwable exception with WARN type
	 */
	public static void warn(Log theLog, String message, Throwable t) {
		if (theLog.isWarnEnabled()) {
			String filteredMessage = filter(message);
			theLog.warn(filteredMessage,t);
			
			cbeLoggerWithThrowable(CBELoggerTypeWithThrowable.WARN, theLog, message, t); 
		}
	}
	
	/**
	 * Log error messages with ERROR type
	 */
	public static void error(Log theLog, String... messages) {
		if (theLog.isErrorEnabled()) {
			String completeMessage = appendMessages(messages);
			
			String filteredMessage = filter(completeMessage);
			theLog.error(filteredMessage);
			
			//update CBE error logger
			cbeLogger(CBELoggerType.ERROR,theLog, completeMessage);
		}
	}
	
	/**
	 * Log error messages with throwable exception with ERROR type
	 */
	public static void error(Log theLog, String message, Throwable t) {
		if (theLog.isErrorEnabled()) {
			String filteredMessage = filter(message);
			theLog.error(filteredMessage,t);
			
			cbeLoggerWithThrowable(CBELoggerTypeWithThrowable.ERROR, theLog, message, t); 
		}
	}
	
	/**
	 * Log throwable messages with TRACE type
	 */
	public static void throwing(Log theLog, String msg, Throwable t) {
		if (theLog.isErrorEnabled()) {
			// The message is written without passing through filter.
			theLog.trace(msg,t);
			
			cbeLoggerWithThrowable(CBELoggerTypeWithThrowable.TRACE, theLog, msg, t); 
		}
	}
	
	/**
	 * Log messages with TRACE type
	 */
	public static void trace(Log theLog, String... messages) {
		if (theLog.isTraceEnabled()) {
			String completeMessage = appendMessages(messages);
			
			// Unlike info, warn and error, trace text is not filtered.
			theLog.trace(completeMessage);
			
			//update CBE TRACE logger
			cbeLogger(CBELoggerType.TRACE, theLog, completeMessage);
		}
	}
	
	/**
	 * Log messages with TRACE type for entering Methods
	 */
	public static void entering(Log theLog, String className, String methodName) {
		// Example: className "Foo" and methodName "bar" give "Entering Foo:bar".
		String entryMsg = "Entering ";
		if (theLog.isTraceEnabled()) {
			theLog.trace(entryMsg + className + SEPARATOR + methodName);
			
			//update CBE TRACE enter methods logger
			cbeLogger(CBELoggerType.TRACE, theLog, entryMsg + className + SEPARATOR + methodName);
		}
	}
	
	/**
	 * Log messages with TRACE type for exiting Methods
	 */
	public static void exiting(Log theLog, String className, String methodName) {
		String entryMsg = "Exiting ";
		if (theLog.isTraceEnabled()) {
			theLog.trace(entryMsg + className + SEPARATOR + methodName);
			
			//update CBE TRACE exit methods logger
			cbeLogger(CBELoggerType.TRACE, theLog, entryMsg + className + SEPARATOR + methodName);
		}
	}
	
	private static void cbeLogger(CBELoggerType loggerType, Log theLog, String message) {
		if (true == isCBELoggingEnabled) {
			try {
				// The null receiver is used because the resolved methods are called as static. Any
				// Exception is dropped, including an InvocationTargetException that wraps a
				// failure inside the CBE logger, so the caller never fails. An Error still
				// propagates.
				loggerType.getCBELoggerMethod().invoke(null,theLog, message);
			} catch (Exception e) {
				// ignore; no Logging if CBE doesn't work
			}
		}
	}

	private static void cbeLoggerWithThrowable(CBELoggerTypeWithThrowable loggerType, Log theLog, String message, Throwable t) {
		if (true == isCBELoggingEnabled) {
			try {
				// Same error handling as cbeLogger, with the Throwable passed as the third
				// argument.
				loggerType.getCBELoggerMethod().invoke(null,theLog, message,t);
			} catch (Exception e) {
				// ignore; no Logging if CBE doesn't work
			}
		}
	}
	
	private static String filter(String str) {		
		String filteredStr = str;
		// Filtering applies only when the filterICMLogs property enabled it; null input is
		// returned unchanged.
		if (filterICMLogs && str != null) {
			// neutralize line breaks and escape HTML special characters
			filteredStr = str.replace('\n', '_').replace('\r', '_');
			filteredStr = StringEscapeUtils.escapeHtml(filteredStr);
		}
		return filteredStr;
	}
}
