// Stand-in for the CBE logging library's org.eclipse.hyades.logging.java.CommonBaseEventFilter (outside code that cannot be had here).
package org.eclipse.hyades.logging.java;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/** Lets only records that carry a Common Base Event through. */
public class CommonBaseEventFilter implements Filter
{
	public boolean isLoggable(LogRecord record)
	{
		return record instanceof CommonBaseEventLogRecord;
	}
}
