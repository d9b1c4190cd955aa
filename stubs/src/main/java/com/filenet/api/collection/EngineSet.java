// Stand-in for the content engine's com.filenet.api.collection.EngineSet (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

import java.util.Iterator;

public interface EngineSet
{
	@SuppressWarnings("rawtypes") Iterator iterator();
	boolean isEmpty();
	PageIterator pageIterator();
}
