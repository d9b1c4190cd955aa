// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.impl.EventXMLFileEventFactoryHomeImpl (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.hyades.logging.events.cbe.EventFactory;
import org.eclipse.hyades.logging.events.cbe.EventFactoryHome;

public class EventXMLFileEventFactoryHomeImpl implements EventFactoryHome
{
	private final Map<String, EventFactory> factories = new ConcurrentHashMap<String, EventFactory>();

	public EventFactory getEventFactory(String factoryName)
	{
		return factories.computeIfAbsent(factoryName, n -> new EventFactory());
	}
}
