// Stand-in for the CBE logging library's org.eclipse.hyades.logging.events.cbe.EventFactoryHome (outside code that cannot be had here).
package org.eclipse.hyades.logging.events.cbe;

public interface EventFactoryHome
{
	/** The factory registered under this name, made on first request. */
	EventFactory getEventFactory(String factoryName);
}
