package com.ibm.casemgmt.intgimpl.messages;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.Jdk14Logger;
import org.eclipse.hyades.logging.core.Guid;
import org.eclipse.hyades.logging.events.cbe.CommonBaseEvent;
import org.eclipse.hyades.logging.events.cbe.ComponentIdentification;
import org.eclipse.hyades.logging.events.cbe.EventFactory;
import org.eclipse.hyades.logging.events.cbe.EventFactoryHome;
import org.eclipse.hyades.logging.events.cbe.ExtendedDataElement;
import org.eclipse.hyades.logging.events.cbe.MsgDataElement;
import org.eclipse.hyades.logging.events.cbe.OtherSituation;
import org.eclipse.hyades.logging.events.cbe.Situation;
import org.eclipse.hyades.logging.events.cbe.impl.EventFactoryContext;
import org.eclipse.hyades.logging.java.CommonBaseEventFilter;
import org.eclipse.hyades.logging.java.CommonBaseEventLogRecord;
import org.eclipse.hyades.logging.java.XmlFormatter;

/**
 * To add CBE Event Logging support
 */
@SuppressWarnings({ "rawtypes" })
public class CaseMgmtCBELogger {

	// define system properties to configure this logger
	private static final String SYSTEM_PROPERTY_FILE_HANDLER_PATTERN = "ICMCBELogFilePattern"; // %g will be replaced
																								// by count
	private static final String SYSTEM_PROPERTY_FILE_HANDLER_MAX_SIZE = "ICMCBELogMaxSize";
	private static final String SYSTEM_PROPERTY_FILE_HANDLER_COUNT = "ICMCBELogCount";

	private static final String LOGGER_NAME = "com.ibm.casemgmt.cbe"; // The logger name for the singleton logger for
																		// all
																		// CBE logging.

	private static Logger theLogger;

	private static String processId = null;
	private static String PROCESS_ID_UNKNOWN = "Unknown";

	private static final String APPLICATION_NAME = "IBM Case Manager";
	private static final String PRODUCT_CODE = "FNRP";

	private static final String LOGGER_FILEHANDLER_PATTERN = "icm/icmcbe%g.log";
	// 50 * 10 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
	private static final int LOGGER_DEFAULT_MAX_SIZE_BYTE = 50 * 10 * 1024 * 1024; // 500MB
	private static final int LOGGER_DEFAULT_COUNT = 5;

	private static final String EVENT_FACTORY_HOME_TYPE = "org.eclipse.hyades.logging.events.cbe.impl.EventXMLFileEventFactoryHomeImpl";
	private static final String ICM_EVENT_FACTORY_NAME = "com.ibm.casemgmt.cbe";
	private static final String ICM_CBE_EXECUTION_ENV = "Java";
	private static final String ICM_CBE_COMPONENT_TYPE = "J2EE Application";
	private static final String ICM_CBE_SUB_COMPONENT_DEFAULT = "main";
	private static final String ICM_CBE_REASONING_SCOPE_INTERNAL = "Internal";
	private static final String ICM_CBE_OTHER_SITUATION_ANY = "";
	private static final String ICM_CBE_MESSAGE_CATALOG_GENERAL = "ICMMsgCatalog";
	private static final String ICM_CBE_MESSAGE_CATALOG_GENERAL_TYPE = "Java";
	private static final String ICM_CBE_EXT_MSG_NAME = "Throwable";

	private static EventFactory eventFactory = null;

	private static String localHostIP = "";

	private static String localeStr = null;

	/**
	 * static counter for sequence numbers
	 */
	private static AtomicLong cbeCount = new AtomicLong(0);

