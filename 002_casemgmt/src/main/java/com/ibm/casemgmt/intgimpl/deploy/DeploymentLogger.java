/*
 * Counts errors and warnings while writing each entry to the program log and to a temporary log
 * file pair; run wraps one activity so that those counts choose which ending callback receives the
 * writer.
 */
package com.ibm.casemgmt.intgimpl.deploy;

import java.util.function.Consumer;

import com.ibm.casemgmt.api.exception.CaseMgmtException;
import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import org.apache.commons.logging.Log;

/**
 * The log of one deployment or configuration: each entry goes to the temporary log file pair and to
 * the program log; errors and warnings are counted to tell the outcome.
 */
public class DeploymentLogger
{
	private final TemporaryLogFilePairWriter writer;
	/**
	 * Not synchronized; run reads the counts only after the work has returned.
	 */
	private int errorCount;
	private int warningCount;

	public DeploymentLogger(TemporaryLogFilePairWriter writer)
	{
		this.writer = writer;
	}

	public void detail(Log log, String text)
	{
		CaseMgmtLogger.info(log, text);
		writer.writeDetail(text);
	}

	public void warn(Log log, String text)
	{
		warningCount++;
		CaseMgmtLogger.warn(log, text);
		writer.writeWarning(text);
	}

	public void error(Log log, String text)
	{
		error(log, text, null);
	}

	public void error(Log log, String text, Throwable cause)
	{
		errorCount++;
		CaseMgmtLogger.error(log, text, cause);
		writer.writeError(text, cause);
	}

	/**
	 * Runs one activity with a new temporary log file pair, then ends it: an exception or a logged
	 * error fails it, warnings alone complete it with warnings, else it is completed.
	 */
	public static void run(Log log, Consumer<DeploymentLogger> work, Consumer<TemporaryLogFilePairWriter> fail,
		Consumer<TemporaryLogFilePairWriter> completeWithWarnings, Consumer<TemporaryLogFilePairWriter> complete)
	{
		TemporaryLogFilePairWriter writer = TemporaryLogFilePairWriter.initializeTemporaryFilesAndFetchInstance();
		try
		{
			DeploymentLogger depLogger = new DeploymentLogger(writer);
			try
			{
				work.accept(depLogger);
			}
			catch (RuntimeException e)
			{
				// A thrown RuntimeException counts as one error, so the activity fails; a
				// CaseMgmtException keeps its own text, any other gets the generic A0087E. An
				// Error is not caught and skips the ending callbacks.
				depLogger.error(log, e instanceof CaseMgmtException ? e.getLocalizedMessage() : DepLog.text("A0087E.UNEXPECTED_ERROR"), e);
			}
			// For example, no errors and two warnings call completeWithWarnings, while a single
			// error fails the activity whatever the warnings.
			if (depLogger.errorCount > 0)
				fail.accept(writer);
			else if (depLogger.warningCount > 0)
				completeWithWarnings.accept(writer);
			else
				complete.accept(writer);
		}
		finally
		{
			// Runs after the ending callback, so callbacks must be done with the writer before
			// they return; it also runs when a callback throws.
			writer.clear();
		}
	}
}
