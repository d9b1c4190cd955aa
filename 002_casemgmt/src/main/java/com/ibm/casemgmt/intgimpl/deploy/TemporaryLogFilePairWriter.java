/*
 * Writes deployment log messages to a pair of temporary UTF-8 files: every message goes to the
 * detail file, and error-level messages also go to the error file. A static factory creates both
 * files and their streams and passes them to the private constructor; if any step fails, its
 * finally block closes and deletes whatever it had already made. Each write formats a localized,
 * timestamped entry and adds one more entry for each cause in an attached throwable chain. Readers
 * get the contents through the open methods, which flush first; close releases the writers, and
 * clear also deletes the files.
 */
package com.ibm.casemgmt.intgimpl.deploy;

import com.filenet.api.util.UserContext;
import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.apibridge.ApiBridge;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;
import com.ibm.casemgmt.intgimpl.messages.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a class that captures an error and detail log file pair
 */
public final class TemporaryLogFilePairWriter {
	private static final Log logger = LogFactory.getLog("com.ibm.casemgmt.api");

	private static final String DETAIL_PREFIX = "solutionDetail";
	private static final String ERROR_PREFIX = "solutionError";
	private static final String SUFFIX = ".log";
	private static final String UTF8_ENCODING = "UTF-8";
	private static final String SPACE = " ";

	// Strings used in the logs
	private static final String EMPTY = "";

	/**
	 * ERROR entries go to both files with the error prefix; WARNING entries carry the warning
	 * prefix and DETAIL entries carry no prefix, and both go only to the detail file.
	 */
	private enum MessageLevel {
		ERROR, WARNING, DETAIL
	}

	/**
	 * Resolved once, in the locale current at construction, while entry text uses the locale
	 * current at each write.
	 */
	private final String errorMessagePrefix;
	private final String warningMessagePrefix;

	/**
	 * close sets the stream and writer fields to null and clear sets the file fields to null; the
	 * write and open methods check these nulls to refuse use afterwards.
	 */
	private File detailFile;
	private FileOutputStream detailFos;
	private OutputStreamWriter detailOsw;
	private File errorFile;
	private FileOutputStream errorFos;
	private OutputStreamWriter errorOsw;



	public static TemporaryLogFilePairWriter initializeTemporaryFilesAndFetchInstance() {
		File detailFile = null;
		File errorFile = null;
		FileOutputStream detailFos = null;
		FileOutputStream errorFos = null;
		OutputStreamWriter detailOsw = null;
		OutputStreamWriter errorOsw = null;

		try {
			// The default createTempFile(prefix, suffix) uses java.io.tmpdir for location.
			detailFile = File.createTempFile(DETAIL_PREFIX, SUFFIX);
			// Lets the JVM remove the file at exit even if clear is never called.
			detailFile.deleteOnExit();
			CaseMgmtLogger.trace(logger, "Created temporary detail log file: " + detailFile.getAbsolutePath());
			detailFos = new FileOutputStream(detailFile);
			detailOsw = new OutputStreamWriter(detailFos, UTF8_ENCODING);

			errorFile = File.createTempFile(ERROR_PREFIX, SUFFIX);
			errorFile.deleteOnExit();
			CaseMgmtLogger.trace(logger, "Created temporary error log file: " + errorFile.getAbsolutePath());
			errorFos = new FileOutputStream(errorFile);
			errorOsw = new OutputStreamWriter(errorFos, UTF8_ENCODING);

			TemporaryLogFilePairWriter instance = new TemporaryLogFilePairWriter(detailFile, detailFos, detailOsw,
					errorFile, errorFos, errorOsw);

			// Ownership has passed to the instance, so the locals are nulled to keep the finally
			// block from closing or deleting them; if, say, creating the error file throws, the
			// detail locals are still set and get cleaned up.
			detailFile = null;
			detailFos = null;
			detailOsw = null;
			errorFile = null;
			errorFos = null;
			errorOsw = null;

			return instance;
		} catch (IOException e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0072E.FAIL_INITIALIZING_TEMPORARY_LOG_FILES", e);
		} finally {
			// Writers are closed before their underlying streams so that buffered characters are
			// pushed out first.
			safeClose(detailOsw);
			safeClose(errorOsw);
			safeClose(detailFos);
			safeClose(errorFos);

			safeDelete(detailFile);
			safeDelete(errorFile);
		}
	}

	/**
	 * The boolean result of delete is ignored here; only thrown errors are logged.
	 */
	private static void safeDelete(File f) {
		if (f != null) {
			try {
				f.delete();
			} catch (Throwable t) {
				CaseMgmtLogger.error(logger, t.getLocalizedMessage(), t);
			}
		}
	}

