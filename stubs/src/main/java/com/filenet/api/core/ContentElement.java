// Stand-in for the content engine's com.filenet.api.core.ContentElement (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

public interface ContentElement extends EngineObject
{
	String get_ContentType();
	void set_ContentType(String contentType);
}
