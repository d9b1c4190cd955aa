// Stand-in for the content engine's com.filenet.api.collection.PageIterator (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.collection;

public interface PageIterator
{
	boolean nextPage();
	Object[] getCurrentPage();
	int getElementCount();
	Integer getTotalCount();
}
