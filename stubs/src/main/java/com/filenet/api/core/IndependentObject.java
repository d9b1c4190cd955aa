// Stand-in for the content engine's com.filenet.api.core.IndependentObject (outside code that cannot be had here); see stubs.ce.CeObject.
package com.filenet.api.core;

import com.filenet.api.meta.ClassDescription;
import com.filenet.api.property.Property;
import com.filenet.api.property.PropertyFilter;

public interface IndependentObject extends EngineObject
{
	void refresh();
	void refresh(String[] names);
	void fetchProperties(String[] names);
	Property fetchProperty(String name, PropertyFilter filter);
	ClassDescription get_ClassDescription();
	ObjectReference getObjectReference();
}
