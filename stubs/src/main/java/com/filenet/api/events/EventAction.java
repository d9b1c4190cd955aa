// Stand-in for the content engine's com.filenet.api.events.EventAction (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.events;

import com.filenet.api.core.RepositoryObject;

public interface EventAction extends RepositoryObject
{
	String get_Name();
}