	static {

		try {
			InetAddress inetAddress = InetAddress.getLocalHost();
			localHostIP = inetAddress.getHostAddress();
		} catch (UnknownHostException u) {
			localHostIP = "127.0.0.1";
		}

		try {
			// use the PID of this JVM
			RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
			// The runtime name is split on '@' and the first part kept, e.g. "4711@host" yields
			// "4711". An empty result is turned into an exception so the catch stores "Unknown".
			processId = runtime.getName().split("@")[0];
			if (processId == null || processId.length() == 0) {
				throw new RuntimeException();
			}
		} catch (Throwable t) {
			processId = PROCESS_ID_UNKNOWN;
		}

		// Order matters: the factory is assigned before initLoggers, so a failure there or in the
		// locale step resets it to null in the catch. isCBELoggingEnabled then keeps every public
		// method away from theLogger, which may be unset.
		try {
			EventFactoryContext eventFactoryContext = EventFactoryContext.getInstance();
			eventFactoryContext.setEventFactoryHomeType(EVENT_FACTORY_HOME_TYPE);
			EventFactoryHome eventFactoryHome = eventFactoryContext.getEventFactoryHome();
			eventFactory = eventFactoryHome.getEventFactory(ICM_EVENT_FACTORY_NAME);
			eventFactory.setCompleteEvent(true);
			// init the logger
			initLoggers();

			// Language and country joined with "-", e.g. "en-US"; an empty country gives "en-".
			localeStr = Locale.getDefault().getLanguage().concat("-").concat(Locale.getDefault().getCountry());

		} catch (Throwable t) {
			eventFactory = null;
		}
	}

	/**
	 * init loggers
	 */
	private static void initLoggers() throws IOException {
		String pattern = System.getProperty(SYSTEM_PROPERTY_FILE_HANDLER_PATTERN);
		try {
			// The default pattern and custom patterns under "icm/" are relative to the working
			// directory, so the folder is created first. mkdir on an existing folder just returns
			// false, and any error is ignored.
			if (pattern == null || pattern.length() == 0 || pattern.startsWith("icm/")) {
				File icmFolder = new File("icm");
				icmFolder.mkdir();
			}
		} catch (Throwable t) {
		}
		int maxSize;
		try {
			// A missing property makes parseInt throw, as does a non-number, so either case falls
			// back to the default.
			maxSize = Integer.parseInt(System.getProperty(SYSTEM_PROPERTY_FILE_HANDLER_MAX_SIZE));
		} catch (Throwable t) {
			maxSize = LOGGER_DEFAULT_MAX_SIZE_BYTE;
		}
		int count;
		try {
			count = Integer.parseInt(System.getProperty(SYSTEM_PROPERTY_FILE_HANDLER_COUNT));
		} catch (Throwable t) {
			count = LOGGER_DEFAULT_COUNT;
		}

		theLogger = Logger.getLogger(LOGGER_NAME);

		// do not pass records to the parent handlers
		theLogger.setUseParentHandlers(false);

		FileHandler singleFileHandler = null;
		// A custom pattern that FileHandler rejects falls back to the default pattern with the
		// same size and count. The last argument appends to existing files. A negative size or a
		// count below 1 makes the fallback throw as well, and the static block then disables CBE
		// logging.
		if (pattern != null && pattern.length() > 0) {
			try {
				singleFileHandler = new FileHandler(pattern, maxSize, count, true);
			} catch (Throwable t) {
				singleFileHandler = null;
			}
		}
		if (singleFileHandler == null) {
			singleFileHandler = new FileHandler(LOGGER_FILEHANDLER_PATTERN, maxSize, count, true);
		}
		singleFileHandler.setFormatter(new XmlFormatter());
		// Formatter and filter are set before the handler is added, so no record reaches the file
		// without them.
		singleFileHandler.setFilter(new CommonBaseEventFilter());
		theLogger.addHandler(singleFileHandler);
	}

	/**
	 * check if a logger is created.
	 * 
	 * @return true if the event factory was initialized
	 */
	private static boolean isCBELoggingEnabled() {
		// Non-null only when the whole static setup succeeded, including the file handler.
		return eventFactory != null;
	}

	/**
	 * creat a CBE instance
	 * 
	 * @param componentName
	 * @return the new event
	 */
	private static CommonBaseEvent createCommonBaseEvent(String componentName) {
		CommonBaseEvent event = eventFactory.createCommonBaseEvent();
		event.setCreationTimeAsLong(System.currentTimeMillis());
		event.setGlobalInstanceId(Guid.generate());
		// getAndIncrement gives each event a distinct number across threads, starting at 0 with
		// each class load.
		event.setSequenceNumber(cbeCount.getAndIncrement());

		ComponentIdentification sourceComponentId = eventFactory.createComponentIdentification();
		sourceComponentId.setLocation(localHostIP);
		sourceComponentId.setLocationType("IPV4");
		sourceComponentId.setExecutionEnvironment(ICM_CBE_EXECUTION_ENV);
		sourceComponentId.setApplication(APPLICATION_NAME);
		sourceComponentId.setComponent(componentName);
		sourceComponentId.setSubComponent(ICM_CBE_SUB_COMPONENT_DEFAULT);
		sourceComponentId.setComponentIdType("Application");
		sourceComponentId.setComponentType(ICM_CBE_COMPONENT_TYPE);
		sourceComponentId.setProcessId(processId);
		sourceComponentId.setThreadId(Long.valueOf(Thread.currentThread().getId()).toString());

		event.setSourceComponentId(sourceComponentId);
		return event;
	}

