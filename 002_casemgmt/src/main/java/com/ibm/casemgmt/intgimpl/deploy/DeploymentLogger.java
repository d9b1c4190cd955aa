package com.ibm.casemgmt.intgimpl.deploy;

import com.ibm.casemgmt.intgimpl.messages.CaseMgmtLogger;

import org.apache.commons.logging.Log;

/**
 * The log of one deployment or configuration: each entry goes to the temporary log file pair and to
 * the program log; errors and warnings are counted to tell the outcome.
 */
public class DeploymentLogger
{
	private final TemporaryLogFilePairWriter writer;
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

	public int getErrorCount()
	{
		return errorCount;
	}

	public int getWarningCount()
	{
		return warningCount;
	}
}
