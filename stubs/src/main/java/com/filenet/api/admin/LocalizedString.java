// Stand-in for the content engine's com.filenet.api.admin.LocalizedString (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.EngineObject;

public interface LocalizedString extends EngineObject
{
	String get_LocaleName();
	void set_LocaleName(String name);
	String get_LocalizedText();
	void set_LocalizedText(String text);
}