	/**
	 * set a cbe with an "other" situation and, if a key is given, a message data element
	 * 
	 * @param event
	 * @param callingClass
	 * @param key
	 */
	private static void updateEventGeneral(CommonBaseEvent event, Class callingClass, String key) {
		OtherSituation otherSituation = eventFactory.createOtherSituation();
		otherSituation.setAny(ICM_CBE_OTHER_SITUATION_ANY);
		otherSituation.setReasoningScope(ICM_CBE_REASONING_SCOPE_INTERNAL);

		Situation situation = eventFactory.createSituation();
		situation.setCategoryName("OtherSituation");
		situation.setSituationType(otherSituation);

		event.setSituation(situation);

		// if it is a general message, add the msgDataElement
		if (key != null) {
			MsgDataElement msgDataElement = eventFactory.createMsgDataElement();
			msgDataElement.setMsgId(key);
			msgDataElement.setMsgIdType(PRODUCT_CODE);
			if (callingClass != null) {
				msgDataElement.setMsgCatalog(callingClass.getName());
			} else {
				msgDataElement.setMsgCatalog(ICM_CBE_MESSAGE_CATALOG_GENERAL);
			}
			msgDataElement.setMsgCatalogType(ICM_CBE_MESSAGE_CATALOG_GENERAL_TYPE);
			msgDataElement.setMsgLocale(localeStr);
			event.setMsgDataElement(msgDataElement);
		}
	}

	/**
	 * create extended data element with Throwable
	 * 
	 * @param t
	 * @return element holding the throwable and its stack trace
	 */
	private static ExtendedDataElement createExtendDateElementFromThrowable(Throwable t) {
		ExtendedDataElement extendedDataElement = eventFactory.createExtendedDataElement();
		extendedDataElement.setName(ICM_CBE_EXT_MSG_NAME);
		extendedDataElement.setType("stringArray");
		StackTraceElement[] stackTraceElements = t.getStackTrace();
		if (stackTraceElements.length > 0) {
			// Slot 0 holds t.toString() and the frames follow, so three frames give four values. A
			// throwable without frames yields only its toString(). t must not be null.
			String[] values = new String[stackTraceElements.length + 1];
			values[0] = t.toString();

			for (int counter = 0; counter < stackTraceElements.length; counter++) {

				values[counter + 1] = stackTraceElements[counter].toString();
			}
			extendedDataElement.setValues(values);
		} else {
			extendedDataElement.setValues(new String[] { t.toString() });
		}
		return extendedDataElement;
	}

	/**
	 * Log an event without a throwable
	 * 
	 * @param theLog
	 * @param message
	 * @param msgId
	 * @param severity
	 */
	private static void logEvent(Log theLog, String message, String msgId, short severity) {
		if (isCBELoggingEnabled()) {
			String componentName = (theLog instanceof Jdk14Logger ? ((Jdk14Logger) theLog).getLogger().getName()
					: LOGGER_NAME);
			CommonBaseEvent event = createCommonBaseEvent(componentName);
			// With callingClass null the catalog is always ICMMsgCatalog. A null msgId adds no
			// message data element, only the situation.
			updateEventGeneral(event, null, msgId);// it has to be a general message.
			event.setSeverity(severity);
			event.setMsg(message);

			CommonBaseEventLogRecord commonBaseEventLogRecord = new CommonBaseEventLogRecord(event);
			// The record is always logged under LOGGER_NAME. The component name above comes from
			// the underlying java.util.logging logger when theLog wraps one, otherwise it is
			// LOGGER_NAME.
			commonBaseEventLogRecord.setLoggerName(LOGGER_NAME);

			theLogger.log(commonBaseEventLogRecord);
		}
	}

