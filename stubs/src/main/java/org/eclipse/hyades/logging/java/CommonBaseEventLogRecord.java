// Stand-in for the CBE logging library's org.eclipse.hyades.logging.java.CommonBaseEventLogRecord (outside code that cannot be had here).
package org.eclipse.hyades.logging.java;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.hyades.logging.events.cbe.CommonBaseEvent;

public class CommonBaseEventLogRecord extends LogRecord
{
	private static final long serialVersionUID = 1L;
	private final transient CommonBaseEvent event;

	/** The level follows the event's severity: 50 and above SEVERE, 30 and above WARNING, 10 and above INFO, else FINE. */
	public CommonBaseEventLogRecord(CommonBaseEvent event)
	{
		super(level(event.getSeverity()), event.getMsg());
		this.event = event;
	}

	public CommonBaseEvent getCommonBaseEvent() { return event; }

	private static Level level(short severity)
	{
		return severity >= 50 ? Level.SEVERE : severity >= 30 ? Level.WARNING : severity >= 10 ? Level.INFO : Level.FINE;
	}
}
