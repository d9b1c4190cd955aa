// Stand-in for the content engine's com.filenet.api.events.Subscription (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

import com.filenet.api.collection.SubscribedEventList;
import com.filenet.api.core.RepositoryObject;

public interface Subscription extends RepositoryObject
{
	String get_Name();
	void set_DisplayName(String name);
	void set_EventAction(EventAction action);
	void set_SubscribedEvents(SubscribedEventList events);
	void set_IsSynchronous(Boolean synchronous);
}
