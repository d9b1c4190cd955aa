// Stand-in for the content engine's com.filenet.api.core.ContentTransfer (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import java.io.InputStream;

public interface ContentTransfer extends ContentElement
{
	void setCaptureSource(InputStream source);
	InputStream accessContentStream();
	String get_RetrievalName();
	void set_RetrievalName(String name);
	Double get_ContentSize();
}
