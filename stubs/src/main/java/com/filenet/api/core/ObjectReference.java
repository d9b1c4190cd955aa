// Stand-in for the content engine's com.filenet.api.core.ObjectReference (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

public interface ObjectReference
{
	String getObjectIdentity();
	String getClassIdentity();
	String getObjectStoreIdentity();
}
