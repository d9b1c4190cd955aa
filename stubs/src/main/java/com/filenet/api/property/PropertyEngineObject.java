// Stand-in for the content engine's com.filenet.api.property.PropertyEngineObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.property;

public interface PropertyEngineObject extends Property
{
	com.filenet.api.core.ObjectReference getObjectReference();
}
