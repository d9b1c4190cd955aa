// Stand-in for the content engine's com.filenet.api.admin.PEConnectionPoint (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.admin;

import com.filenet.api.core.IndependentlyPersistableObject;

public interface PEConnectionPoint extends IndependentlyPersistableObject
{
	String get_Name();
	com.filenet.api.util.Id get_Id();
	void set_Name(String name);
	String get_DescriptiveText();
	void set_DescriptiveText(String text);
	IsolatedRegion get_IsolatedRegion();
	void set_IsolatedRegion(IsolatedRegion region);
}