	private static void safeClose(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (Throwable t) {
				CaseMgmtLogger.error(logger, t.getLocalizedMessage(), t);
			}
		}
	}

	private static void safeClose(Writer w) {
		if (w != null) {
			try {
				w.close();
			} catch (Throwable t) {
				CaseMgmtLogger.error(logger, t.getLocalizedMessage(), t);
			}
		}
	}

	private TemporaryLogFilePairWriter(File detailFile, FileOutputStream detailFos, OutputStreamWriter detailOsw, File errorFile, FileOutputStream errorFos,
			OutputStreamWriter errorOsw) {
		this.detailFile = detailFile;
		this.detailFos = detailFos;
		this.detailOsw = detailOsw;
		this.errorFile = errorFile;
		this.errorFos = errorFos;
		this.errorOsw = errorOsw;

		// Needs a user context with a locale on the calling thread when the instance is built.
		Locale userLocale = UserContext.get().getLocale();
		Message msgBundle = new Message("A0061I.DEPLOYMENT_LOG_ERROR_PREFIX");
		errorMessagePrefix = msgBundle.getFormattedText(userLocale);

		msgBundle = new Message("A0062I.DEPLOYMENT_LOG_WARNING_PREFIX");
		warningMessagePrefix = msgBundle.getFormattedText(userLocale);
	}

	public void writeError(String msg) {
		writeMessage(msg, MessageLevel.ERROR, null);
	}

	public void writeError(String msg, Throwable t) {
		writeMessage(msg, MessageLevel.ERROR, t);
	}

	public void writeWarning(String msg) {
		writeMessage(msg, MessageLevel.WARNING, null);
	}

	public void writeWarning(String msg, Throwable t) {
		writeMessage(msg, MessageLevel.WARNING, t);
	}

	public void writeDetail(String msg) {
		writeMessage(msg, MessageLevel.DETAIL, null);
	}

	private void writeMessage(String msg, MessageLevel level, Throwable t) {
		// Both writers are null after close, so any write after close throws
		// IllegalStateException.
		if (this.detailOsw == null || this.errorOsw == null) {
			IllegalStateException ise = new IllegalStateException();
			CaseMgmtLogger.throwing(logger, "Attempting to write an error message after writer is closed", ise);
			throw ise;
		}

		Date curTime = new Date();

		StringBuffer sbDetail = new StringBuffer();
		StringBuffer sbError = null;
		// Leaving sbError null for warnings and details is what makes the formatting and
		// file-writing steps skip the error file.
		if (level == MessageLevel.ERROR) {
			sbError = new StringBuffer();
		}

		Locale userLocale = UserContext.get().getLocale();
		formatDetailAndErrorMessages(userLocale, curTime, msg, level, sbDetail, sbError);

		writeToTempFiles(sbDetail, sbError);

		if (t != null) {
			Throwable cause = t;
			String causeMsg = CaseMgmtException.getEffectiveExceptionMessage(t);
			// If the top throwable's message matches msg ignoring case, it would repeat the main
			// entry, so the chain starts at its cause. Example: writeError("Save failed", t) with
			// t's message "save failed" and t's cause c saying "disk full" gives one main entry
			// and one caused-by entry for "disk full"; if the messages differ, t itself gets a
			// caused-by entry.
			if (causeMsg.equalsIgnoreCase(msg)) {
				cause = t.getCause();
				if (cause != null) {
					causeMsg = CaseMgmtException.getEffectiveExceptionMessage(cause);
				}
			}

			while (cause != null) {
				Message msgBundle = new Message("A0093E.CAUSED_BY_ERROR", causeMsg);
				String causedByMsg = msgBundle.getFormattedTextWithDisplayKey(userLocale);
				// formatDetailAndErrorMessages appends to the buffers so clear the contents first.
				sbDetail.setLength(0);
				if (sbError != null) {
					sbError.setLength(0);
				}
				formatDetailAndErrorMessages(userLocale, curTime, causedByMsg, level, sbDetail, sbError);

				writeToTempFiles(sbDetail, sbError);

				// Every caused-by entry keeps the level and timestamp of the main message; the
				// loop ends when the chain runs out.
				cause = cause.getCause();
				if (cause != null) {
					causeMsg = CaseMgmtException.getEffectiveExceptionMessage(cause);
				}
			}
		}
	}

	/**
	 * The detail entry includes the severity prefix plus a space, while the error entry is written
	 * with an empty severity.
	 */
	private void formatDetailAndErrorMessages(Locale userLocale, Date curTime, String msg, MessageLevel level, StringBuffer sbDetail, StringBuffer sbError) {
		String severity;
		if (level == MessageLevel.ERROR || level == MessageLevel.WARNING) {
			if (level == MessageLevel.ERROR) {
				severity = this.errorMessagePrefix + SPACE;
			} else {
				severity = this.warningMessagePrefix + SPACE;
			}
		} else {
			severity = EMPTY;
		}

		Message detailEntryBundle = new Message("A0526I.DEPLOYMENT_LOG_ENTRY", curTime, curTime, severity, msg);
		String detailEntry = detailEntryBundle.getFormattedText(userLocale);

		sbDetail.append(detailEntry);

		if (level == MessageLevel.ERROR) {
			Message errorEntryBundle = new Message("A0526I.DEPLOYMENT_LOG_ENTRY", curTime, curTime, EMPTY, msg);
			String errorEntry = errorEntryBundle.getFormattedText(userLocale);

			sbError.append(errorEntry);
		}
	}

	private void writeToTempFiles(StringBuffer sbDetail, StringBuffer sbError) {
		// Get the messages generated out and write this to the temporary logs files
		String detailMsg = sbDetail.toString();
		String errorMsg = null;
		if (sbError != null) {
			errorMsg = sbError.toString();
		}

		// Tracks which file was being written so the exception names the right path.
		File writeAttemptFile = null;
		try {
			writeAttemptFile = this.detailFile;
			this.detailOsw.write(detailMsg);
			if (errorMsg != null) {
				writeAttemptFile = this.errorFile;
				this.errorOsw.write(errorMsg);
			}
		} catch (IOException e) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0060E.TEMP_LOG_FILE_WRITE_FAILED", writeAttemptFile.getAbsolutePath());
		}
	}

	/**
	 * Can be called again without harm because safeClose skips nulls; the files stay on disk and
	 * can still be opened for reading.
	 */
	public void close() {
		safeClose(this.detailOsw);
		this.detailOsw = null;
		safeClose(this.detailFos);
		this.detailFos = null;
		safeClose(this.errorOsw);
		this.errorOsw = null;
		safeClose(this.errorFos);
		this.errorFos = null;
	}

	/**
	 * After this, the open methods throw IllegalStateException; a file that cannot be deleted only
	 * produces a warning.
	 */
	public void clear() {
		close();

		File[] files = { this.detailFile, this.errorFile };

		// The fields are cleared before deleting so the instance counts as cleared even if a
		// deletion fails.
		this.detailFile = null;
		this.errorFile = null;

		for (File f : files) {
			if (f != null) {
				boolean deleted = f.delete();
				if (!deleted) {
					// Only log a warning; no exception is thrown here.
					Message msgBundle = new Message("A0058E.TEMP_LOG_FILE_DELETION_FAILED", f.getAbsolutePath());
					String message = msgBundle.getFormattedTextWithDisplayKey(UserContext.get().getLocale());
					String filteredMessage = filter(message);
					logger.warn(filteredMessage);
				}
			}
		}
	}

	/**
	 * Read once at class load from the filterICMLogs system property; false when the property is
	 * absent or cannot be read.
	 */
	private static boolean filterICMLogs = false;
	static {
	    try {
			String filterICMLogsProperty = System.getProperty("filterICMLogs");
			if (filterICMLogsProperty != null)
				filterICMLogs  = Boolean.parseBoolean(filterICMLogsProperty);
		} catch (Throwable t) {
			// failure reading the system property, so defaulting to false
			filterICMLogs = false;
		}
	}

	/**
	 * When enabled, replaces CR and LF with underscores and then HTML-escapes, so "a\nb" becomes
	 * "a_b" and one message stays on one log line.
	 */
	private static String filter(String str) {
	    String filteredStr = str;
	    if (filterICMLogs && str != null) {
		filteredStr = filteredStr.replace('\n', '_').replace('\r', '_');
		filteredStr = StringEscapeUtils.escapeHtml(filteredStr);
	    }
	    return filteredStr;
	}

	/**
	 * Index 0 pairs the detail writer, stream and file, and index 1 the error ones; a pair with a
	 * null file or writer is skipped, so after close this does nothing.
	 */
	public void flush() {
		OutputStreamWriter[] writers = { this.detailOsw, this.errorOsw };
		FileOutputStream[] outputStreams = { this.detailFos, this.errorFos };
		File[] files = { this.detailFile, this.errorFile };

		for (int i = 0; i < files.length; i++) {
			if (files[i] != null && writers[i] != null) {
				try {
					writers[i].flush(); // Flushes to OutputStream
					if (outputStreams[i] != null) {
						outputStreams[i].flush(); // Flushes to File
					}
				} catch (IOException e) {
					throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0060E.TEMP_LOG_FILE_WRITE_FAILED", e, files[i].getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Flushing first makes sure buffered entries are on disk before reading; the caller owns the
	 * returned stream and must close it.
	 */
	public InputStream openDetailInputStream() {
		flush();
		if (this.detailFile == null) {
			IllegalStateException ise = new IllegalStateException();
			CaseMgmtLogger.throwing(logger, "Attempting to open the temporary detail log file after it was cleared.", ise);
			throw ise;
		}

		try {
			InputStream is = new FileInputStream(this.detailFile);

			return is;
		} catch (FileNotFoundException fnfe) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge()
					.createException("A0059E.TEMP_LOG_FILE_OPEN_FAILED", fnfe, detailFile.getAbsolutePath());
		}
	}

	/**
	 * Works like the detail variant; the error file may be empty if no error was ever written.
	 */
	public InputStream openErrorInputStream() {
		flush();
		if (this.errorFile == null) {
			IllegalStateException ise = new IllegalStateException();
			CaseMgmtLogger.throwing(logger, "Attempting to open the temporary error log file after it was cleared.", ise);
			throw ise;
		}

		try {
			InputStream is = new FileInputStream(this.errorFile);

			return is;
		} catch (FileNotFoundException fnfe) {
			throw ApiBridge.getCaseMgmtExceptionClassBridge().createException("A0059E.TEMP_LOG_FILE_OPEN_FAILED", fnfe, errorFile.getAbsolutePath());
		}
	}
}
