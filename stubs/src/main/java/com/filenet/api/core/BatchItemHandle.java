// Stand-in for the content engine's com.filenet.api.core.BatchItemHandle (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.exception.EngineRuntimeException;

public interface BatchItemHandle
{
	IndependentObject getObject();
	boolean hasException();
	EngineRuntimeException getException();
}
