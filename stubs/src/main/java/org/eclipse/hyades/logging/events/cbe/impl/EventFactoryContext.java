// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.impl.EventFactoryContext (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe.impl;

import org.eclipse.hyades.logging.events.cbe.EventFactoryHome;

public final class EventFactoryContext
{
	private static final EventFactoryContext INSTANCE = new EventFactoryContext();
	private String homeType = EventXMLFileEventFactoryHomeImpl.class.getName();
	private EventFactoryHome home;

	public static EventFactoryContext getInstance() { return INSTANCE; }

	public synchronized void setEventFactoryHomeType(String className)
	{
		if (!className.equals(homeType))
			home = null;
		homeType = className;
	}

	/** An instance of the class named by setEventFactoryHomeType, made once. */
	public synchronized EventFactoryHome getEventFactoryHome()
	{
		if (home == null)
		{
			try
			{
				home = (EventFactoryHome) Class.forName(homeType).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("event factory home " + homeType + " cannot be made", e);
			}
		}
		return home;
	}
}
