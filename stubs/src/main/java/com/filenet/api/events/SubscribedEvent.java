// Stand-in for the content engine's com.filenet.api.events.SubscribedEvent (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

import com.filenet.api.admin.EventClassDefinition;
import com.filenet.api.core.EngineObject;

public interface SubscribedEvent extends EngineObject
{
	void set_EventClass(EventClassDefinition eventClass);
}
