// Stand-in for the content engine's com.filenet.api.core.Connection (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

public interface Connection
{
	String getURI();
}