	/**
	 * Log an event with a throwable
	 * 
	 * @param theLog
	 * @param message
	 * @param msgId
	 * @param severity
	 * @param t
	 */
	private static void logEvent(Log theLog, String message, String msgId, short severity, Throwable t) {
		if (isCBELoggingEnabled()) {
			String componentName = (theLog instanceof Jdk14Logger ? ((Jdk14Logger) theLog).getLogger().getName()
					: LOGGER_NAME);
			CommonBaseEvent event = createCommonBaseEvent(componentName);
			updateEventGeneral(event, null, msgId);// it has to be a general message.
			event.addExtendedDataElement(createExtendDateElementFromThrowable(t));
			event.setSeverity(severity);
			event.setMsg(message);

			CommonBaseEventLogRecord commonBaseEventLogRecord = new CommonBaseEventLogRecord(event);
			commonBaseEventLogRecord.setLoggerName(LOGGER_NAME);

			theLogger.log(commonBaseEventLogRecord);
		}
	}

	/**
	 * //no key and callingClass
	 * 
	 * @param msg
	 */
	public static void info(Log theLog, String msg) {
		logEvent(theLog, msg, null, (short) 10);
	}

	/**
	 * //no callingClass
	 * 
	 * @param key
	 * @param msg
	 */
	public static void info(Log theLog, String key, String msg) {
		logEvent(theLog, msg, key, (short) 10);
	}

	/**
	 * warn() with msg
	 * 
	 * @param theLog
	 * @param msg
	 */
	public static void warn(Log theLog, String msg) {
		logEvent(theLog, msg, null, (short) 30);
	}

	/**
	 * warn() with Exception
	 * 
	 * @param theLog
	 * @param msg
	 * @param t
	 */
	public static void warn(Log theLog, String msg, Throwable t) {
		logEvent(theLog, msg, null, (short) 30, t);
	}

	/**
	 * // no callingClass
	 * 
	 * @param key
	 * @param msg
	 */
	public static void warn(Log theLog, String key, String msg) {
		logEvent(theLog, msg, key, (short) 30);
	}

	/**
	 * // no callingClass
	 * 
	 * @param key
	 * @param msg
	 * @param t
	 */
	public static void warn(Log theLog, String key, String msg, Throwable t) {
		logEvent(theLog, msg, key, (short) 30, t);
	}

	/**
	 * // no key and callingClass
	 * 
	 * @param msg
	 */
	public static void error(Log theLog, String msg) {
		logEvent(theLog, msg, null, (short) 50);
	}

	/**
	 * //error() with Exception
	 * 
	 * @param theLog
	 * @param msg
	 * @param t
	 */
	public static void error(Log theLog, String msg, Throwable t) {
		logEvent(theLog, msg, null, (short) 50, t);
	}

	/**
	 * // no callingClass
	 * 
	 * @param key
	 * @param msg
	 */
	public static void error(Log theLog, String key, String msg) {
		logEvent(theLog, msg, key, (short) 50);
	}

	/**
	 * // no callingClass
	 * 
	 * @param key
	 * @param msg
	 * @param t
	 */
	public static void error(Log theLog, String key, String msg, Throwable t) {
		logEvent(theLog, msg, key, (short) 50, t);
	}

	/**
	 * // no key and callingClass
	 * 
	 * @param msg
	 */
	public static void trace(Log theLog, String msg) {
		logEvent(theLog, msg, null, (short) 20);
	}

	/**
	 * trace() with Exception
	 * 
	 * @param theLog
	 * @param msg
	 * @param t
	 */
	public static void trace(Log theLog, String msg, Throwable t) {
		logEvent(theLog, msg, null, (short) 20, t);
	}

	/**
	 * // no callingClass
	 * 
	 * @param key
	 * @param msg
	 */
	public static void trace(Log theLog, String key, String msg) {
		logEvent(theLog, msg, key, (short) 20);
	}

	/**
	 * // no callingClass
	 * 
	 * @param key
	 * @param msg
	 * @param t
	 */
	public static void trace(Log theLog, String key, String msg, Throwable t) {
		logEvent(theLog, msg, key, (short) 20, t);
	}

}
