// Stand-in for the CBE logging library's org.eclipse.hyades.logging.java.XmlFormatter (outside code that cannot be had here).
package org.eclipse.hyades.logging.java;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/** Writes a record's Common Base Event as one XML element per line; other records as their message. */
public class XmlFormatter extends Formatter
{
	public String format(LogRecord record)
	{
		if (record instanceof CommonBaseEventLogRecord)
			return ((CommonBaseEventLogRecord) record).getCommonBaseEvent().toXml("CommonBaseEvent") + System.lineSeparator();
		return formatMessage(record) + System.lineSeparator();
	}
}
